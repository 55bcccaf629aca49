/*
 * Shows the reactivate-account screen, where the main button starts the presenter's reactivation
 * and close goes back. When the pending temp account is of the regular account type, its login
 * name is added to the back intent. Which screen back leads to depends on what is stored locally.
 */
package com.dalvivex.sdk.platform.module.login

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountDaoImpl
import com.dalvivex.sdk.platform.common.mvp.BaseMvpActivity
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.Account
import com.dalvivex.sdk.platform.module.login.view.ReactivateAccountLayout

class ReactivateAccountActivity(sdkActivity: SdkActivity, intent: Intent) :
    BaseMvpActivity<ReactivateAccountPresenter>(sdkActivity, intent) {

    private var mLayout: ReactivateAccountLayout? = null

    init {
        mLayout = ReactivateAccountLayout(sdkActivity)
        sdkActivity.setContentView(mLayout)
        mLayout?.setMainStyleListener(View.OnClickListener { mPresenter.reactivate() })
        mLayout?.setCloseOnClickListener {
            onBackPressed(true)
        }

        val tempAccount = SdkConfig.getInstance().tempAccount
        if (tempAccount != null && tempAccount.type == Account.TYPE_ACCOUNT) {
            val bundle = Bundle()
            bundle.putString("username", tempAccount.loginAccount)
            // An existing back intent is reused, so any extras already on it are kept.
            if (backIntent == null) {
                backIntent = Intent()
            }
            backIntent?.putExtra("activity_bundle", bundle)
        }
    }

    override fun getPresenter(): ReactivateAccountPresenter =
        ReactivateAccountPresenter(this)

    override fun getBackModel(): String =
        if (AccountDaoImpl().countByTypes(Account.TYPE_ACCOUNT, Account.TYPE_GUEST) > 0L) SelectUiActivity::class.java.name else AccountLoginActivity::class.java.name

}
