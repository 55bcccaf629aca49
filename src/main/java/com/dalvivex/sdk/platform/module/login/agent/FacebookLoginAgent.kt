/*
 * Runs Facebook SDK login as a single shared LoginAgent. create registers this object as the
 * LoginManager callback on its own CallbackManager, launchLogin starts the login, and
 * onActivityResult must forward activity results into that CallbackManager so that onSuccess,
 * onCancel or onError fire. Each outcome goes onto the inherited token subject: an access token
 * string through onNext, or an exception through onError. loginWithCache skips the login screen
 * and emits the SDK's current access token when one exists and has not expired. destroy removes
 * the registration made by create.
 */
package com.dalvivex.sdk.platform.module.login.agent

import android.content.Intent
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.landaRen.support.utils.LogUtils
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.module.BaseActivity

class FacebookLoginAgent private constructor() : LoginAgent(), FacebookCallback<LoginResult> {

    companion object {
        /**
         * The volatile field and the second null check inside synchronized let getInstance build
         * only one instance when threads race, and later calls return it without locking.
         */
        @Volatile
        private var INSTANCE: FacebookLoginAgent? = null

        fun getInstance(): FacebookLoginAgent {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: FacebookLoginAgent().also { INSTANCE = it }
            }
        }
    }

    /**
     * create, destroy and onActivityResult all use this one manager, so results fed into it reach
     * the callback that create registered.
     */
    private val callbackManager = CallbackManager.Factory.create()

    /**
     * A null current token and an expired token both give false.
     */
    fun checkLoginState(): Boolean {
        val currentAccessToken = AccessToken.getCurrentAccessToken()
        return currentAccessToken != null && !currentAccessToken.isExpired
    }

    override fun loginWithCache() {
        if (checkLoginState()) {
            val currentAccessToken = AccessToken.getCurrentAccessToken()
            token.onNext(currentAccessToken?.token)
        } else {
            // A missing or expired token is reported with the same message that onCancel uses, so
            // subscribers see both cases the same way.
            token.onError(OSException(OSTools.getString("facebook login cancel")))
        }
    }

    override fun create() {
        // Must run before launchLogin, or results fed through callbackManager reach no callback.
        LoginManager.getInstance().registerCallback(callbackManager, this)
    }

    fun destroy() {
        LoginManager.getInstance().unregisterCallback(callbackManager)
    }

    override fun launchLogin(activity: BaseActivity) {
        // Only the public_profile read permission is requested, with the BaseActivity's
        // sdkActivity as the host screen.
        LoginManager.getInstance()
            .logInWithReadPermissions(
                activity.sdkActivity,
                listOf("public_profile")
            )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Without this forward, none of onSuccess, onCancel or onError is called.
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSuccess(loginResult: LoginResult?) {
        //登录成功返回
        LogUtils.d("facebook login onSuccess")
        // Every field is read through safe calls, so a null loginResult gives null values in the
        // log line and in the onNext below.
        val accessToken = loginResult?.accessToken
        val recentlyDeniedPermissions: Set<String?>? =
            loginResult?.recentlyDeniedPermissions
        val recentlyGrantedPermissions: Set<String?>? =
            loginResult?.recentlyGrantedPermissions
        LogUtils.d(
            "userId: ${accessToken?.userId}" +
                    " , LastRefresh: ${accessToken?.lastRefresh?.toLocaleString()},${"\n"}" +
                    "        DataAccessExpirationTime :${accessToken?.dataAccessExpirationTime}, " +
                    "recentlyDeniedPermissions：$recentlyDeniedPermissions,${"\n"}" +
                    "        recentlyGrantedPermissions：$recentlyGrantedPermissions${"\n"}        "
        )
        // Subscribers receive the raw access token string.
        token.onNext(accessToken?.token)
    }

    override fun onCancel() {
        LogUtils.d("facebook login onCancel")
        token.onError(OSException(OSTools.getString("facebook login cancel")))
    }

    override fun onError(error: FacebookException?) {
        LogUtils.d("facebook login onError", error)
        // The SDK's exception is passed to subscribers unchanged.
        token.onError(error)
    }

    override fun logout() {
        // This clears the SDK session, so a later loginWithCache finds no current token and
        // reports an error.
        LoginManager.getInstance().logOut()
    }
}
