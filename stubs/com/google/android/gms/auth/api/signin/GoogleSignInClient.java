package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

/** Stand-in for Google sign-in's client: the intent of the sign-in screen, and signing out. */
public class GoogleSignInClient
{
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options)
    {
        mOptions = options;
    }

    public Intent getSignInIntent()
    {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra("requestEmail", mOptions.mRequestEmail)
                .putExtra("serverClientId", mOptions.mServerClientId);
    }

    /** Nothing is kept between sign-ins, so there is nothing to forget. */
    public Task<Void> signOut() { return new Task<>(null, null); }
}
