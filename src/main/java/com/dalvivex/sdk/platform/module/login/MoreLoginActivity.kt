/*
 * Builds a login screen of extra login platforms taken from the SDK init config, and closes itself
 * when no selection layouts come back. Going back leads to the account login screen.
 */
package com.dalvivex.sdk.platform.module.login

import android.content.Intent

import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.module.login.view.MoreLoginLayout

class MoreLoginActivity(sdkActivity: SdkActivity, intent: Intent) :
    FlexibleLoginActivity<MoreLoginActivity, MoreLoginPresenter>(sdkActivity, intent) {
    init {
        // a Twitter token this screen is started with is handed on by FlexibleLoginActivity
        val loginSelectLayouts = getLoginSelectLayouts(1)
        if (loginSelectLayouts.isEmpty()) {
            finish()
        } else {
            sdkActivity.setContentView(MoreLoginLayout(sdkActivity, true, loginSelectLayouts))
        }
    }

    override fun getBackModel(): String =
        AccountLoginActivity::class.java.name

    override val platforms: List<String>
        get() {
            val platforms = mutableListOf<String>()
            if (SdkConfig.getInstance().initConfig.supportGuestLogin()) {
                // The guest entry goes first, so it is one of the two entries dropped when the
                // list has more than three.
                platforms.add("ts")
            }
            platforms.addAll(SdkConfig.getInstance().initConfig.supportOtherLogin())
            // With more than three platforms, drop the first two entries
            if (platforms.size > 3) {
                // Example: guest on and others [a, b, c] give [ts, a, b, c]; two removals at index
                // 0 leave [b, c].
                platforms.removeAt(0)
                platforms.removeAt(0)
            }
            return platforms
        }

    override fun getPresenter(): MoreLoginPresenter =
        MoreLoginPresenter(this)

}
