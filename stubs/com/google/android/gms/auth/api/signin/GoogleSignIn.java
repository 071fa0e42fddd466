package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google sign-in, which needs Google Play services. The sign-in screen's answer
 * carries the account as the extras "idToken" and "id"; an answer without them (or none) is a
 * cancelled sign-in.
 */
public class GoogleSignIn
{
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options)
    {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data)
    {
        if (data == null || data.getStringExtra("id") == null)
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        return new Task<>(new GoogleSignInAccount(data.getStringExtra("idToken"), data.getStringExtra("id")), null);
    }
}
