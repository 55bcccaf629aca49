/*
 * Drives third-party and guest login for a login activity. Each enabled platform gets a login
 * agent; a tap or a cached login subscribes to that agent's token stream, and each emitted token
 * is posted to the model's third-party login call, whose response becomes an Account handed to
 * LoginManager.afterLogin. Guest login instead stores the returned account in SdkConfig and
 * finishes the activity. Manual flows use progress subscribers with a notice text, while automatic
 * ones use plain subscribers that, on failure, set the login_status_os preference and fall back to
 * LoginManager.accountLogin(null). initOtherLoginAgent has to run first, because registerLoginSub
 * only finds agents stored in the fields it fills.
 */
package com.dalvivex.sdk.platform.module.login

import android.content.Intent
import android.text.TextUtils
import com.torvinor.lib.third.rx.android.schedulers.AndroidSchedulers
import com.torvinor.support.base.BaseInfo
import com.landaRen.support.http.APIException
import com.landaRen.support.http.SimpleSubscriber
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.ToastUtils
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountDaoImpl
import com.dalvivex.sdk.platform.common.http.OverSeaProgressSubscriber
import com.dalvivex.sdk.platform.common.mvp.BaseMvpPresenter
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.Account
import com.dalvivex.sdk.platform.entity.GuestLoginEntity
import com.dalvivex.sdk.platform.entity.ThirdPartyLoginEntity
import com.dalvivex.sdk.platform.module.login.agent.FacebookLoginAgent
import com.dalvivex.sdk.platform.module.login.agent.GoogleLoginAgent
import com.dalvivex.sdk.platform.module.login.agent.LoginAgent
import com.dalvivex.sdk.platform.module.login.agent.TwitterLoginAgent
import com.dalvivex.sdk.platform.module.login.view.MultipleLoginLayout
import com.dalvivex.sdk.platform.module.other.LoginSuccessTipsManager

open class FlexibleLoginPresenter<
        Self : FlexibleLoginPresenter<Self, K, V>,
        K : FlexibleLoginActivity<K, Self>,
        V : FlexibleLoginModel>
        (activity: K, private val model: V)
    : BaseMvpPresenter<K, V>(activity, model) {
    
    /**
     * Each agent field stays null until initOtherLoginAgent sees its platform code. A null agent
     * makes the matching token subscription and cached login do nothing.
     */
    private var googleLoginAgent: LoginAgent? = null
    private var facebookLoginAgent: LoginAgent? = null
    private var twitterLoginAgent: LoginAgent? = null
    
    /**
     * 第三方登录
     */
    internal fun thirdPartyLogin(type: Int, token: String, autoLogin: Boolean) {
        // 4: Google, 5: Facebook, 6: Twitter
        val thirdParty = when (type) {
            // Maps the account type to the platform code sent as thirdparty, using the same codes
            // initOtherLoginAgent accepts. Any other type sends a null code.
            Account.TYPE_GOOGLE -> "gl"
            Account.TYPE_FACEBOOK -> "fb"
            Account.TYPE_TWITTER -> "tw"
            else -> null
        }
        // Manual login (autoLogin false) uses a progress subscriber with the login_request notice
        // text. Automatic login uses SimpleSubscriber, which overrides no notice text.
        val subscriber = if (!autoLogin) {
            object : OverSeaProgressSubscriber<ThirdPartyLoginEntity>(mActivity.sdkActivity) {
                override fun call(entity: ThirdPartyLoginEntity) {
                    val account = entity.account.toAccount()
                    // The server uid is reused as the login account name, and the type comes from
                    // the caller rather than the response.
                    account.loginAccount = account.uid
                    account.type = type
                    // Only Twitter keeps the platform token on the account. For example, type
                    // TYPE_TWITTER with token abc sends thirdparty tw and stores thirdPartyToken
                    // abc.
                    if (type == Account.TYPE_TWITTER) {
                        account.thirdPartyToken = token
                    }
                    LoginManager.getInstance().afterLogin(mActivity.sdkActivity, entity.reactivateRequired,
                            entity.deviceGrantRequired, false, account)
                }
                
                override fun getNoticeText(): String {
                    return OSTools.getString("login_request")
                }
                
                override fun onCompleted() {
                    super.onCompleted()
                    // The login buttons are re-enabled once the response stream completes.
                    mActivity.setClickState(true)
                }
                
                override fun handleOnError(t: Throwable?) {
                    if (autoLogin) {
                        PreferenceTools.saveBoolean(SdkConfig.getInstance().activity, "login_status_os", true)
                        LoginManager.getInstance().accountLogin(null)
                    }
                    // The buttons are also re-enabled here, since an Rx stream that ends in an
                    // error never reaches onCompleted.
                    mActivity.setClickState(true)
                }
            }
        } else {
            object : SimpleSubscriber<ThirdPartyLoginEntity>(mActivity.sdkActivity) {
                override fun call(entity: ThirdPartyLoginEntity) {
                    val account = entity.account.toAccount()
                    account.loginAccount = account.uid
                    account.type = type
                    if (type == Account.TYPE_TWITTER) {
                        account.thirdPartyToken = token
                    }
                    LoginManager.getInstance().afterLogin(mActivity.sdkActivity, entity.reactivateRequired,
                            entity.deviceGrantRequired, false, account)
                }
                
                override fun onCompleted() {
                    super.onCompleted()
                    mActivity.setClickState(true)
                }
                
                override fun handleOnError(t: Throwable?) {
                    // A failed automatic login records login_status_os as true and opens account
                    // login through LoginManager with a null argument.
                    if (autoLogin) {
                        PreferenceTools.saveBoolean(SdkConfig.getInstance().activity, "login_status_os", true)
                        LoginManager.getInstance().accountLogin(null)
                    }
                }
            }
        }
        // The request is subscribed at once and kept in compositeSubscription together with the
        // presenter's other subscriptions.
        val subscription = model.thirdPartyLogin(thirdParty, token)
                .subscribe(subscriber)
        compositeSubscription.add(subscription)
    }
    
    fun initOtherLoginAgent(platforms: List<String>?) {
        // Only gl, fb and tw are recognised. Other codes, or a null list, leave the fields
        // unchanged.
        platforms?.forEach {
            if (TextUtils.equals("gl", it)) {
                googleLoginAgent = GoogleLoginAgent.getInstance(mActivity.sdkActivity.applicationContext)
            } else if (TextUtils.equals("fb", it)) {
                facebookLoginAgent = FacebookLoginAgent.getInstance()
            } else if (TextUtils.equals("tw", it)) {
                twitterLoginAgent = TwitterLoginAgent.getInstance()
            }
        }
        
        // create() is called for every agent that is set, including ones stored by an earlier
        // call, so a second call runs create() on those again.
        googleLoginAgent?.create()
        facebookLoginAgent?.create()
        twitterLoginAgent?.create()
    }
    
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The result is forwarded to every agent that has been set, whatever the request code.
        googleLoginAgent?.onActivityResult(requestCode, resultCode, data)
        facebookLoginAgent?.onActivityResult(requestCode, resultCode, data)
        twitterLoginAgent?.onActivityResult(requestCode, resultCode, data)
    }
    
    protected fun loginWithCache(loginType: Int) {
        val currentAgent = when (loginType) {
            Account.TYPE_GOOGLE -> googleLoginAgent
            Account.TYPE_FACEBOOK -> facebookLoginAgent
            Account.TYPE_TWITTER -> twitterLoginAgent
            else -> null
        }
        // The token subscription is registered as automatic before the agent is asked for a cached
        // login, so a subscriber is already waiting when a token is emitted.
        registerLoginSub(loginType, true)
        currentAgent?.loginWithCache()
    }
    
    fun handleOnClick(multipleLoginType: MultipleLoginLayout.LoginViewType) {
        val type: Int
        val currentAgent = when (multipleLoginType) {
            is MultipleLoginLayout.Google -> {
                type = Account.TYPE_GOOGLE
                googleLoginAgent
            }
            is MultipleLoginLayout.Facebook -> {
                type = Account.TYPE_FACEBOOK
                FacebookLoginAgent.getInstance()
            }
            is MultipleLoginLayout.Twitter -> {
                type = Account.TYPE_TWITTER
                TwitterLoginAgent.getInstance()
            }
            else -> {
                // An unmatched view type gets type -1000 and no agent, so the tap does nothing.
                type = -1000
                null
            }
        }
        currentAgent?.let {
            // The agent is logged out before a manual token subscription is registered and its
            // login is launched from the activity.
            it.logout()
            registerLoginSub(type, false)
            it.launchLogin(mActivity)
        }
    }
    
    fun registerLoginSub(type: Int, autoLogin: Boolean) {
        val currentAgent = when (type) {
            Account.TYPE_GOOGLE -> googleLoginAgent
            Account.TYPE_FACEBOOK -> facebookLoginAgent
            Account.TYPE_TWITTER -> twitterLoginAgent
            else -> null
        }
        // No subscription is made when the agent field for the type is null.
        currentAgent?.let { agent ->
            val subscriber = if (!autoLogin) {
                object : OverSeaProgressSubscriber<String>(mActivity.sdkActivity) {
                    override fun call(token: String) {
                        // Each emitted token starts the server login with the same type and
                        // autoLogin flag.
                        thirdPartyLogin(type, token, autoLogin)
                    }
                    
                    override fun handleOnError(e: Throwable?) {
                        // On a manual token failure, the dialog is dismissed and
                        // interruptOnError(true) is called before the login_failed toast, and the
                        // buttons are re-enabled.
                        dismissDialog()
                        interruptOnError(true)
                        if (autoLogin) {
                            PreferenceTools.saveBoolean(SdkConfig.getInstance().activity, "login_status_os", true)
                            LoginManager.getInstance().accountLogin(null)
                        } else {
                            ToastUtils.show(mActivity.sdkActivity, OSTools.getString("login_failed"))
                        }
                        mActivity.setClickState(true)
                    }
                    
                    override fun getNoticeText(): String {
                        return OSTools.getString("login_request")
                    }
                }
            } else {
                object : SimpleSubscriber<String>(mActivity.sdkActivity) {
                    override fun call(token: String) {
                        thirdPartyLogin(type, token, autoLogin)
                    }
                    
                    override fun handleOnError(e: Throwable?) {
                        // A failed cached token fetch records login_status_os and falls back to
                        // account login, then re-enables the buttons.
                        if (autoLogin) {
                            PreferenceTools.saveBoolean(SdkConfig.getInstance().activity, "login_status_os", true)
                            LoginManager.getInstance().accountLogin(null)
                        } else {
                            ToastUtils.show(mActivity.sdkActivity, OSTools.getString("login_failed"))
                        }
                        mActivity.setClickState(true)
                    }
                }
            }
            // Token callbacks are moved to the Android main thread before reaching the subscriber,
            // which shows toasts and changes view state.
            val subscription = agent.token()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(subscriber)
            compositeSubscription.add(subscription)
        }
    }
    
    /**
     * 游客登录
     */
    fun guestLogin() {
        val params = HashMap<String, Any>()
        // client and device go into the signed parameters, while g_version is passed to
        // completeSign separately as an unsigned extra.
        params["client"] = "Android"
        params["device"] = SdkConfig.getInstance().gameConfig.deviceId

        val unsignedExtras = mutableMapOf("g_version" to BaseInfo.getInstance().gameVersion)
        val body = HttpCompleteUtils.completeSign(params, unsignedExtras)
        val observable = mModel.guestLogin(body)

        val subscription = observable.subscribe(object : OverSeaProgressSubscriber<GuestLoginEntity>(mActivity.sdkActivity) {
            override fun call(entity: GuestLoginEntity) {
                val account = entity.obtainGuest()
                val instance = SdkConfig.getInstance()
                // The account returned by saveOrUpdate becomes the current account before
                // LoginManager reports its uid, token, country and a true flag.
                instance.currentAccount = AccountDaoImpl()
                        .saveOrUpdate(account)
                LoginManager.getInstance().loginResult(account.uid, account.token, true, account.country)
                LoginSuccessTipsManager.getInstance().showOld()
                // The activity finishes only on success; on an error it stays open and the buttons
                // are re-enabled.
                mActivity.sdkActivity.finish()
            }
            
            override fun getNoticeText(): String {
                return OSTools.getString("guest_login_request")
            }
            
            override fun handleOnError(e: Throwable) {
                // The guest-full API error shows bind-account tips with the server's message; other
                // errors are shown by the subscriber. Either way the buttons work again.
                if (e is APIException && e.isGuestFull) {
                    interruptOnError(true)
                    dismissDialog()
                    guestFull(e.describle)
                }
                mActivity.setClickState(true)
            }
            
            override fun onCompleted() {
                super.onCompleted()
                mActivity.setClickState(true)
            }
        })
        compositeSubscription.add(subscription)
    }
    
    fun guestFull(notice: String) {
        // The server's message is shown with a false flag through LoginManager.showBindAccountTips
        // on the current activity.
        LoginManager.getInstance().showBindAccountTips(mActivity.sdkActivity, false, notice)
    }
}
