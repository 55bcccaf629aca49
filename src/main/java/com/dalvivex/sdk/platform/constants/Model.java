/*
 * Fully qualified class names of the SDK's Activity screens, grouped by flow: login, device grant,
 * real-name, phone verification, guest binding, email binding, pay and web. They are plain
 * strings, so the compiler does not check them. Renaming or moving an Activity class needs the
 * matching string changed here by hand.
 */
package com.dalvivex.sdk.platform.constants;

public class Model {
    /**
     * Each login screen lives in the module.login package. Every string must equal the class's
     * package plus its simple name.
     */
    public static final String AUTO_LOGIN = "com.dalvivex.sdk.platform.module.login.AutoLoginNoticeActivity";
    public static final String SELECT_UI = "com.dalvivex.sdk.platform.module.login.SelectUiActivity";
    public static final String PHONE_LOGIN = "com.dalvivex.sdk.platform.module.login.PhoneLoginActivity";
    public static final String ACCOUNT_LOGIN = "com.dalvivex.sdk.platform.module.login.AccountLoginActivity";
    public static final String MORE_LOGIN = "com.dalvivex.sdk.platform.module.login.MoreLoginActivity";
    public static final String REACTIVATE_ACCOUNT = "com.dalvivex.sdk.platform.module.login.ReactivateAccountActivity";
    public static final String CHOOSE_LOGIN = "com.dalvivex.sdk.platform.module.login.ChooseLoginActivity";


    // 设备授权
    public static final String DEVICE_GRANT = "com.dalvivex.sdk.platform.module.other.DeviceGrantActivity";
    public static final String DEVICE_REMIND = "com.dalvivex.sdk.platform.module.other.DeviceRemindActivity";

    // 实名认证
    public static final String REAL_NAME = "com.dalvivex.sdk.platform.module.realname.RealNameActivity";
    public static final String REAL_NAME_TIPS = "com.dalvivex.sdk.platform.module.realname.RealNameTipsActivity";

    //验证手机号
    public static final String VERIFY_PHONE = "com.dalvivex.sdk.platform.module.bind.VerifyPhoneActivity";

    // 游客绑定相关 tips bind select bindPhone bind account bind_success
    public static final String GUEST_BIND_TIPS = "com.dalvivex.sdk.platform.module.other.GuestBindTipsActivity";
    /**
     * GUEST_BIND_TIPS is in module.other, while the rest of the guest-binding screens are in
     * module.bind.
     */
    public static final String GUEST_BIND_SELECT = "com.dalvivex.sdk.platform.module.bind.BindSelectActivity";
    public static final String GUEST_BIND_PHONE = "com.dalvivex.sdk.platform.module.bind.GuestBindPhoneActivity";
    public static final String GUEST_BIND_ACCOUNT = "com.dalvivex.sdk.platform.module.bind.BindAccountActivity";
    public static final String BIND_SUCCESS = "com.dalvivex.sdk.platform.module.bind.BindSuccessTipsActivity";

    // 绑定邮箱
    public static final String BIND_EMAIL = "com.dalvivex.sdk.platform.module.bind.BindEmailActivity";
    public static final String BIND_EMAIL_SINGLE_PWD = "com.dalvivex.sdk.platform.module.bind.BindEmailSinglePwdActivity";
    public static final String BIND_EMAIL_DOUBLE_PWD = "com.dalvivex.sdk.platform.module.bind.BindEmailDoublePwdActivity";

    // pay
    public static final String PAY = "com.dalvivex.sdk.platform.module.pay.PayActivity";
    public static final String WEB = "com.dalvivex.sdk.platform.module.web.WebActivity";
}
