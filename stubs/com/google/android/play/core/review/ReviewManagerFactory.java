package com.google.android.play.core.review;

import android.content.Context;

/** Stand-in for Play in-app review's factory of ReviewManagers. */
public class ReviewManagerFactory
{
    /**
     * The context goes unused here.
     */
    public static ReviewManager create(Context context) { return new ReviewManager(); }
}
