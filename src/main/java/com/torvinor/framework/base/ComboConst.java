/*
 * Holds the string and integer constants that name SDK modules, the methods called on them, the
 * keys of their parameter maps and the codes they report back. Every member is a nested interface
 * of constants, so each value is implicitly public, static and final and is reached by path, such
 * as ComboConst.ModuleName.LOGIN. Nothing here runs or holds state.
 */
package com.torvinor.framework.base;

public interface ComboConst {

    interface ModuleCallFuncName {

        /**
         * Method names not tied to one module. SET_ENV here is the FuncName.SET_ENV value without
         * its all_ prefix.
         */
        interface ALL {
            String SET_ENV = "set_env";
        }


        /**
         * SDK模块call方法名
         */
        interface Login {
            /**
             * 获取combo token
             */
            String GET_COMBO_TOKEN= "get_combo_token";
            /**
             * 判断是否登录
             */
            String HAS_LOGIN_INFO = "has_login_info";
            /**
             * 获取用户id
             */
            String GET_OPEN_ID = "get_open_id";

            String GET_REGION = "get_region";

            String GET_ACCOUNT_TYPE = "get_account_type";

            String GET_ROLE_ID = "get_role_id";

            String GET_LEVEL = "get_level";
            
            String GET_ICON_PATH = "get_icon_path";

            String GET_STRING = "get_string";


        }

        /**
         * 公告模块call方法名
         */
        interface Notice {

            /**
             * Notice and Push both define enter_game, so the string alone does not tell the two
             * apart.
             */
            String ENTER_GAME = "enter_game";
            /**
             * 用来配置各个模块的请求url
             */
            String SET_URLS = "set_urls";
            /**
             * 设置服务器编号
             */
            String SET_SERVER_ID = "set_server_id";

            String SET_GAME_CONFIG = "set_game_config";

            String SET_PIC_SWITCH = "set_pic_switch";


            String LEVEL_UP = "level_up";


            String LOGOUT = "logout";
        }

        /**
         * Push消息推送模块call方法名
         */
        interface Push {
            String ENTER_GAME = "enter_game";

            String SET_ALIAS_TYPE= "set_alias_type";

        }

        /**
         * 分享模块call方法名
         */
        interface Share {
            String SHARE = "share";
        }

        /**
         * UserAgreement 用户协议/隐私政策
         */
        interface UserAgreement {
            String SET_IS_OPEN = "set_is_open";

            String LOAD = "load";

            String SHOW_USER_AGREEMENT = "show_user_agreement";
            String SHOW_USER_AGREEMENT_WITH_PARAMETERS = "show_user_agreement_with_parameters";
            String HIDE = "hide";
        }
    }


    interface ModuleCallParamsKey {
        /**
         * Module.call的公共参数数据key
         */
        interface Common {

            String TOKEN = "token";


            String UID = "uid";


            String GUEST = "guest";


            String GAME_BIZ = "game_biz";


            String COUNTRY_CODE = "country_code";


            String LANGUAGE = "language";


            String ENV = "env";


            String RET = "ret";


            String MSG = "msg";

            String DATA = "data";
        }

        interface Web {
            /**
             * Camel-case keys, unlike the snake-case keys in Common.
             */
            String CALLBACK_NAME = "callbackName";

            String WEBVIEW_NAME = "webViewName";
        }
    }

    /**
     * Integer result codes grouped by module. Within UserAgreement the four values 0, -1, 2 and 1
     * all differ, so a received code matches at most one constant there.
     */
    interface ModuleCallCode {

        /**
         * UserAgreement 用户协议/隐私政策(用户协议)
         */
        interface UserAgreement {
            /**
             * 用户同意的回调值
             */
            int AGREE = 0;
            /**
             * 用户拒绝的回调值
             */
            int REFUSE = -1;
            /**
             * 显示用户协议的回调值
             */
            int SHOW = 2;
            /**
             * 不显示用户协议的回调值
             */
            int NOT_SHOW = 1;
        }

        /**
         * Share 分享
         */
        interface Share {
            /**
             * 取消
             */
            int SHARE_CANCEL = -2;
            /**
             * 失败
             */
            int SHARE_FAILED = -1;

            /**
             * 未安装
             */
            int SHARE_NOT_INSTALLED = -3;
        }
    }


    /**
     * Module identifiers in lower snake case. Report, web, info and launch have no method-name
     * group in ModuleCallFuncName.
     */
    interface ModuleName {
        String NOTICE = "notice";
        String SHARE = "share";
        String PUSH = "push";
        String REPORT = "report";
        String LOGIN = "login";
        String USER_AGREEMENT = "user_agreement";

        String WEB = "web";


        String INFO = "info";
        String LAUNCH = "launch";
    }

    /**
     * Unlike ModuleCallFuncName, every value here starts with a scope prefix, all_ or login_, four
     * of each. So login_enter_game differs from the plain enter_game used in Notice and Push.
     */
    interface FuncName {
        String GAME_INIT= "all_game_init";
        String ENTER_GAME= "login_enter_game";
        String SET_LANGUAGE = "all_set_language";
        String SET_ENV = "all_set_env";
        String CREATE_ROLE = "login_create_role";
        String LEVEL_UP = "login_level_up";
        String SET_ENV_AND_GAMEBIZ= "all_set_env_and_gamebiz";

        String PAY_WITH_ACCOUNT = "login_pay_with_account";
    }
}
