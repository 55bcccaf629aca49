/*
 * Holds seven text values that are set once by the constructor and read back through getters, with
 * no setters, so an instance does not change after it is built; it implements Serializable so
 * instances can go through Java serialization.
 */
package com.torvinor.module.platform.zxing.bean;

import java.io.Serializable;

public class UINoticeWords implements Serializable {
    /**
     * Changing this number makes previously serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String goSetting;
    private String scanNotice;
    private String settingNotice;
    private String cancel;
    private String permissionRequestNotice;
    private String settingTips;


    /**
     * The fourth argument is settingTips and the fifth is settingNotice, unlike the field order,
     * so callers must follow this parameter order; nulls are stored unchecked and returned as is.
     */
    public UINoticeWords(String title, String goSetting, String scanNotice, String settingTips, String settingNotice, String cancel, String permissionRequestNotice) {
        this.title = title;
        this.goSetting = goSetting;
        this.scanNotice = scanNotice;
        this.settingTips = settingTips;
        this.settingNotice = settingNotice;
        this.cancel = cancel;
        this.permissionRequestNotice = permissionRequestNotice;
    }

    public String getTitle() {
        return title;
    }

    public String getGoSetting() {
        return goSetting;
    }

    public String getScanNotice() {
        return scanNotice;
    }

    public String getSettingNotice() {
        return settingNotice;
    }

    public String getCancel() {
        return cancel;
    }

    public String getPermissionRequestNotice() {
        return permissionRequestNotice;
    }

    public String getSettingTips() {
        return settingTips;
    }
}
