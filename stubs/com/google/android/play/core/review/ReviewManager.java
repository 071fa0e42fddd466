package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Play in-app review, which needs the Play Store: every request is granted, and a
 * launched flow is logged (tag "ReviewManager") in place of the review card.
 */
public class ReviewManager
{
    public Task<ReviewInfo> requestReviewFlow() { return new Task<>(new ReviewInfo(), null); }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo)
    {
        Log.i("ReviewManager", "review flow shown over " + activity.getClass().getSimpleName());
        return new Task<>(null, null);
    }
}
