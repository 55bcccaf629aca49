/*
 * Negative result codes for init, login, logout, pay and exit outcomes, each BASE (-100) minus an
 * offset; for example, LOGIN_FAILED is -101.
 */
package com.torvinor.module.platform.constants;

public interface PlatformResult {
    int BASE = -100;
    int LOGIN_FAILED = BASE - 1;
    int LOGIN_CANCEL = BASE - 2;
    int LOGIN_ERROR = BASE - 3;
    int LOGOUT_FAILED = BASE - 4;
    int LOGOUT_CANCEL = BASE - 5;
    int LOGOUT_ERROR = BASE - 6;
    int PAY_FAILED = BASE - 7;
    int PAY_CANCEL = BASE - 8;
    int PAY_ERROR = BASE - 9;
    /**
     * The offsets 1 to 18 are each used once but not in the order declared, so a new code should
     * start at offset 19.
     */
    int PAY_GET_PRODUCT_LIST_FAILED = BASE - 18;
    //退出游戏事件
    int EXIT_NO_DIALOG = BASE - 11;
    int EXIT_FAILED = BASE - 10;
    int EXIT_CANCEL = BASE - 12;
    int EXIT_ERROR = BASE - 13;


    //初始化
    int INIT_FAILED = BASE - 14;
    int INIT_ERROR = BASE - 15;

    int PAY_UNKONWEN = BASE - 16;
    int PAY_PRICE_TIER_FAILED = BASE - 17;
}
