package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In's account (a sign-in service, not rebuilt here). Nobody signs in
 * here, so no account is ever made.
 */
public abstract class GoogleSignInAccount {

    public abstract String getId();

    public abstract String getEmail();
}
