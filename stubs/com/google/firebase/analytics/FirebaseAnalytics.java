package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Stand-in for Firebase Analytics (an analytics service): it records what the game reports
 * through android.util.Log, tag "FirebaseAnalytics".
 */
public class FirebaseAnalytics
{
    private static final String TAG = "FirebaseAnalytics";

    /**
     * Gives a new object per call; Firebase returns one shared instance.
     */
    public static FirebaseAnalytics getInstance(Context context) { return new FirebaseAnalytics(); }

    public void setUserId(String id) { Log.i(TAG, "setUserId " + id); }

    public void logEvent(String name, Bundle params) { Log.i(TAG, "logEvent " + name + " " + params); }
}
