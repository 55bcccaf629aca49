/*
 * Timer task that passes the latest foreground state from ActivityLifecycleTracker.appState to its
 * call hook. The subscription starts at construction with the state set to true. Each run calls
 * call with the last value, and cancel unsubscribes before cancelling the task.
 */
package com.dalvivex.sdk.platform.common

import com.torvinor.lib.third.rx.Subscriber
import com.torvinor.lib.third.rx.Subscription

import java.util.TimerTask

abstract class ReceiveAppStateTimerTask : TimerTask() {
    //当前app是否处于前台
    @Volatile
    var appState = true

    //定时器接受到当前app前后台状态
    var subscription: Subscription = ActivityLifecycleTracker.appState.subscribe(object : Subscriber<Boolean>() {
        override fun onCompleted() {

        }

        override fun onError(throwable: Throwable?) {

        }

        override fun onNext(isForeground: Boolean) {
            appState = isForeground
        }
    })

    override fun run() {
        call(appState)
    }

    override fun cancel(): Boolean {
        if (!subscription.isUnsubscribed) {
            subscription.unsubscribe()
        }
        return super.cancel()
    }

    abstract fun call(appState: Boolean)
}
