/*
 * Screen shown to a guest user, controlled by two intent extras. is_show_bind (default true)
 * chooses between a bind prompt and an experience-user notice. A non-empty guest_notice replaces
 * the tips text in either case. The layout's main button calls onClick, which in bind mode
 * completes login with the current account and clears the activity stack, and otherwise just
 * closes the screen.
 */
package com.dalvivex.sdk.platform.module.other;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.landaRen.support.utils.ActivityManager;
import com.landaRen.support.utils.PreferenceTools;
import com.dalvivex.sdk.platform.SdkActivity;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.entity.Account;
import com.dalvivex.sdk.platform.module.BaseActivity;
import com.dalvivex.sdk.platform.module.login.LoginManager;
import com.dalvivex.sdk.platform.module.other.view.GuestBindTipsLayout;

/**
 * 引导界面
 */
public class GuestBindTipsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set once in the constructor from the intent, then read by onClick to decide what the button
     * does.
     */
    private boolean isBindTips = true;

    public GuestBindTipsActivity(SdkActivity activity, Intent intent) {
        super(activity);
        GuestBindTipsLayout layout = new GuestBindTipsLayout(activity);
        layout.setClickListener(this);
        isBindTips = intent.getBooleanExtra("is_show_bind", true);
        if (isBindTips) {
            layout.setTipsText(OSTools.getString("tips_bind_account"));
            layout.setButtonText(OSTools.getString("fast_game"));
            // Only the bind prompt gets a close action. It saves login_status_os as true in
            // preferences, then finishes the activity.
            layout.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceTools.saveBoolean(SdkConfig.getInstance().getActivity(), "login_status_os", true);
                    mSdkActivity.finish();
                }
            });
        } else {
            //体验用户提示文案
            layout.setTipsText(OSTools.getString("tips_exprience_full"));
            layout.setButtonText(OSTools.getString("tips_ok"));
        }
        // Checked after both branches, so a supplied reason always replaces the default text.
        String reason = intent.getStringExtra("guest_notice");
        if (!TextUtils.isEmpty(reason)) {
            layout.setTipsText(reason);
        }

        activity.setContentView(layout);
    }

    @Override
    public void onClick(View v) {
        if (isBindTips) {
            Account account = SdkConfig.getInstance().getCurrentAccount();
            if (null != account) {
                // Skipped when no account is stored, but showOld and the stack clear still run.
                LoginManager.getInstance().loginResult(account.getUid(), account.getToken(), true, account.getCountry());
            }
            LoginSuccessTipsManager.getInstance().showOld();
            ActivityManager.getInstance().clear();
        } else {
            // In the experience-user notice, the button only closes this screen and leaves login
            // state unchanged.
            mSdkActivity.finish();
        }
    }
}
