package com.google.android.play.core.review;

/** Stand-in for Play in-app review's ReviewInfo: the permission to show one review flow. */
public class ReviewInfo
{
}
