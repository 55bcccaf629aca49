/*
 * String and int constants shared across the SDK: intent extra keys, device-grant ways, preference
 * and database names, captcha value keys, and account database schema versions. There is no
 * behaviour here. Changing a string changes the key under which data is passed or stored, so
 * values saved under the old name are no longer read.
 */
package com.dalvivex.sdk.platform.constants;

public class Keys {

    public static final String CODE = "code";

    // ------------Intent keys-------------
    public static final String ACTIVITY_BUNDLE = "activity_bundle";
    public static final String IS_SHOW_BIND = "is_show_bind";
    public static final String TICKET = "ticket";
    public static final String DIALOG_STYLE = "dialog_style";
    public static final String TITLE = "title";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String PHONE = "phone";
    public static final String AID = "aid";
    public static final String UID = "uid";
    public static final String TOKEN = "token";
    public static final String TYPE = "type";
    public static final String FROM_MODEL = "from_model";
    public static final String BACK_MODEL = "back_model";
    public static final String WEB_URL = "web_url";
    public static final String PAY = "pay";
    public static final String GUEST_NOTICE = "guest_notice";
    public static final String DEVICE_REMIND_DATA = "device_remind_data";

    // 设备授权的相关key
    public static final String DEVICE_GRANT_SWITCHABLE = "device_grant_switchable";
    public static final String DEVICE_GRANT_WAY = "device_grant_way";

    public static final String BIND_EMAIL_SOURCE = "bind_email_source";

    // 类型通过邮箱设备授权
    public static final String DEVICE_GRANT_WAY_EMAIL = "Way_Email";
    // 通过手机设备授权
    public static final String DEVICE_GRANT_WAY_BIND_MOBILE = "Way_BindMobile";

    // twitter授权后的token
    public static final String TWITTER_TOKEN = "twitter_token";

    // ------------独立账号的key-------------

    // 方向
    public static final String ORIENTATION = "orientation";
    // 数据库相关
    public static final String DB_NAME = "mihoyo_account_os";
    /**
     * Equals the newest schema step, DB_VERSION_ACCOUNT_ADD_DEVICE_GRANT_TICKET (9). Adding a step
     * means raising both.
     */
    public static final int DB_VERSION = 9;
    // 游客账号
    public static final String GUEST_ID = "guest_id";
    // 登录状态
    public static final String LOGIN_STATUS = "login_status_os";

    /**
     * Keys for captcha values. The request id key is the plain "request_id", unlike the three
     * prefixed ones below.
     */
    public static final String GEETEST_REQUEST_ID = "request_id";

    public static final String GEETEST_CHALLENGE = "geetest_challenge";
    public static final String GEETEST_SECCODE = "geetest_seccode";
    public static final String GEETEST_VALIDATE = "geetest_validate";

    /**
     * Schema steps run from 1 to 9 with no gaps, one per account table change. Keep them ascending
     * and unique, since the newest must match DB_VERSION.
     */
    public static final int DB_VERSION_ACCOUNT = 1;
    public static final int DB_VERSION_ACCOUNT_ADD_FB = 2;

    public static final int DB_VERSION_ACCOUNT_ADD_GL_TW = 3;
    public static final int DB_VERSION_ENCRYPT = 4;
    public static final int DB_VERSION_ACCOUNT_ADD_COUNTRY = 5;

    public static final int DB_VERSION_ACCOUNT_ADD_REACTIVATE_TICKET = 6;
    public static final int DB_VERSION_ACCOUNT_ADD_COUNTRY_NEW_VERSION = 7;
    public static final int DB_VERSION_ACCOUNT_ADD_REACTIVATE_TICKET_NEW_VERSION = 8;
    public static final int DB_VERSION_ACCOUNT_ADD_DEVICE_GRANT_TICKET = 9;


    /**
     * Preference keys saved alongside LOGIN_STATUS. Renaming one orphans values already stored
     * under the old key.
     */
    public static final String PREVIOUS_LOGIN_TYPE = "previous_login_type";
    public static final String REAL_NAME = "real_name";
    public static final String OVERSEA_BIND_EMAIL_DIALOG_TIME = "oversea_bind_email_dialog_time";
}
