/*
 * Constants naming the image assets of the SDK's UI, grouped by use: frames and buttons, input
 * fields, the selection list, guest and social logins, web view controls and payment. Each
 * top-level constant is BASE plus a file name. getIconPath strips BASE and asks the support
 * library's Icon resolver for the bare name. Ext holds bare names with no prefix. Names ending in
 * ".9.png" follow the Android nine-patch naming.
 */
package com.dalvivex.sdk.platform.constants;

public class Icon {

    /**
     * Ends with "/", so each constant below is a full relative path. getIconPath relies on this
     * exact prefix to cut it back to a file name.
     */
    public static final String BASE = "sdk/image/mdkos/normal/";

    public static final String TITLE = BASE + "logo.png";
    public static final String BG = BASE + "bg.9.png";
    public static final String BG_TWO = BASE + "bg_two.9.png";
    public static final String CLOSE = BASE + "close.png";
    public static final String BACK = BASE + "back.png";
    public static final String MORE = BASE + "more.png";

    public static final String BTN = BASE + "btn.9.png";
    public static final String BTN_PRESSED = BASE + "btn_pressed.9.png";
    public static final String BTN_FRAME = BASE + "btn_frame.9.png";

    public static final String INPUT_BG = BASE + "input_bg.9.png";
    public static final String CLEAR = BASE + "clear.png";
    public static final String EYES_CLOSE = BASE + "eyes_close.png";
    public static final String EYES_OPEN = BASE + "eyes_open.png";
    public static final String SELECT_DOWN = BASE + "select_down.png";
    public static final String SELECT_UP = BASE + "select_up.png";
    public static final String SELECT_BG = BASE + "select_bg.9.png";
    public static final String SELECT_PHONE = BASE + "select_phone.png";
    public static final String SELECT_GUEST = BASE + "select_guest.png";
    public static final String SELECT_USERNAME = BASE + "select_username.png";
    public static final String SELECT_EMAIL = BASE + "select_email.png";
    public static final String SELECT_TIME = BASE + "select_time.png";
    public static final String SELECT_GOOGLE = BASE + "select_google.png";

    public static final String TIPS = BASE + "tips.png";

    // guest
    public static final String GUEST = BASE + "guest.png";
    /**
     * The capital T is part of the file name and must match the asset exactly.
     */
    public static final String TWITTER = BASE + "Twitter.png";

    public static final String FACEBOOK = BASE + "facebook.png";
    public static final String AUTO_LOGIN_LOADING = BASE + "auto_login_loading.png";
    // H5
    public static final String WEB_CLOSE = BASE + "web_close.png";
    public static final String WEB_CLOSE_PRESSED = BASE + "web_close_pressed.png";
    public static final String WEB_BACK = BASE + "web_back.png";
    public static final String WEB_BACK_GRAY = BASE + "web_back_gray.png";
    public static final String WEB_BACK_PRESSED = BASE + "web_back_pressed.png";
    public static final String WEB_NETWORK_ERROR = BASE + "h5_network_error.png";
    public static final String WEB_NEXT = BASE + "web_next.png";
    public static final String WEB_NEXT_GRAY = BASE + "web_next_gray.png";
    public static final String WEB_REFRESH = BASE + "retryGoogleOrder.png";

    // pay
    public static final String ACCOUNT = BASE + "account.png";
    public static final String QUESTION = BASE + "pay_question.png";


    public static String getIconPath(String icon) {
        // String.replace removes every occurrence of BASE, not just a leading one. For example,
        // "sdk/image/mdkos/normal/close.png" becomes "close.png". Ext names have no prefix and
        // pass through unchanged. A null icon throws NullPointerException.
        return com.torvinor.support.base.Icon.INSTANCE.getIcon(icon.replace(Icon.BASE, ""));
    }


    /**
     * Bare file names with no BASE prefix. The split literals are joined at compile time into
     * single constants, so "btn" + ".png" is just "btn.png".
     */
    public static class Ext {

        /**
         * The same file name as the outer INPUT_BG without the prefix. The other Ext names are
         * plain .png files.
         */
        public static final String INPUT_BG = "input_bg.9" + ".png";
        public static final String BTN = "btn" + ".png";
        public static final String BG = "bg" + ".png";
        public static final String BG_HEIGHT_460 = "height_460" + ".png";
        public static final String TIPS_BG = "tips_bg" + ".png";
    }
}
