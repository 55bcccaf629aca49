/*
 * Stand-in for Google Sign-In's account, not the real library.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    /**
     * Unlike the library, the email is readable only through toString.
     */
    private final String email;
    private final String idToken;

    GoogleSignInAccount(String email, String idToken) {
        this.email = email;
        this.idToken = idToken;
    }

    public String getIdToken() {
        return idToken;
    }

    @Override
    public String toString() {
        return "GoogleSignInAccount(" + email + ")";
    }
}
