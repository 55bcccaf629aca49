/*
 * Base class for login screens driven by a presenter. At creation it hands the subclass's platform
 * codes to the presenter. If the intent carries "twitter_token", it also registers a Twitter login
 * subscription and passes the token to TwitterLoginAgent. getLoginSelectLayouts turns the codes
 * into clickable views, and a click starts a guest login, hands the type to handleOnClick, or
 * opens MoreLoginActivity in a new SdkActivity. The clickState flag lets through one guest or
 * platform click and blocks all later clicks until setClickState(true) is called.
 */
package com.dalvivex.sdk.platform.module.login

import android.content.Intent
import android.text.TextUtils
import android.view.View

import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.mvp.BaseMvpActivity
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.Account
import com.dalvivex.sdk.platform.module.login.agent.TwitterLoginAgent
import com.dalvivex.sdk.platform.module.login.view.MultipleLoginLayout
import com.dalvivex.sdk.platform.module.login.view.MultipleLoginLayout.Facebook
import com.dalvivex.sdk.platform.module.login.view.MultipleLoginLayout.Google
import com.dalvivex.sdk.platform.module.login.view.MultipleLoginLayout.LoginViewType
import com.dalvivex.sdk.platform.module.login.view.MultipleLoginLayout.More
import com.dalvivex.sdk.platform.module.login.view.MultipleLoginLayout.TemplateLoginViewInfo
import com.dalvivex.sdk.platform.module.login.view.MultipleLoginLayout.Tourist
import com.dalvivex.sdk.platform.module.login.view.MultipleLoginLayout.Twitter

/**
 * The type parameters are self-referencing, so the activity type and the presenter type each name
 * the other.
 */
abstract class FlexibleLoginActivity<Self : FlexibleLoginActivity<Self, T>,
        T : FlexibleLoginPresenter<T, Self, *>>(sdkActivity: SdkActivity, intent: Intent)
    : BaseMvpActivity<T>(sdkActivity, intent) {

    /**
     * True lets clicks through; guest and platform clicks set it to false, More clicks leave it
     * unchanged, and only setClickState sets it back.
     */
    private var clickState  :Boolean =  true

    init {
        // platforms is read from the base-class init, before the subclass's own property
        // initializers have run, so its getter must not depend on them.
        val platforms = platforms
        mPresenter.initOtherLoginAgent(platforms)
        val intentExtra = intent.extras
        if (intentExtra != null && intentExtra.containsKey("twitter_token")) {
            // registerLoginSub runs before notify, so the login subscription is already in place
            // when the token is delivered.
            mPresenter.registerLoginSub(Account.TYPE_TWITTER, false)
            val token = intent.getStringExtra("twitter_token")
            TwitterLoginAgent.getInstance().notify(token)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The presenter sees the result only after the base class has handled it.
        mPresenter.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * 从第三方平台列表生成平台选择View列表
     */
    protected fun getLoginSelectLayouts(type: Int): List<MultipleLoginLayout> {
        val platforms = platforms
        val loginSelectViews = ArrayList<MultipleLoginLayout>()
        // A type of 0 selects Small, and any other value, such as 1 or -1, selects Big.
        val info = if (type == 0) TemplateLoginViewInfo.Small else TemplateLoginViewInfo.Big
        // A null list gives an empty result, unknown codes are skipped, views follow the list's
        // order, and a repeated code produces a repeated view.
        if (platforms != null) {
            for (platform in platforms) {
                if (TextUtils.equals("gl", platform)) {
                    loginSelectViews.add(getLoginSelectLayout(Google(info)))
                } else if (TextUtils.equals("fb", platform)) {
                    loginSelectViews.add(getLoginSelectLayout(Facebook(info)))
                } else if (TextUtils.equals("tw", platform)) {
                    loginSelectViews.add(getLoginSelectLayout(Twitter(info)))
                } else if (TextUtils.equals("ts", platform)) {
                    loginSelectViews.add(getLoginSelectLayout(Tourist(info)))
                } else if (TextUtils.equals("more", platform)) {
                    loginSelectViews.add(getLoginSelectLayout(More(info)))
                }
            }
        }
        return loginSelectViews
    }

    /** 获取第三方选择列表  */
    abstract val platforms: List<String>?

    protected fun getLoginSelectLayout(multipleLoginType: LoginViewType): MultipleLoginLayout {
        val platformLayout = MultipleLoginLayout(sdkActivity, multipleLoginType)
        platformLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // While clickState is false, every click on these views is ignored, including
                // clicks on More.
                if (clickState){
                    if (multipleLoginType is More) {
                        //更多
                        handleMoreClick()
                    } else if (multipleLoginType is Tourist) {
                        //游客
                        clickState = false
                        mPresenter.guestLogin()
                    } else {
                        clickState = false
                        mPresenter.handleOnClick(multipleLoginType)
                    }
                }

            }
        })
        return platformLayout
    }

    /** 处理更多按钮点击 进入更多平台登录页  */
    private fun handleMoreClick() {
        // Needs SdkConfig to hold an activity; the !! throws if it is null.
        val activity = SdkConfig.getInstance().getActivity()
        val moreIntent = Intent(activity!!, SdkActivity::class.java)
        // The "model" extra carries the class name returned by moreLoginActivity.
        moreIntent.putExtra("model", moreLoginActivity)
        // Combines FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TOP, so an existing SdkActivity
        // above the task root is cleared instead of stacked.
        moreIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        sdkActivity.startActivity(moreIntent)
    }

    /** 获取更多界面  */
    private val moreLoginActivity: String
        private get() {
            return "com.dalvivex.sdk.platform.module.login.MoreLoginActivity";
        }

    fun setClickState(clickState: Boolean) {
        this.clickState = clickState
    }

}
