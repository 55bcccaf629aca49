/*
 * Holds the per-game settings the host game supplies: keys, region and role, language,
 * environment, font path, resource name and screen orientation. Almost every member is a plain
 * getter or setter. The exception is getDeviceId, which falls back to an id computed from the
 * Activity stored in SdkConfig when no id has been set.
 */
package com.dalvivex.sdk.platform.config;

import android.text.TextUtils;

import com.landaRen.support.utils.DeviceUtils;

public class GameConfig {
    // 设备号
    private String deviceId;
    private String gameKey;
    private String appKey;

    private String region;
    private String roleId;

    private String fontsPath;

    /**
     * Defaults to "1", while SdkConfig keeps its own separate env defaulting to "0". Setting one
     * does not change the other.
     */
    private String env = "1";
    private String gameResourceName;
    private String lang = "en";
    /**
     * Stays 0 until setOrientation is called.
     */
    private int mOrientation;

    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int mOrientation) {
        this.mOrientation = mOrientation;
    }

    public String getGameKey() {
        return gameKey;
    }

    public void setGameKey(String gameKey) {
        this.gameKey = gameKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    /**
     * Sets region and roleId in one call. Null arguments simply store null.
     */
    public void updateRoleInfo(String region, String roleId) {
        this.region = region;
        this.roleId = roleId;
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
    }

    public String getGameResourceName() {
        return gameResourceName;
    }

    public void setGameResourceName(String gameResourceName) {
        this.gameResourceName = gameResourceName;
    }

    public String getDeviceId() {
        // A set id is used only if it is non-empty, so null and "" both fall through. The fallback
        // needs SdkConfig.setActivity to have run first, or getActivity() returns null and the
        // call throws NullPointerException. The fallback is not stored, so it is recomputed on
        // every call.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        return DeviceUtils.getDeviceID(SdkConfig.getInstance().getActivity().getApplicationContext());
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
