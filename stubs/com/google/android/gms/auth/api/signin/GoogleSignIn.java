/*
 * Stand-in for Google Sign-In, not the real library: the ID token of an account is made from the server
 * client id it was asked for and the account's email.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    private static final int SIGN_IN_CANCELLED = 12501;

    static GoogleSignInAccount signedIn;
    private static String serverClientId;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        serverClientId = options.serverClientId;
        return new GoogleSignInClient();
    }

    /**
     * The account the sign-in screen chose; no email means the player closed it.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (TextUtils.isEmpty(email)) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        }
        signedIn = new GoogleSignInAccount(email, serverClientId + "." + email);
        return new Task<>(signedIn, null);
    }
}
