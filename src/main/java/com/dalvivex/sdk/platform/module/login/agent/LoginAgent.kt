/*
 * Defines the agent contract: call create first, then launchLogin or loginWithCache; results
 * arrive on the token subject.
 */
package com.dalvivex.sdk.platform.module.login.agent

import android.content.Intent
import com.torvinor.lib.third.rx.subjects.PublishSubject
import com.dalvivex.sdk.platform.module.BaseActivity

/**
 * 登录agent代理抽象类
 */
abstract class LoginAgent {
    var token = PublishSubject.create<String>()

    fun token(): PublishSubject<String> {
        // Replaces the subject, so subscribe to the returned one before starting a login.
        token = PublishSubject.create()
        return token
    }

    abstract fun create()

    abstract fun launchLogin(activity: BaseActivity)

    abstract fun loginWithCache()

    abstract fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    abstract fun logout()

}
