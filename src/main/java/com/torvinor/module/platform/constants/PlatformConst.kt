/*
 * Collects the constants shared by the platform module. These are the function names calls are
 * made by, integer result codes for exit, logout and role checks, and JSON keys for product,
 * payment and role data. String values must match exactly wherever they are looked up, and integer
 * codes are mostly derived from one base per group, so editing a base moves the whole group.
 */
package com.torvinor.module.platform.constants

object PlatformConst {

    /**
     * Most names are the login_ prefix plus an action. Changing a value changes the name every
     * caller has to use.
     */
    object FuncName {

        /**
         * MODULE_NAME is only the prefix and is not itself one of the function names.
         */
        const val MODULE_NAME = "login_"

        const val INIT = MODULE_NAME + "init"
        const val SET_ENV = MODULE_NAME + "set_env"
        const val SET_LANGUAGE = MODULE_NAME + "set_language"
        const val SET_DEVICE_ID = MODULE_NAME + "set_device_id"
        const val SET_SERVER_ID = MODULE_NAME + "set_server_id"
        const val LOGIN = MODULE_NAME + "login"
        const val LOGOUT = MODULE_NAME + "logout"
        const val LOGOUT_WITHOUT_CONFIRM = MODULE_NAME + "logout_without_confirm"
        const val SWITCH_ROLE = MODULE_NAME + "switch_role"
        const val BIND = MODULE_NAME + "bind"
        const val NOTIFY_LOGIN = MODULE_NAME + "notify_login"
        const val NOTIFY_LOGOUT = MODULE_NAME + "notify_logout"
        /**
         * The notify_ names for bind, mobile bind, real name and guest uid carry no login_ prefix,
         * unlike NOTIFY_LOGIN and NOTIFY_LOGOUT above.
         */
        const val NOTIFY_BIND_ACCOUNT = "notify_bind_account"
        const val NOTIFY_BIND_MOBILE_ACCOUNT = "notify_bind_mobile_account"
        const val NOTIFY_REAL_NAME_ACCOUNT = "notify_real_name_account"
        const val NOTIFY_GUEST_BIND_UID = "notify_guest_bind_uid"
        const val PAY = MODULE_NAME + "pay"
        const val SCAN_CODE = MODULE_NAME + "scan_code"
        const val ENTER_GAME = MODULE_NAME + "enter_game"

        const val LEVEL_UP = MODULE_NAME + "level_up"
        const val CREATE_ROLE = MODULE_NAME + "create_role"
        const val EXIT_GAME = MODULE_NAME + "exit_game"

        const val EXIT = MODULE_NAME + "exit"
        const val WILL_ENTER_GAME = MODULE_NAME + "will_enter_game"
        const val GUARDIAN = MODULE_NAME + "guardian"
        /**
         * The value keeps camel case, giving login_realName.
         */
        const val REALNAME = MODULE_NAME + "realName"
        /**
         * The constant name and its value differ: the string is notify_anti_addiction, with no
         * prefix.
         */
        const val NOTIFY_ANTI_INDULGENCE = "notify_anti_addiction"

        const val GET_PRODUCT_LIST = MODULE_NAME + "get_product_list"
        const val GET_PRICE_TIER = MODULE_NAME + "get_price_tier"
        const val HAS_FORUM = MODULE_NAME + "has_forum"
        const val OPEN_FORUM = MODULE_NAME + "open_forum"
        const val HAS_USER_CENTER = MODULE_NAME + "has_user_center"
        const val OPEN_USER_CENTER = MODULE_NAME + "open_user_center"
        const val HAS_SCAN_FUNC = MODULE_NAME + "has_scan_func"
        const val HAS_CUSTOMER_SERVICE = MODULE_NAME + "has_customer_service"
        /**
         * This is written as a literal, yet it equals MODULE_NAME + open_customer_service.
         */
        const val OPEN_CUSTOMER_SERVICE = "login_open_customer_service"
        const val GET_ACCOUNT_NAME = MODULE_NAME + "get_account_name"
        /**
         * UserData.toDataJSON calls this name to fill its asterisk_name entry.
         */
        const val GET_ASTERISK_NAME = MODULE_NAME + "get_asterisk_name"
        const val IS_ACCOUNT_REAL_NAME = MODULE_NAME + "is_account_real_name"
        const val IS_ACCOUNT_BIND_MOBILE = MODULE_NAME + "is_account_bind_mobile"
    }

    object HttpCode {
        const val LOGIN_AI = -108
        const val PAY_AI = 122
    }

    /**
     * Exit codes run 200, 201 and 202, each counted from EXIT_TYPE_NO_IMPLEMENT, so changing that
     * base shifts all three.
     */
    object ExitInfo {
        const val EXIT_TYPE_NO_IMPLEMENT = 200 //未实现退出游戏弹窗
        const val EXIT_TYPE_NOT_DIALOG = EXIT_TYPE_NO_IMPLEMENT + 1    //通知渠道进行退出
        const val EXIT_TYPE_OPEN_DIALOG = EXIT_TYPE_NO_IMPLEMENT + 2    //打开SDK通用退出弹窗请求渠道退出
    }

    /**
     * Logout codes run 100 through 104 from LOGOUT_NOT_LOGIN, a range that does not overlap the
     * 200 to 202 exit codes.
     */
    object LogoutInfo {
        const val LOGOUT_NOT_LOGIN = 100 //未登录
        const val LOGOUT_OPEN_LOGIN = LOGOUT_NOT_LOGIN + 1    //重开，重新登录
        const val LOGOUT_TYPE_NO_IMPLEMENT = LOGOUT_NOT_LOGIN + 2    //未实现退出登录弹窗
        const val LOGOUT_TYPE_NOT_DIALOG = LOGOUT_NOT_LOGIN + 3    //通知渠道进行退出登录
        const val LOGOUT_TYPE_OPEN_DIALOG = LOGOUT_NOT_LOGIN + 4    //打开SDK通用退出登录弹窗请求渠道退出登录
    }

    /**
     * Product keys come in two spellings: snake_case such as product_id, tier_id and t_price, and
     * camelCase such as productIdentifier and currencySymbol. Code reading a given payload must
     * use the constant of the matching form.
     */
    object ProductInfo {
        const val DATA = "data"
        const val TIERS = "tiers"
        const val PRODUCT_ID = "product_id"
        const val PRICE_TIER = "price_tier"
        const val PRODUCTIDENTIFIER = "productIdentifier"
        const val LOCALIZEDTITLE = "localizedTitle"
        const val LOCALIZEDDESCRIPTION = "localizedDescription"
        const val PRICE = "price"
        const val PRICETIER = "priceTier"
        const val CURRENCY = "currency"
        const val SHOW_PRICE = "showPrice"
        const val SYMBOL = "symbol"
        const val TIER_ID = "tier_id"
        const val T_PRICE = "t_price"
        const val COUNTRY = "country"
        const val CURRENCYSYMBOL = "currencySymbol"
        const val CURRENCYCODE = "currencyCode"
        const val COUNTRYCODE = "countryCode"
    }

    /**
     * PRODUCT_ID and PRICE_TIER hold the same strings as the ProductInfo keys of the same name.
     */
    object PayInfo {
        const val ORDER_ID = "order_id"
        const val PRODUCT_ID = "product_id"
        const val PRODUCT_NAME = "product_name"
        const val CURRENCY = "currency"
        const val AMOUNT = "amount"
        const val PRODUCT_DESC = "product_desc"
        const val NOTIFY_URL = "notify_url"
        const val EXPEND = "expend"
        const val PRICE_TIER = "price_tier"
    }

    /**
     * The five keys are the snake_case forms of the GameData fields serverId, serverName, roleId,
     * roleName and roleLevel.
     */
    object RoleInfo {
        const val SERVER_ID = "server_id"
        const val SERVER_NAME = "server_name"
        const val ROLE_ID = "role_id"
        const val ROLE_NAME = "role_name"
        const val ROLE_LEVEL = "role_level"

        /**
         * -118 + 1 gives -117 for anti-indulgence, and the next two count down from it: -118 for
         * real name and -119 for guardian.
         */
        const val WILL_ENTER_GAME_NEED_ANTI_INDULGENCE = -118 + 1
        const val WILL_ENTER_GAME_NEED_REAL_NAME = WILL_ENTER_GAME_NEED_ANTI_INDULGENCE - 1
        const val WILL_ENTER_GAME_NEED_GUARDIAN = WILL_ENTER_GAME_NEED_ANTI_INDULGENCE - 2
    }
}
