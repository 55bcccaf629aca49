/*
 * A lazily created singleton holding the SDK's shared runtime state: the host Activity,
 * GameConfig, InitConfig, language, environment, data and font paths, the game resource table, and
 * the current and pending accounts. setActivity must come before parseGameRes and before any
 * account change, because those read the stored Activity. The account methods also write a
 * login-status flag to preferences: setting a current account stores false, and clearing it stores
 * true unless told not to. A pending account is promoted with temp2Current. setEnv also notifies
 * MDKOverSeaDomain after storing the value.
 */
package com.dalvivex.sdk.platform.config;

import android.app.Activity;

import com.torvinor.framework.base.SDKConfig;
import com.torvinor.framework.utils.FrameworkTools;
import com.torvinor.support.base.Tools;
import com.landaRen.support.utils.PathUtils;
import com.landaRen.support.utils.PreferenceTools;
import com.dalvivex.sdk.platform.constants.Keys;
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain;
import com.dalvivex.sdk.platform.entity.Account;
import com.dalvivex.sdk.platform.entity.InitConfig;

import java.util.HashMap;
import java.util.Map;

public class SdkConfig {

    /**
     * volatile so that double-checked locking hands other threads a fully built instance.
     */
    private static volatile SdkConfig mInstance;

    private SdkConfig() {
    }

    public static SdkConfig getInstance() {
        // The outer check skips locking after the first call. The inner check stops two threads
        // that both saw null from creating two instances.
        if (mInstance == null) {
            synchronized (SdkConfig.class) {
                if (mInstance == null) {
                    mInstance = new SdkConfig();
                }
            }
        }
        return mInstance;
    }


    private String env = "0";
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n" +
            "9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\n" +
            "CgGs52bFoYMtyi+xEQIDAQAB\n";

    // 语言
    private String lang = "en";
    /**
     * Thirteen language codes. Nothing in this class checks lang against this list.
     */
    public static final String[] LANGS = new String[]{"zh-cn", "zh-tw", "en", "fr", "de", "es", "pt", "ru", "ja", "ko", "th", "vi", "id"};
    private String dataPath;

    public static final String SP_INIT_KEY = "mdkos_init_config";


    private GameConfig mGameConfig;
    /**
     * Starts as an empty InitConfig, so getInitConfig returns non-null unless setInitConfig(null)
     * is called.
     */
    private InitConfig initConfig = new InitConfig();
    private Activity mActivity;
    private String fontsPath;
    private Account currentAccount;
    /**
     * An account not yet made current; temp2Current moves it into currentAccount.
     */
    private Account tempAccount;

    /**
     * Starts empty so getCurrentGameResource works before parseGameRes runs. The outer key is the
     * owner passed to getCurrentGameResource.
     */
    private Map<String, Map<String, String>> gameResource = new HashMap<>();

    public void parseGameRes() {
        // Needs setActivity first. dataPath becomes the app's data file path with a fixed
        // subfolder appended.
        dataPath = PathUtils.getDataFilePath(mActivity) + "mihoyo_sdk/";

        // Replaces the whole table with what Tools reads from the config JSON for this activity.
        // Earlier setGameResource values are lost.
        gameResource = Tools.INSTANCE.getConfigListJson(mActivity, "config_mdkos.json");

    }

    public void setGameConfig(GameConfig gameConfig) {
        this.mGameConfig = gameConfig;
    }

    public GameConfig getGameConfig() {
        return mGameConfig;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * sdk版本号
     */
    public String getVersion() {
        // Reads the version through the framework SDKConfig's activity, not this class's
        // mActivity, so that activity must be set.
        return FrameworkTools.INSTANCE.getSdkVersion(SDKConfig.Companion.getInstance().getActivity(), "0.0.0");
    }

    public Account getCurrentAccount() {
        return currentAccount;
    }

    /**
     * 设置当前的登录账号，并将登出状态置为false
     *
     * @param currentAccount 当前登录用户
     */
    public void setCurrentAccount(Account currentAccount) {
        // The flag is written before the field is set. A stored false means "not logged out", and
        // it needs the activity to be set.
        PreferenceTools.saveBoolean(SdkConfig.getInstance().getActivity(), Keys.LOGIN_STATUS, false);
        this.currentAccount = currentAccount;

    }

    /**
     * 清空当前的登录的账号
     */
    public void clearCurrentAccount() {
        clearCurrentAccount(true);
    }

    /**
     * 清空当前的登录的账号
     *
     * @param isUpdateStatus 是否更新登录状态
     */
    public void clearCurrentAccount(boolean isUpdateStatus) {
        // 清空currentAccount，修改退出登录
        currentAccount = null;
        // Passing false clears the in-memory account but leaves the stored flag as it was.
        if (isUpdateStatus) {
            PreferenceTools.saveBoolean(SdkConfig.getInstance().getActivity(), Keys.LOGIN_STATUS, true);
        }
    }


    public void setInitConfig(InitConfig initConfig) {
        this.initConfig = initConfig;
    }

    public InitConfig getInitConfig() {
        return initConfig;
    }

    public Account getTempAccount() {
        return tempAccount;
    }

    /**
     * 更新tmp账号为current账号，清空tmp
     */
    public void temp2Current() {
        // If no temp account was set, this makes currentAccount null without touching the stored
        // login flag, unlike clearCurrentAccount.
        currentAccount = tempAccount;
        tempAccount = null;
    }

    public void setTempAccount(Account tempAccount) {
        this.tempAccount = tempAccount;
    }

    public String getFontsPath() {
        return fontsPath;
    }

    public void setFontsPath(String fontsPath) {
        this.fontsPath = fontsPath;
    }

    public String getEnv() {
        return env;
    }

    public void setEnv(String env) {
        this.env = env;

        // Called after the field is updated, so anything it reads through getEnv sees the new
        // value.
        MDKOverSeaDomain.INSTANCE.setEnv();
    }

    public Map<String, Map<String, String>> getGameResource() {
        return gameResource;
    }


    /**
     * Never returns null. For an unknown owner it returns a new empty map each call, so
     * anything put into that map is lost.
     */
    public Map<String, String> getCurrentGameResource(String owner) {
        Map<String, String> resMap = gameResource.get(owner);
        if (resMap != null) {
            return resMap;
        }
        return new HashMap<>();
    }

    public void setGameResource(Map<String, Map<String, String>> gameResource) {
        // Passing null makes later getCurrentGameResource calls throw NullPointerException.
        this.gameResource = gameResource;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getDataPath() {
        return dataPath;
    }

    public void setDataPath(String dataPath) {
        this.dataPath = dataPath;
    }
}
