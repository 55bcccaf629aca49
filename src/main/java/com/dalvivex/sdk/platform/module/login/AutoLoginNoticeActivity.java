/*
 * Auto-login notice screen. The constructor shows the layout and starts the presenter's
 * verification at once, back presses are intercepted, and finish fades the screen out.
 * getPlatforms returns the single third-party type name of the first stored account when the
 * resource flag is "true" and that account is third-party; in every other case it returns null.
 */
package com.dalvivex.sdk.platform.module.login;

import android.content.Intent;
import android.text.TextUtils;

import com.dalvivex.sdk.platform.SdkActivity;
import com.dalvivex.sdk.platform.common.db.daoImpl.AccountDaoImpl;
import com.dalvivex.sdk.platform.common.utils.ResUtils;
import com.dalvivex.sdk.platform.entity.Account;
import com.dalvivex.sdk.platform.module.login.view.AutoLoginNoticeNewLayout;

import java.util.Arrays;
import java.util.List;

public class AutoLoginNoticeActivity extends FlexibleLoginActivity<AutoLoginNoticeActivity, AutoLoginNoticePresenter> {

    public AutoLoginNoticeActivity(SdkActivity sdkActivity, Intent intent) {
        super(sdkActivity, intent);
        sdkActivity.setContentView(new AutoLoginNoticeNewLayout(sdkActivity));
        // Starts after setContentView, so the layout is already on screen when verification
        // begins.
        mPresenter.startVerify();
    }

    @Override
    protected AutoLoginNoticePresenter getPresenter() {
        return new AutoLoginNoticePresenter(this);
    }

    @Override
    public void finish() {
        super.finish();
        // No enter animation for the next screen; this one fades out.
        getSdkActivity().overridePendingTransition(0, android.R.anim.fade_out);
    }

    @Override
    public List<String> getPlatforms() {
        String state = ResUtils.Companion.getString(getSdkActivity().getApplicationContext(), "third_party_login_open");
        List<String> result = null;
        if (TextUtils.equals(state, "true")) {
            Account account = new AccountDaoImpl().getFirstAccount();
            if (account != null && account.isThirdPartyAccount()) {
                result = Arrays.asList(Account.getThirdPartyTypeName(account.getType()));
            }
        }
        // Null rather than an empty list when there is nothing to show.
        return result;
    }

    @Override
    public boolean interceptBackPressed() {
        // Returning true keeps the host activity from handling back while this notice is shown.
        return true;
    }
}
