/*
 * Signs the user out by clearing the current account in SdkConfig and reporting the result through
 * a LogoutCallback. logout passes true so that other stored info is cleared too, while switchRole
 * passes false to keep it. Every path checks the callback for null before using it.
 */
package com.dalvivex.sdk.platform.module.logout;

import com.dalvivex.sdk.platform.callback.LogoutCallback;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.module.init.InitManager;

public class LogoutManager {

    public static LogoutManager getInstance() {
        return Inner.INSTANCE;
    }

    private static class Inner {
        private static final LogoutManager INSTANCE = new LogoutManager();
    }

    private LogoutCallback mCallback;

    public void logout(LogoutCallback callback) {
        logout(callback, true);
    }

    public void switchRole(LogoutCallback callback) {
        logout(callback, false);
    }

    /**
     * The checks run in order. With no activity, it fails with the init hint before the callback
     * is stored. With an uninitialised SDK, it fails after storing it. Otherwise the account is
     * cleared and success is reported.
     */
    public void logout(LogoutCallback callback, boolean needClearOtherInfo) {
        if (OSTools.isActivityEmpty()) {
            if (callback != null) {
                callback.onFailed("please init first");
            }
            return;
        }
        mCallback = callback;
        if (!InitManager.getInstance().isInit()) {
            if (callback != null) {
                callback.onFailed("not init");
            }
            return;
        }
        SdkConfig.getInstance().clearCurrentAccount(needClearOtherInfo);
        if (mCallback != null) {
            mCallback.onSuccess();
        }
    }
}
