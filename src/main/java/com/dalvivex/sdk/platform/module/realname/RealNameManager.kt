/*
 * Handles the real-name verification flow for the current account, reached through one lazily
 * created shared instance. The three open methods load the URL from getVietnamRealNameUrl into the
 * SDK's web view through WebManager. They differ only in the activity class name they pass along.
 * openBrowser instead builds the URL from getKoreaRealNameUrl with the account's credentials and
 * hands it to an external app. After verification succeeds, succeed records the flag in memory and
 * in the account database, then runs the login result and the tips.
 */
package com.dalvivex.sdk.platform.module.realname

import android.content.Intent
import android.net.Uri
import android.text.TextUtils

import com.torvinor.support.base.BaseInfo
import com.landaRen.support.utils.LogUtils
import com.dalvivex.sdk.platform.common.db.dao.AccountDao
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountDaoImpl
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.entity.Account
import com.dalvivex.sdk.platform.module.login.LoginManager
import com.dalvivex.sdk.platform.module.other.LoginSuccessTipsManager
import com.dalvivex.sdk.platform.module.web.WebManager
import com.dalvivex.sdk.platform.module.web.view.ExWebView

internal class RealNameManager {
    companion object {
        @Volatile
        private var INSTANCE: RealNameManager? = null
        fun getInstance() = INSTANCE ?: synchronized(this) {
            INSTANCE ?: RealNameManager().also { INSTANCE = it }
        }

        /**
         * TextUtils.equals returns false when lang is null, so only an exact "vi" language code
         * gives true.
         */
        fun realNameByLang(): Boolean{
            return  TextUtils.equals(BaseInfo.getInstance().lang, "vi")
        }

        /**
         * The default argument reads SdkConfig's currentAccount on every call, but the result is
         * always false whatever account is passed.
         */
        fun needRealName(account: Account = SdkConfig.getInstance().currentAccount): Boolean{
            // 暂不实名认证
            return false
        }
    }

    fun open(){
        WebManager.getInstance().load(MDKOverSeaDomain.getVietnamRealNameUrl(), "com.dalvivex.sdk.platform.module.login.AccountLoginActivity", null, ExWebView.Type.REAL_NAME, OSTools.getString("title_realname"))
    }
    fun openFromSelectUi(){
        WebManager.getInstance().load(MDKOverSeaDomain.getVietnamRealNameUrl(), "com.dalvivex.sdk.platform.module.login.SelectUiActivity", null, ExWebView.Type.REAL_NAME, OSTools.getString("title_realname"))
    }
    fun openFromMore(){
        WebManager.getInstance().load(MDKOverSeaDomain.getVietnamRealNameUrl(), "com.dalvivex.sdk.platform.module.login.MoreLoginActivity", null, ExWebView.Type.REAL_NAME, OSTools.getString("title_realname"))
    }

    /**
     * Updates the shared currentAccount object in place before persisting by uid, then calls
     * loginResult with that account's uid, token and country, and shows the tips last.
     */
    fun succeed(){
        var sdkConfig = SdkConfig.getInstance()
        var account = sdkConfig.currentAccount
        account.isRealName = true
        var accountDao: AccountDao = AccountDaoImpl()
        accountDao.updateRealNameStatusByUid(true, account.uid)
        LoginManager.getInstance().loginResult(account.uid, account.token, false, account.country)
        LoginSuccessTipsManager.getInstance().showOld()

    }

    fun openBrowser(needGuardian: Boolean){
        var sdkConfig = SdkConfig.getInstance()
        var account = sdkConfig.currentAccount
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        // A null uid is replaced by an empty string; the token and needGuardian are passed
        // unchanged to the URL builder.
        val uri: Uri = Uri.parse(MDKOverSeaDomain.getKoreaRealNameUrl(account.uid ?: "", account.token, needGuardian))
        intent.data = uri
        // Without this check, startActivity throws ActivityNotFoundException when no installed app
        // handles ACTION_VIEW for the URI, so that case is only logged.
        if (intent.resolveActivity(sdkConfig.getActivity().packageManager) != null) {
            sdkConfig.getActivity().startActivity(intent)
        } else {
            LogUtils.d("sdk can not open url: $uri")
        }
    }
}
