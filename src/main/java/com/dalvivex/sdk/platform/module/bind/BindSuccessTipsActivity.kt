/*
 * Shows the bind success message with the bound username and keeps the guest_id, aid and token
 * extras. Both the OK button and the close button report success to BindManager with those values.
 * The OK button finishes the host first, while the close button reports first.
 * interceptBackPressed always returns true.
 */
package com.dalvivex.sdk.platform.module.bind

import android.content.Intent
import android.view.View
import com.dalvivex.sdk.platform.SdkActivity
import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.module.BaseActivity
import com.dalvivex.sdk.platform.module.other.view.GuestBindTipsLayout

class BindSuccessTipsActivity(sdkActivity: SdkActivity, intent: Intent) : BaseActivity(sdkActivity) {
    private val mLayout = GuestBindTipsLayout(sdkActivity)
    /**
     * Null when the matching intent extra is missing, because getStringExtra returns null.
     */
    var guestId: String? = ""
    var aid: String? = ""
    var token: String? = ""

    override fun interceptBackPressed(): Boolean {
        return true
    }

    init {
        guestId = intent.getStringExtra("guest_id")
        aid = intent.getStringExtra("aid")
        token = intent.getStringExtra("token")
        sdkActivity.setContentView(mLayout)
        // Fills the username extra into the tips_bind_success format string; a missing extra is
        // formatted as "null".
        mLayout.setTipsText(String.format(OSTools.getString("tips_bind_success"), intent.getStringExtra("username")))
        mLayout.setButtonText(OSTools.getString("tips_ok"))
        mLayout.setClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mSdkActivity.finish()
                //出口-绑定成功
                BindManager.getInstance().callbackSuccess(guestId, aid, token)
            }
        })
        mLayout.setCloseListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //关闭时同样回调绑定成功
                BindManager.getInstance().callbackSuccess(guestId, aid, token)
                mSdkActivity.finish()
            }
        })
    }

}
