/*
 * Gson fills these fields from the login reply, using the SerializedName keys, such as area_code
 * for areaCode. Keys missing from the reply leave fields null, and toAccount copies them as null.
 * @Expose matters only when Gson is built to exclude fields without it. Only uid, token and
 * country have getters; the other fields leave this class through toAccount.
 */
package com.dalvivex.sdk.platform.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The "account" object of a login reply.
 */
public class LoginEntity {
    @Expose
    @SerializedName("uid")
    private String uid;
    @Expose
    @SerializedName("token")
    private String token;
    @Expose
    @SerializedName("country")
    private String country;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("mobile")
    private String mobile;
    @Expose
    @SerializedName("area_code")
    private String areaCode;
    @Expose
    @SerializedName("reactivate_ticket")
    private String reactivateTicket;
    @Expose
    @SerializedName("device_grant_ticket")
    private String deviceGrantTicket;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Login type and login account are left to the caller; the login time is now.
     */
    public Account toAccount() {
        // Returns a new Account each call; the entity itself is not changed.
        Account account = new Account();
        account.setUid(uid);
        account.setToken(token);
        account.setCountry(country);
        account.setName(name);
        account.setEmail(email);
        account.setMobile(mobile);
        account.setAreaCode(areaCode);
        account.setReactivateTicket(reactivateTicket);
        account.setDeviceGrantTicket(deviceGrantTicket);
        // This is the device clock in milliseconds at the time of conversion, not a time taken
        // from the reply.
        account.setLoginTime(System.currentTimeMillis());
        return account;
    }
}
