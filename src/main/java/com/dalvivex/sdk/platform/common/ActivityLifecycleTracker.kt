/*
 * Tracks whether the app is in the foreground by counting resumed activities and publishing
 * changes on appState. register installs lifecycle callbacks that only log, except stop and
 * resume, which forward to the companion's onActivityStopped and onActivityResumed. A resume
 * counts only if the activity is not already in a weak set, and a stop removes it and decrements.
 * The counter reaching 1 publishes true and returning to 0 publishes false, so register must run
 * before activities resume for the count to stay balanced.
 */
package com.dalvivex.sdk.platform.common

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.torvinor.lib.third.rx.subjects.PublishSubject
import com.landaRen.support.utils.LogUtils

import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.atomic.AtomicInteger

class ActivityLifecycleTracker private constructor() {
    companion object {
        //判断当前app处于前后台状态
        val appState: PublishSubject<Boolean> = PublishSubject.create()

        private val INCORRECT_IMPL_WARNING =
            "Unexpected activity pause without a matching activity resume. Logging data may be " +
                    "incorrect. Make sure you call activateApp from your Application's onCreate " +
                    "method"

        /**
         * Incremented on an activity's first resume since its last stop and decremented on stop, so
         * it counts activities from resume up to stop, not from start.
         */
        private val foregroundActivityCount = AtomicInteger(0)

        /**
         * Weak keys let an activity be garbage collected without an explicit removal, and the
         * synchronized wrapper serializes add and remove calls.
         */
        private val resumedActivities: MutableSet<Activity> =
            Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap<Activity, Boolean>()))

        fun onActivityStopped(activity: Activity?) {
            if (activity != null) resumedActivities.remove(activity)
            val count = foregroundActivityCount.decrementAndGet()
            // A stop with no counted resume would drive the counter negative, e.g. from 0 to -1,
            // so it is clamped back to 0 and a warning is logged instead of publishing.
            if (count < 0) {
                foregroundActivityCount.set(0)
                LogUtils.w(INCORRECT_IMPL_WARNING)
            } else if (count == 0) {
                appState.onNext(false)
            }
        }

        fun onActivityResumed(activity: Activity?) {
            // A second resume of the same activity before its stop makes add return false and is
            // ignored, so pause/resume cycles count once. A null activity always counts.
            if (activity != null && !resumedActivities.add(activity)) return
            val count = foregroundActivityCount.incrementAndGet()
            if (1 == count) {
                appState.onNext(true)
            }
        }

        fun register(app: Application) {
            app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {

                override fun onActivityPaused(activity: Activity) {
                    LogUtils.d("${activity?.componentName?.className} onActivityPaused")
                }

                override fun onActivityStarted(activity: Activity) {
                    LogUtils.d("${activity?.componentName?.className} onActivityStarted")
                }

                override fun onActivityDestroyed(activity: Activity) {
                    LogUtils.d("${activity?.componentName?.className} onActivityDestroyed")
                }

                override fun onActivitySaveInstanceState(
                    activity: Activity,
                    outState: Bundle
                ) {
                    LogUtils.d("${activity?.componentName?.className} onActivitySaveInstanceState")
                }

                override fun onActivityStopped(activity: Activity) {
                    LogUtils.d("${activity?.componentName?.className} onActivityStopped")
                    ActivityLifecycleTracker.onActivityStopped(activity)
                }

                override fun onActivityCreated(
                    activity: Activity,
                    savedInstanceState: Bundle?
                ) {
                    LogUtils.d("${activity?.componentName?.className} onActivityCreated")
                }

                override fun onActivityResumed(activity: Activity) {
                    LogUtils.d("${activity?.componentName?.className} onActivityResumed")
                    ActivityLifecycleTracker.onActivityResumed(activity)
                }

            })
        }
    }
}
