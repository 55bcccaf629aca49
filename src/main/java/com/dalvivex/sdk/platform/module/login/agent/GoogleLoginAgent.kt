/*
 * Runs Google Sign-In as a single shared LoginAgent. create builds a sign-in client only when the
 * google_login_server_client_id resource is non-empty, and it asks for an ID token for that server
 * client and the user's email. launchLogin starts the sign-in screen with RC_SIGN_IN, and
 * onActivityResult accepts only that request code. loginWithCache tries a silent sign-in instead.
 * Both paths end in handleSignInResult, which emits the ID token or an error on token. If create
 * built no client, both login methods report login_failed.
 */
package com.dalvivex.sdk.platform.module.login.agent

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.landaRen.support.utils.LogUtils
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.common.utils.ResUtils
import com.dalvivex.sdk.platform.module.BaseActivity

class GoogleLoginAgent private constructor(private val context: Context) : LoginAgent() {
    companion object {
        @Volatile
        private var INSTANCE: GoogleLoginAgent? = null

        fun getInstance(context: Context): GoogleLoginAgent {
            return INSTANCE ?: synchronized(this) {
                // Only the context from the first call is kept, and later context arguments are
                // ignored.
                INSTANCE ?: GoogleLoginAgent(context).also { INSTANCE = it }
            }
        }
    }

    /**
     * Stays null until create finds a server client ID. The other methods treat null as "not
     * configured".
     */
    private var googleSignInClient: GoogleSignInClient? = null
    /**
     * Request code that onActivityResult matches to pick this agent's result out of the others
     * delivered to the same activity.
     */
    private val RC_SIGN_IN = 9001

    override fun create() {
        val serverClientId: String? =
            ResUtils.getString(context, "google_login_server_client_id")
        // A missing or empty resource leaves the client null, so every later login attempt fails
        // with login_failed.
        if (!TextUtils.isEmpty(serverClientId)) {
            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            val gso =
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(serverClientId)
                    .requestEmail()
                    .build()
            googleSignInClient = GoogleSignIn.getClient(context, gso)
        }
    }

    override fun loginWithCache() {
        if (googleSignInClient != null) {
            // silentSignIn completes asynchronously, and its listener routes the outcome through
            // the same handler as the interactive path.
            val task = googleSignInClient?.silentSignIn()
            task?.addOnCompleteListener(
                OnCompleteListener<GoogleSignInAccount?> { task -> handleSignInResult(task) }
            )
        } else {
            token.onError(OSException(OSTools.getString("login_failed")))
        }
    }

    override fun launchLogin(activity: BaseActivity) {
        if (googleSignInClient != null) {
            val signInIntent = googleSignInClient?.getSignInIntent()
            // The result arrives at sdkActivity, which has to forward it to onActivityResult for
            // this agent to see it.
            activity.sdkActivity.startActivityForResult(signInIntent, RC_SIGN_IN)
        } else {
            token?.onError(OSException(OSTools.getString("login_failed")))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes are ignored, so results meant for other agents are not misread.
        if (requestCode == RC_SIGN_IN) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount?>) {
        try {
            val account: GoogleSignInAccount? =
                completedTask.getResult(ApiException::class.java)
            LogUtils.d("account google signed in $account")
            val idToken = account?.getIdToken()
            // Success requires an ID token. A null account or an empty token counts as a failure.
            if (!TextUtils.isEmpty(idToken)) {
                token?.onNext(idToken)
            } else {
                token?.onError(OSException(OSTools.getString("login_failed")))
            }
        } catch (e: ApiException) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            LogUtils.w("signInResult:failed code=" + e.statusCode)
            // The error carries the API status code and the exception message, or an empty string
            // when the message is null.
            token?.onError(OSException(e.statusCode, e.message ?: ""))
        }
    }

    override fun logout() {
        // Does nothing when create built no client.
        googleSignInClient?.signOut()
    }
}
