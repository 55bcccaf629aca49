/*
 * Runs Twitter login through the SDK's web view rather than a native SDK. launchLogin opens the
 * Twitter URL as a TWITTER_LOGIN page, and notify is the method that turns a received token into
 * an emission on token. create, onActivityResult and logout do nothing. loginWithCache reads the
 * first stored account of the Twitter type from the local account DAO and emits its third-party
 * token. A subject belongs to one instance, so notify reaches only the subscribers of the instance
 * it is called on.
 */
package com.dalvivex.sdk.platform.module.login.agent

import android.content.Intent
import android.text.TextUtils
import com.dalvivex.sdk.platform.common.OSException
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountDaoImpl
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.entity.Account
import com.dalvivex.sdk.platform.module.BaseActivity
import com.dalvivex.sdk.platform.module.web.WebManager
import com.dalvivex.sdk.platform.module.web.view.ExWebView

class TwitterLoginAgent : LoginAgent() {

    companion object {
        @Volatile
        private var INSTANCE: TwitterLoginAgent? = null

        fun getInstance(): TwitterLoginAgent {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: TwitterLoginAgent().also { INSTANCE = it }
            }
        }
    }

    /**
     * Local account store, used only by loginWithCache.
     */
    val accountDao = AccountDaoImpl()


    override fun create() {
    }

    /**
     * The web loader gets the Twitter login page type, which has the same value (6) as the
     * account type that loginWithCache looks up.
     */
    override fun launchLogin(activity: BaseActivity) {
        // Nothing is read back here, and no token is emitted until notify is called.
        WebManager.getInstance().load(
            MDKOverSeaDomain.twitterUrl,
            activity.javaClass.name,
            null,
            ExWebView.Type.TWITTER_LOGIN,
            OSTools.getString("twitter_login")
        )
    }

    override fun loginWithCache() {
        val account = accountDao.getFirstAccountByType(Account.TYPE_TWITTER)
        // A missing account or an empty stored token both end in a login_failed error.
        if (account != null && !TextUtils.isEmpty(account.thirdPartyToken)) {
            token.onNext(account.thirdPartyToken)
        } else {
            token.onError(OSException(OSTools.getString("login_failed")))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    fun notify(twitterToken: String?) {
        // A null or empty token counts as a failed login.
        if (!TextUtils.isEmpty(twitterToken)) {
            token.onNext(twitterToken)
        } else {
            token.onError(OSException(OSTools.getString("login_failed")))
        }
    }

    override fun logout() {

    }
}
