package com.google.android.gms.auth.api.signin;

/** Stand-in for Google sign-in's account: its id token and id. */
public class GoogleSignInAccount
{
    private final String mIdToken;
    private final String mId;

    GoogleSignInAccount(String idToken, String id)
    {
        mIdToken = idToken;
        mId = id;
    }

    public String getIdToken() { return mIdToken; }

    public String getId() { return mId; }
}
