/*
 * Binds a Facebook or Google account to the current SDK account, or just fetches a third-party
 * access token for login. For binding, the agent's token stream is chained into a createTicket
 * request (which sends the current account's uid and game token) and then a bindThirdParty request
 * that sends the ticket and the access token. The outcome is reported through callbacks held in
 * fields. Both flows subscribe to the agent's token before calling launchLogin. Activity results
 * must be routed through onActivityResult to reach the agents, and the instance is shared through
 * the companion singleton.
 */
package com.dalvivex.sdk.platform.module.bind

import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.torvinor.lib.third.rx.Observable
import com.torvinor.lib.third.rx.android.schedulers.AndroidSchedulers
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.http.SimpleSubscriber
import com.landaRen.support.utils.ToastUtils
import com.dalvivex.sdk.platform.common.utils.DialogHelper
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain
import com.dalvivex.sdk.platform.entity.Account
import com.dalvivex.sdk.platform.entity.TicketEntity
import com.dalvivex.sdk.platform.module.BaseActivity
import com.dalvivex.sdk.platform.module.login.agent.FacebookLoginAgent
import com.dalvivex.sdk.platform.module.login.agent.GoogleLoginAgent
import com.dalvivex.sdk.platform.module.login.agent.LoginAgent

/**
 * 绑定第三方的管理者，提供绑定第三方的能力。
 */
class ThirdPartyBindManager {
    /**
     * 记录成功回调
     */
    private var successCallback: (() -> Unit)? = null

    /**
     * 记录失败回调
     */
    private var failureCallback: (() -> Unit)? = null

    /**
     * Facebook登录代理
     */
    private var facebookLoginAgent: LoginAgent? = null

    /**
     * Google登录代理
     */
    private var googleLoginAgent: LoginAgent? = null

    /**
     * 绑定第三方账号
     *
     * @param type            类型
     * @param successCallback 成功回调
     * @param failureCallback 失败回调
     */
    fun bind(
        activity: BaseActivity, type: Int,
        successCallback: (() -> Unit)? = null,
        failureCallback: (() -> Unit)? = null
    ) {
        // Facebook、Google
        if (type == Account.TYPE_FACEBOOK || type == Account.TYPE_GOOGLE) {
            // Callbacks live in fields, so a second bind call replaces them and
            // bindSuccess/bindFail then invoke only the most recently stored pair.
            this.successCallback = successCallback
            this.failureCallback = failureCallback
            // 进度窗口
            val dialogHelper = DialogHelper(activity.sdkActivity)
            // With the outer check, only the two named branches run; null can still come from an
            // agent getter, and that case is handled below.
            val loginAgent: LoginAgent?
            loginAgent = when (type) {
                Account.TYPE_FACEBOOK -> {
                    // Kept in a field so onActivityResult can forward results to this agent after
                    // launchLogin.
                    facebookLoginAgent = FacebookLoginAgent.getInstance()
                    facebookLoginAgent
                }

                Account.TYPE_GOOGLE -> {
                    // The Google agent is built from the application context; the `!!` throws if
                    // sdkActivity is null.
                    googleLoginAgent =
                        GoogleLoginAgent.getInstance(activity.sdkActivity!!.applicationContext)
                    googleLoginAgent
                }

                else -> null
            }
            // A missing agent shows the failure toast and reports failure without starting any
            // sign-in.
            if (loginAgent == null) {
                ToastUtils.show(
                    activity.sdkActivity,
                    OSTools.getString("bind_third_party_fail")
                )
                bindFail()
            } else {
                // create runs before the token stream is subscribed and before login is launched.
                loginAgent.create()
                // 1.获取第三方的access_token
                // 2.用当前账号的token获取ticket。
                // 3.用第三方token和ticket绑定第三方。
                val token = arrayOfNulls<String>(1)
                // token[0] keeps the third-party token across stages, because the next stage's
                // value becomes the TicketEntity rather than the token.
                loginAgent.token()
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(
                        { s ->
                            dialogHelper.showDialog()
                            // The token arrives on the main thread, the progress dialog is shown,
                            // and the token is passed on unchanged.
                            Observable.just(
                                s
                            )
                        },
                        { throwable ->
                            ToastUtils.show(
                                activity.sdkActivity,
                                OSTools.getString("bind_third_party_fail")
                            )
                            // A token error is reported here with a toast and the failure
                            // callback, then replaced by an observable that only completes.
                            // Because of this, downstream sees onCompleted rather than onError and
                            // failure is not reported a second time.
                            bindFail()
                            Observable.create<String> { subscriber ->
                                subscriber.onCompleted()
                            }
                        },
                        null
                    )
                    .flatMap { s ->
                        token[0] = s
                        // The ticket request uses the current account's credentials; the saved
                        // token is read again in the next stage.
                        createTicket()
                    }
                    .flatMap { ticketEntity: TicketEntity ->
                        bindThirdParty(
                            type,
                            ticketEntity.ticket,
                            token[0]
                        )
                    }
                    .subscribe(object : SimpleSubscriber<Any>(
                        activity.sdkActivity
                    ) {
                        // Each bind response dismisses the dialog and fires the success callback.
                        override fun call(o: Any) {
                            // The token stream never completes, so onCompleted does not come here.
                            dialogHelper.dismissDialog()
                            bindSuccess()
                        }

                        // Errors reaching this subscriber from the ticket or bind request close
                        // the dialog and fire the failure callback.
                        override fun handleOnError(e: Throwable?) {
                            dialogHelper.dismissDialog()
                            bindFail()
                        }

                        // This path is reached after the token-error branch's empty observable
                        // completes.
                        override fun onCompleted() {
                            super.onCompleted()
                            dialogHelper.dismissDialog()
                        }
                    })
                // The agent's existing session is logged out before sign-in is launched from the
                // activity; the token then arrives through the subscription above.
                loginAgent.logout()
                loginAgent.launchLogin(activity)
            }
        }
    }

    /**
     * 绑定失败
     */
    private fun bindFail() {
        // Does nothing when no failure callback was given to the latest bind call.
        failureCallback?.invoke()
    }

    /**
     * 绑定成功
     */
    private fun bindSuccess() {
        successCallback?.invoke()
    }

    /**
     * 根据第三方类型绑定第三方账号
     *
     * @param type   绑定不同的第三方账号类型
     * @param ticket 操作票据
     * @param token  第三方登录返回的票据
     * @return 返回一个Observable对象
     */
    private fun bindThirdParty(type: Int, ticket: String, token: String?): Observable<Any> {
        // The bind request carries the ticket, the third party's type name and the access token
        // (which may be null), and is signed with completeSign.
        val parameters = HashMap<String, Any?>()
        parameters["action_ticket"] = ticket
        parameters["thirdparty"] = Account.getThirdPartyTypeName(type)
        parameters["access_token"] = token
        return HttpUtils.compose(
            HttpUtils.create(
                com.dalvivex.sdk.platform.common.http.ApiServer::class.java,
                MDKOverSeaDomain.getBaseSdkLogin()
            ).bindThirdParty(
                com.dalvivex.sdk.platform.config.SdkConfig.getInstance().getLang(),
                com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils.completeSign(parameters)
            )
        )
    }

    /**
     * 创建ticket
     *
     * @return 返回一个Observable对象
     */
    private fun createTicket(): Observable<TicketEntity> {
        // The ticket request is built from the current account's uid and game token with action
        // type bind_third, and uses completeNotSign.
        val parameters = HashMap<String, Any?>()
        parameters["action_type"] = "bind_third"
        parameters["account_id"] =
            com.dalvivex.sdk.platform.config.SdkConfig.getInstance().currentAccount.uid
        parameters["game_token"] =
            com.dalvivex.sdk.platform.config.SdkConfig.getInstance().currentAccount.token
        return HttpUtils.compose(
            HttpUtils.create(
                com.dalvivex.sdk.platform.common.http.ApiServer::class.java,
                MDKOverSeaDomain.getBaseSdkLogin()
            )
                .createTicket(
                    com.dalvivex.sdk.platform.config.SdkConfig.getInstance().lang,
                    com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils.completeNotSign(
                        parameters
                    )
                )
        )
    }

    /**
     * 第三方登录
     */
    fun thirdLogin(
        activity: BaseActivity,
        type: Int,
        successCallback: ((String) -> Unit)? = null,
        failureCallback: (() -> Unit)? = null
    ) {
        // Facebook、Google
        if (type != Account.TYPE_FACEBOOK && type != Account.TYPE_GOOGLE) {
            // Unsupported types return without calling either callback.
            return
        }
        val loginAgent: LoginAgent?
        loginAgent = when (type) {
            Account.TYPE_FACEBOOK -> {
                facebookLoginAgent = FacebookLoginAgent.getInstance()
                facebookLoginAgent
            }

            Account.TYPE_GOOGLE -> {
                googleLoginAgent =
                    GoogleLoginAgent.getInstance(activity.sdkActivity!!.applicationContext)
                googleLoginAgent
            }

            else -> null
        }
        if (loginAgent == null) {
            failureCallback?.invoke()
        } else {
            loginAgent.create()
            // The dialog is created by a post to the main looper, so dialogHelper stays null until
            // that post runs. The dismiss in onCompleted is posted to the same handler, so it runs
            // after creation.
            val handler = Handler(Looper.getMainLooper())
            var dialogHelper: DialogHelper? = null
            handler.post {
                dialogHelper = DialogHelper(activity.sdkActivity)
                dialogHelper?.showDialog()
            }
            loginAgent.token()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : com.dalvivex.sdk.platform.common.http.NoContextSubscriber<String>() {
                    // Each emitted token goes straight to the caller, with no ticket or bind
                    // request.
                    override fun call(s: String) {
                        successCallback?.invoke(s)
                    }

                    // A token error only fires the failure callback.
                    override fun handleOnError(e: Throwable?) {
                        failureCallback?.invoke()
                    }

                    // The dialog is dismissed only when the token stream completes.
                    override fun onCompleted() {
                        super.onCompleted()
                        handler.post {
                            dialogHelper?.dismissDialog()
                        }
                    }
                })
            loginAgent.logout()
            loginAgent.launchLogin(activity)
        }
    }

    /**
     * 路由Activity的返回结果
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        携带数据的Intent
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results go to every agent that bind or thirdLogin has created so far; agents never
        // created are skipped.
        if (facebookLoginAgent != null) {
            facebookLoginAgent!!.onActivityResult(requestCode, resultCode, data)
        }
        if (googleLoginAgent != null) {
            googleLoginAgent!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {
        @Volatile
        private var manager: ThirdPartyBindManager? = null

        /**
         * 获得ThirdPartyBindManager对象的单例对象的操作。
         *
         * @return 返回单例对象
         */
        val instance: ThirdPartyBindManager
            get() {
                // Double-checked locking on the @Volatile field: the second null check inside
                // synchronized stops two threads from each creating an instance.
                if (manager == null) {
                    synchronized(this) {
                        if (manager == null) {
                            manager = ThirdPartyBindManager()
                        }
                    }
                }
                return manager!!
            }
    }
}
