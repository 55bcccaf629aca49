/*
 * Runs the two-step password login for AccountLoginActivity. check validates the inputs and sends
 * a risk check; the returned action either starts the screen's captcha flow (ACTION_GEETEST),
 * which later calls login with the captcha fields, or calls login at once with the check id and
 * empty captcha fields (ACTION_NONE). login turns the reply into an Account of TYPE_ACCOUNT with
 * the typed username and passes it to LoginManager.afterLogin. Each subscription is added to
 * compositeSubscription.
 */
package com.dalvivex.sdk.platform.module.login;

import android.text.TextUtils;

import com.torvinor.lib.third.rx.Subscription;
import com.landaRen.support.utils.ToastUtils;
import com.dalvivex.sdk.platform.common.http.OverSeaProgressSubscriber;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.entity.Account;
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity;
import com.dalvivex.sdk.platform.entity.RiskyCheckEntity;

public class AccountLoginPresenter extends FlexibleLoginPresenter<AccountLoginPresenter, AccountLoginActivity, AccountModel> {

    public AccountLoginPresenter(AccountLoginActivity accountLoginActivity) {
        super(accountLoginActivity, new AccountModel());
    }

    /**
     * Stops at the first empty field, so at most one toast is shown. The risk check sends empty
     * email and mobile values.
     */
    public void check(String userName, String password) {
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.show(mActivity.getSdkActivity(), OSTools.getString("username_empty"));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(mActivity.getSdkActivity(), OSTools.getString("password_empty"));
            return;
        }
        Subscription subscription = mModel.check("login", "/shield/api/login", "", "", userName)
                .subscribe(new OverSeaProgressSubscriber<RiskyCheckEntity>(mActivity.getSdkActivity()) {
                               @Override
                               public String getNoticeText() {
                                   return OSTools.getString("login_request");
                               }

                               @Override
                               public void call(RiskyCheckEntity riskyCheckEntity) {
                                   String action = riskyCheckEntity.getAction();
                                   // Any other action does nothing. The captcha starts only when
                                   // geetest data is present and isGee() is true.
                                   if (TextUtils.equals(action, "ACTION_GEETEST")) {
                                       if (riskyCheckEntity.getGeetest() != null && riskyCheckEntity.isGee()) {
                                           AccountLoginPresenter.this.mActivity.startMMT(riskyCheckEntity.toGeeJson());
                                       }
                                   } else if (TextUtils.equals(action, "ACTION_NONE")) {
                                       // Empty captcha fields make AccountModel send the short
                                       // "id=...;" verify form.
                                       AccountLoginPresenter.this.login(userName, password, riskyCheckEntity.getId(), "", "", "");
                                   }
                               }
                           }
                );
        compositeSubscription.add(subscription);
    }

    public void login(String userName, String password, String id, String challenge, String seccode, String validate) {
        Subscription subscription = mModel.login(userName, password, id, challenge, seccode, validate).subscribe(new OverSeaProgressSubscriber<PhoneLoginEntity>(mActivity.getSdkActivity()) {
            @Override
            public String getNoticeText() {
                return OSTools.getString("login_request");
            }

            @Override
            public void call(PhoneLoginEntity phoneLoginEntity) {
                // The login account is set to the username as typed, whatever the server returned.
                Account account = phoneLoginEntity.getAccount().toAccount();
                account.setLoginAccount(userName);
                account.setType(Account.TYPE_ACCOUNT);
                LoginManager.getInstance().afterLogin(AccountLoginPresenter.this.mActivity.getSdkActivity(),
                        phoneLoginEntity.isReactivateRequired(),
                        phoneLoginEntity.isDeviceGrantRequired(),
                        true,
                        account);
            }
        });
        compositeSubscription.add(subscription);
    }
}
