package com.dalvivex.sdk.platform.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Maps a login response through Gson: the nested account as a LoginEntity, plus two flags for
 * whether a reactivation step or a device grant step is required.
 */
public class PhoneLoginEntity {

    /**
     * account : {已登录account内容}
     * reactivate_required : true
     * device_grant_required : true
     */

    @Expose
    @SerializedName("account")
    private LoginEntity account;
    /**
     * A key missing from the JSON leaves its flag at the boolean default, false, so that step is
     * then treated as not required.
     */
    @Expose
    @SerializedName("reactivate_required")
    private boolean reactivateRequired;
    @Expose
    @SerializedName("device_grant_required")
    private boolean deviceGrantRequired;

    public  LoginEntity getAccount() {
        return account;
    }

    public boolean isReactivateRequired() {
        return reactivateRequired;
    }

    public boolean isDeviceGrantRequired() {
        return deviceGrantRequired;
    }
}
