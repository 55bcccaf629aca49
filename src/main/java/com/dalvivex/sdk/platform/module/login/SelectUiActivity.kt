/*
 * Shows a quick-login screen for the first stored account of the two login types, lets the user
 * switch or delete stored accounts from a dropdown, and hands verification to SelectUiPresenter.
 * The init block picks currentAccount and builds SelectLayout. If no account exists, it finishes
 * and reports failure instead, and mLayout stays null. The popup list, its delete callback, reset
 * and compareCurrent all work on currentAccount and on the account database through accountDao.
 * The login button verifies whichever account currentAccount holds when it is clicked.
 */
package com.dalvivex.sdk.platform.module.login

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.PreferenceTools
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.adapter.SelectAdapter
import com.dalvivex.sdk.platform.common.db.dao.AccountDao
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountDaoImpl
import com.dalvivex.sdk.platform.common.mvp.BaseMvpActivity
import com.dalvivex.sdk.platform.common.utils.ScreenUtils
import com.dalvivex.sdk.platform.common.view.TwoBottomBtnDialog
import com.dalvivex.sdk.platform.constants.Icon
import com.dalvivex.sdk.platform.entity.Account
import com.dalvivex.sdk.platform.module.login.view.SelectLayout

class SelectUiActivity(sdkActivity: SdkActivity, intent: Intent) : BaseMvpActivity<SelectUiPresenter>(sdkActivity) {

    /**
     * Dropdown of stored accounts, rebuilt on each open and checked first so a second one is not
     * stacked over a visible one.
     */
    var window: PopupWindow? = null
    val accountDao: AccountDao = AccountDaoImpl()
    /**
     * Account the login button verifies; it is changed by a dropdown selection and by
     * compareCurrent after a delete.
     */
    var currentAccount: Account? = null
    var mLayout: SelectLayout? = null
    override fun getPresenter(): SelectUiPresenter {
        return SelectUiPresenter(this)
    }

    init {
        val context = sdkActivity
        // The presenter's error handlers set this same preference flag to true again.
        PreferenceTools.saveBoolean(context, "login_status_os", true)
        val firstAccount = accountDao.getFirstAccountByTypes(
            Account.TYPE_ACCOUNT,
            Account.TYPE_GUEST
        )
        // With no stored account there is nothing to show, so the screen closes and login failure
        // is reported, and none of the listeners below are set.
        if (firstAccount == null) {
            mSdkActivity.finish()
            LoginManager.getInstance().loginFailed(-11, "account is null")
        } else {
            currentAccount = firstAccount
            LogUtils.d("account:$firstAccount")
            val tipsAccount = firstAccount.getTipsAccount(true)
            val loginNotice = firstAccount.loginNotice
            val icon = firstAccount.icon
            mLayout = SelectLayout(context, tipsAccount, loginNotice, icon)
            sdkActivity.setContentView(mLayout)
            // Opening the dropdown flips the arrow up; the popup's dismiss listener flips it back
            // down.
            mLayout?.setRightClickListener {
                showPopupwindow()
                mLayout?.changeRightIcon(Icon.getIconPath(Icon.SELECT_UP))
            }

            mLayout?.setOtherLoginListener {
                LoginManager.getInstance().accountLogin(null)
            }

            mLayout?.setLoginListener {
                mPresenter.startVerify(currentAccount)
            }

            // Moves the host window vertically by a design-scaled offset computed by ScreenUtils.
            val sdkWindow = sdkActivity.window
            val attributes = sdkWindow.attributes
            attributes.y = ScreenUtils.getDesignPx(context, 43f)
            sdkActivity.window.attributes = attributes
        }
    }

    private fun showPopupwindow() {
        // A tap while the dropdown is already open is ignored.
        if (window != null && window?.isShowing == true) {
            return
        }
        val view = RecyclerView(sdkActivity)
        view.layoutManager = LinearLayoutManager(sdkActivity)
        // Types 2 and 3 are passed here as literal values, unlike the named constants used in
        // init.
        val allAccounts = accountDao.getAllByTypesOrderByLoginTime(
            2,
            3
        )
        val selectWidth = mLayout!!.getSelectWidth()
        window = PopupWindow(view, selectWidth, LinearLayout.LayoutParams.WRAP_CONTENT, true)
        // Mutable copy handed to the adapter; the delete path removes from this same list at the
        // clicked position before notifying the RecyclerView. It is null if the DAO returned null.
        val list = allAccounts?.toMutableList()
        val adapter = SelectAdapter(
            sdkActivity.applicationContext, list,
            { account: Account ->
                currentAccount = account
                mLayout?.update(account)
                window?.dismiss()
            },
            { pos: Int, account: Account ->
                TwoBottomBtnDialog(
                    sdkActivity,
                    TwoBottomBtnDialog.OnClick { flag: Int ->
                        if (flag == TwoBottomBtnDialog.RIGHT) {
                            // 删除账号及其本地记录
                            reset(account)
                            accountDao.deleteById(account.id)
                            list?.removeAt(pos)
                            view.adapter?.notifyDataSetChanged()
                            // 比较之前保存的账号，将它与当前进行更新ui
                            compareCurrent(account)
                        }
                    }).show()
            }
        )
        view.adapter = adapter
        window?.setBackgroundDrawable(ColorDrawable(0xFFFFFF))
        window?.showAsDropDown(mLayout!!.selectView)
        window?.setOnDismissListener { mLayout?.changeRightIcon(Icon.getIconPath(Icon.SELECT_DOWN)) }
    }

    /**
     * Only TYPE_ACCOUNT entries have a per-uid preference key to clear; for example, uid 42 clears
     * oversea_bind_email_dialog_time_42. Other types are left untouched.
     */
    private fun reset(account: Account) {
        if (account.type == Account.TYPE_ACCOUNT) {
            // 移除该账号的绑定邮箱弹窗时间记录
            val bindEmailDialogRemindKey =
                "oversea_bind_email_dialog_time_" + account.uid
            PreferenceTools.remove(mSdkActivity, bindEmailDialogRemindKey)
        }
    }

    private fun compareCurrent(account: Account) {
        // Accounts are matched by uid, and deleting any account other than the one shown leaves
        // the screen as it is.
        if (currentAccount?.uid == account.uid) {
            val firstAccount =
                accountDao.getFirstAccountByTypes(Account.TYPE_ACCOUNT, Account.TYPE_GUEST)
            currentAccount = firstAccount
            // When no account of either type remains, the flow moves to account login instead of
            // leaving the screen without an account.
            if (firstAccount == null) {
                LoginManager.getInstance().accountLogin(null)
            } else {
                mLayout?.update(firstAccount)
            }
        }
    }
}
