/*
 * Represents a signed-in account in two forms: as a row in an annotation-mapped local table, and
 * as an object that Gson can read. It also supplies the names, icons and last-login wording that
 * an account list shows. The encrypt and decrypt methods pass the whole object to
 * ClassFieldAESUtils and return the same instance, so the stored form and the usable form are one
 * object in different states. The type field drives most display logic, and loginTime feeds the
 * relative-time notice. getColumn maps the table's column names to the TYPE_INT to TYPE_BOOLEAN
 * codes.
 */
package com.dalvivex.sdk.platform.entity;

import android.text.TextUtils;

import com.torvinor.support.base.annotations.AESFiled;
import com.torvinor.support.base.utils.ClassFieldAESUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.landaRen.support.db.annotation.Column;
import com.landaRen.support.db.annotation.Id;
import com.landaRen.support.db.annotation.Table;
import com.landaRen.support.db.annotation.Unique;
import com.landaRen.support.utils.GsonUtils;
import com.dalvivex.sdk.platform.common.db.rule.SecurityRule;
import com.dalvivex.sdk.platform.common.utils.OSTools;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.constants.Icon;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@Table(name = "mihoyoSdkAccount")
public class Account implements Serializable,SecurityRule<Account> {
    /**
     * Fixed so that instances written through Serializable stay readable; changing it makes
     * earlier serialized objects fail with InvalidClassException.
     */
    private static final long serialVersionUID = -2367285786215758432L;

    /**
     * Row key, also unique; clone copies it, so a clone points at the same row.
     */
    @Id
    @Unique
    private int id;
    @Column(column = "login_account")
    private String loginAccount;
    /**
     * Account kinds kept in type. TYPE_PHONE, TYPE_ACCOUNT and TYPE_GUEST are 1, 2 and 3, the same
     * values as TYPE_STRING, TYPE_LONG and TYPE_BOOLEAN below.
     */
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_ACCOUNT = 2;
    public static final int TYPE_GUEST = 3;
    /**
     * Column type codes for getColumn, counted from 0: INT 0, STRING 1, LONG 2, BOOLEAN 3.
     */
    @SuppressWarnings({"WeakerAccess"})
    public static final int TYPE_INT = 0;
    @SuppressWarnings({"WeakerAccess"})
    public static final int TYPE_STRING = TYPE_INT + 1;
    @SuppressWarnings({"WeakerAccess"})
    public static final int TYPE_LONG = TYPE_STRING + 1;
    @SuppressWarnings({"WeakerAccess"})
    public static final int TYPE_BOOLEAN = TYPE_LONG + 1;
    /**
     * TYPE_GOOGLE continues the chain at 4, so Google, Facebook and Twitter are 4, 5 and 6 and
     * never collide with the three account kinds above.
     */
    @SuppressWarnings({"WeakerAccess"})
    public static final int TYPE_GOOGLE = TYPE_BOOLEAN + 1;
    public static final int TYPE_FACEBOOK = TYPE_GOOGLE + 1;
    public static final int TYPE_TWITTER = TYPE_FACEBOOK + 1;
    /**
     * Holds one of the account-kind constants. getIcon, getTipsAccount, getAccountNameNew and
     * isThirdPartyAccount branch on it, and any other value falls to their final default.
     */
    private int type;
    @AESFiled
    private String uid = "";
    @AESFiled
    private String name;
    @AESFiled
    private String email;
    @AESFiled
    private String mobile;
    /**
     * Kept as text under is_email_verify, and getColumn lists that column as TYPE_STRING.
     */
    @Column(column = "is_email_verify")
    private String emailVerify;
    @AESFiled
    @Column(column = "real_name")
    private String realName;
    @AESFiled
    @Column(column = "identity_card")
    private String identityCard;
    @AESFiled
    private String token;
    @Column(column = "login_time")
    private long loginTime;
    @AESFiled
    @Column(column = "google_name")
    private String googleName;
    @AESFiled
    @Column(column = "facebook_name")
    private String facebookName;
    @AESFiled
    @Column(column = "twitter_name")
    private String twitterName;
    @AESFiled
    @Column(column = "thirdParty_token")
    private String thirdPartyToken;
    /**
     * A flag separate from the realName string. Both have a setRealName overload, and Java picks
     * between them by the argument's type.
     */
    @Column(column = "is_real_name")
    private boolean isRealName;
    @AESFiled
    private String country;
    /**
     * Read and written by Gson under the JSON key area_code.
     */
    @Expose
    @SerializedName("area_code")
    private String areaCode;
    @AESFiled
    @Column(column = "reactivate_ticket")
    private String reactivateTicket;
    @AESFiled
    @Column(column = "device_grant_ticket")
    private String deviceGrantTicket;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private static final String NEW_ACCOUNT_KEY = "is_new_account";

    /**
     * Serializes uid and token as a two-key JSON object through GsonUtils; the keys sit in a
     * HashMap, so their order in the output is not fixed.
     */
    public String getJsonUid() {
        Map<String, String> map = new HashMap<>();
        map.put("uid", uid);
        map.put("token", token);
        return GsonUtils.toString(map);
    }

    public Account() {
        super();
    }

    public String getGoogleName() {
        return googleName;
    }

    public void setGoogleName(String googleName) {
        this.googleName = googleName;
    }

    public String getFacebookName() {
        return facebookName;
    }

    public void setFacebookName(String facebookName) {
        this.facebookName = facebookName;
    }

    public String getTwitterName() {
        return twitterName;
    }

    public void setTwitterName(String twitterName) {
        this.twitterName = twitterName;
    }

    public String getThirdPartyToken() {
        return thirdPartyToken;
    }

    public void setThirdPartyToken(String thirdPartyToken) {
        this.thirdPartyToken = thirdPartyToken;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmailVerify() {
        return emailVerify;
    }

    public void setEmailVerify(String emailVerify) {
        this.emailVerify = emailVerify;
    }

    public String getRealName() {
        return realName;
    }

    /**
     * The String overload sets the realName text, while the boolean overload sets the isRealName
     * flag instead.
     */
    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isRealName() {
        return isRealName;
    }

    /**
     * The boolean overload writes isRealName and leaves the realName string untouched.
     */
    public void setRealName(boolean realName) {
        this.isRealName = realName;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getReactivateTicket() {
        return reactivateTicket;
    }

    public void setReactivateTicket(String reactivateTicket) {
        this.reactivateTicket = reactivateTicket;
    }

    public String getDeviceGrantTicket() {
        return deviceGrantTicket;
    }

    public void setDeviceGrantTicket(String deviceGrantTicket) {
        this.deviceGrantTicket = deviceGrantTicket;
    }

    /**
     * Builds a new map on each call, so a caller may change it freely. Keys are column names; for
     * example, login_time maps to TYPE_LONG (2) and id to TYPE_INT (0).
     */
    public static Map<String, Integer> getColumn(){
        Map<String, Integer> column = new HashMap<>();
        column.put("id", TYPE_INT);
        column.put("login_account", TYPE_STRING);
        column.put("type", TYPE_INT);
        column.put("uid", TYPE_STRING);
        column.put("name", TYPE_STRING);
        column.put("email", TYPE_STRING);
        column.put("mobile", TYPE_STRING);
        column.put("is_email_verify", TYPE_STRING);
        column.put("real_name", TYPE_STRING);
        column.put("identity_card", TYPE_STRING);
        column.put("token", TYPE_STRING);
        column.put("login_time", TYPE_LONG);
        column.put("ext", TYPE_STRING);
        column.put("country", TYPE_STRING);
        column.put("area_code", TYPE_STRING);
        column.put("reactivate_ticket", TYPE_STRING);
        column.put("device_grant_ticket", TYPE_STRING);
        return column;
    }

    @Override
    public Account encrypt() throws Exception {
        // Passes the SDK activity as context together with this object, then returns the same
        // instance. The change therefore happens in place, and any exception from the utility
        // reaches the caller.
        ClassFieldAESUtils.encrypt(SdkConfig.getInstance().getActivity(), this);
        return this;
    }

    @Override
    public Account decrypt() throws Exception {
        // Mirror of encrypt: it works on this instance in place and returns it for chaining.
        ClassFieldAESUtils.decrypt(SdkConfig.getInstance().getActivity(), this);
        return this;
    }

    /**
     * Prefers email, then mobile, and returns an empty string rather than null when both are null
     * or empty, since TextUtils.isEmpty treats null and empty alike.
     */
    public String getAccountName() {
        if (!TextUtils.isEmpty(email)) {
            return email;
        } else if (!TextUtils.isEmpty(mobile)) {
            return mobile;
        } else {
            return "";
        }
    }

    /**
     * A guest is named by uid and every other type by loginAccount, which may be null.
     */
    public String getAccountNameNew() {
        if (type == TYPE_GUEST) {
            return uid;
        } else {
            return loginAccount;
        }
    }

    /**
     * Turns type into an icon path through Icon.getIconPath. The phone icon is also the fallback
     * for unknown types and for TYPE_ACCOUNT with neither name nor email.
     */
    public String getIcon() {
        if (type == TYPE_PHONE) {
            return Icon.getIconPath("sdk/image/mdkos/normal/select_phone.png");
        } else if (type == TYPE_ACCOUNT) {
            // Needs a non-null loginAccount for this type, because contains is called on it. The
            // order matters: an email-shaped login wins only with a stored email; otherwise a
            // non-empty name beats email.
            if (loginAccount.contains("@") && !TextUtils.isEmpty(email)) {
                return Icon.getIconPath("sdk/image/mdkos/normal/select_email.png");
            } else if (!TextUtils.isEmpty(name)) {
                return Icon.getIconPath("sdk/image/mdkos/normal/select_username.png");
            } else if (!TextUtils.isEmpty(email)) {
                return Icon.getIconPath("sdk/image/mdkos/normal/select_email.png");
            } else {
                return Icon.getIconPath("sdk/image/mdkos/normal/select_phone.png");
            }
        } else if (type == TYPE_GUEST) {
            return Icon.getIconPath("sdk/image/mdkos/normal/select_guest.png");
        } else if (type == TYPE_GOOGLE) {
            return Icon.getIconPath("sdk/image/mdkos/normal/select_google.png");
        } else if (type == TYPE_FACEBOOK) {
            return Icon.getIconPath("sdk/image/mdkos/normal/facebook.png");
        } else if (type == TYPE_TWITTER) {
            return Icon.getIconPath("sdk/image/mdkos/normal/Twitter.png");
        }
        return Icon.getIconPath("sdk/image/mdkos/normal/select_phone.png");
    }

    /**
     * Sorts the elapsed milliseconds into buckets. For example, 600000 gives minute 10 and the
     * minute text; 18000000 gives 5 hours; anything under 604800000 (7 days) gives whole days;
     * longer gaps go to the month comparison.
     */
    public String getLoginNotice() {
        long now = System.currentTimeMillis();
        long time = now - loginTime;
        String notice;
        // A loginTime later than now makes time zero or negative, which also shows the just-now
        // text.
        if (time <= 0) {
            notice = OSTools.getString("last_login_just_now");
        } else if (time < 3600000L) {
            int minute = (int) (time / 60000L);
            // Gaps of under 5 minutes, i.e. up to 299999 ms, still count as just now.
            if (minute < 5) {
                notice = OSTools.getString("last_login_just_now");
            } else {
                // The count is passed as a String, so the resource pattern must use %s; a %d
                // pattern would throw IllegalFormatConversionException.
                notice = String.format(OSTools.getString("last_login_minute_number"), "" + minute);
            }
        } else if (time < 86400000L) {
            notice = String.format(OSTools.getString("last_login_hour_number"), "" + (time / 3600000L));
        } else if (time < 604800000L) {
            notice = String.format(OSTools.getString("last_login_day_number"), "" + (time / 86400000L));
        } else {
            // Older than a week: compare calendar months, half a year or more shows the generic notice
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
            Calendar c1 = Calendar.getInstance();
            Calendar c2 = Calendar.getInstance();
            try {
                // Formatting to yyyy-MM and parsing back drops the day and time, so only year and
                // month are compared.
                c1.setTime(sdf.parse(sdf.format(loginTime)));
                c2.setTime(sdf.parse(sdf.format(System.currentTimeMillis())));
                int result = c2.get(Calendar.YEAR) - c1.get(Calendar.YEAR);
                // Two or more calendar years apart always gives the half-year-or-more text without
                // looking at months.
                if (result > 1) {
                    // Called with no arguments, so the resource text comes back as written unless
                    // it holds format specifiers.
                    return String.format(OSTools.getString("last_login_month_number"));
                } else {
                    int month;
                    // One year apart counts months past December. For example, a login at MONTH 10
                    // and a current MONTH 2 give 2 + 12 - 10 = 4, which is under 6, so the MM-dd
                    // text follows.
                    if (result == 1) {
                        month = (c2.get(Calendar.MONTH) + 12) - c1.get(Calendar.MONTH);
                    } else {
                        month = (c2.get(Calendar.MONTH)) - c1.get(Calendar.MONTH);
                    }
                    if (month >= 6) {
                        return String.format(OSTools.getString("last_login_month_number"));
                    }
                }
            } catch (ParseException e) {
                // A parse failure is only logged and falls through to the MM-dd notice.
                e.printStackTrace();
            }
            // Reached for gaps from a week to under six calendar months; it shows the month and
            // day of loginTime in the device's default time zone.
            SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd");
            notice = String.format(OSTools.getString("last_login_time"),
                    sdf2.format(loginTime));
        }

        return notice;
    }


    public String getTipsAccount() {
        return getTipsAccount(false);
    }

    /**
     * isGuest changes only the guest wording: guest_account when true, guest_login_tips otherwise.
     * Phone accounts return mobile, which may be null.
     */
    public String getTipsAccount(boolean isGuest) {
        if (type == TYPE_PHONE) {
            return mobile;
        } else if (type == TYPE_GUEST) {
            if (isGuest) {
                return OSTools.getString("guest_account");
            } else {
                return OSTools.getString("guest_login_tips");
            }
        } else if (type == TYPE_ACCOUNT) {
            // Uses the same priority as getIcon's TYPE_ACCOUNT branch, but ends with loginAccount
            // itself instead of a phone icon.
            if (loginAccount.contains("@") && !TextUtils.isEmpty(email)) {
                return email;
            } else if (!TextUtils.isEmpty(name)) {
                return name;
            } else if (!TextUtils.isEmpty(email)) {
                return email;
            } else {
                return loginAccount;
            }
        } else if (type == TYPE_GOOGLE) {
            return getThirdPartyAccountName(googleName);
        } else if (type == TYPE_FACEBOOK) {
            return getThirdPartyAccountName(facebookName);
        } else if (type == TYPE_TWITTER) {
            return getThirdPartyAccountName(twitterName);
        }
        return loginAccount;
    }

    /**
     * Cuts names longer than 6 characters to 6 plus an ellipsis, so "abcdefgh" becomes
     * "abcdef...". Null, empty and short names come back unchanged.
     */
    private String getThirdPartyAccountName(String name) {
        if (!TextUtils.isEmpty(name) && name.length() > 6) {
            return name.substring(0, 6) + "...";
        }
        return name;
    }

    /**
     * Counts only Google, Facebook and Twitter; a guest is not included here, although
     * getThirdPartyTypeName does give guests a code.
     */
    public boolean isThirdPartyAccount() {
        return type == TYPE_GOOGLE || type == TYPE_FACEBOOK || type == TYPE_TWITTER;
    }

    /**
     * Copies in one direction, from this account to the argument, and writes only the isRealName
     * flag. A null argument throws NullPointerException.
     */
    public void setLocalData(Account localAccount) {
        localAccount.setRealName(isRealName);
    }

    @Override
    public Account clone() {
        Account clone = new Account();
        clone.setId(id);
        clone.setLoginAccount(loginAccount);
        clone.setType(type);
        clone.setUid(uid);
        clone.setName(name);
        clone.setEmail(email);
        clone.setMobile(mobile);
        clone.setEmailVerify(emailVerify);
        clone.setRealName(realName);
        clone.setIdentityCard(identityCard);
        clone.setToken(token);
        clone.setLoginTime(loginTime);
        clone.setGoogleName(googleName);
        clone.setFacebookName(facebookName);
        clone.setTwitterName(twitterName);
        clone.setThirdPartyToken(thirdPartyToken);
        clone.setRealName(isRealName);
        clone.setCountry(country);
        clone.setAreaCode(areaCode);
        clone.setReactivateTicket(reactivateTicket);
        clone.setDeviceGrantTicket(deviceGrantTicket);
        return clone;
    }

    /**
     * Returns a two-letter code for Google, Facebook, Twitter and guest. Phone, account and any
     * other value give null, which callers must handle.
     */
    public static String getThirdPartyTypeName(int type) {
        if (type == TYPE_GOOGLE) {
            return "gl";
        } else if (type == TYPE_FACEBOOK) {
            return "fb";
        } else if (type == TYPE_TWITTER) {
            return "tw";
        } else if (type == TYPE_GUEST) {
            return "ts";
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        // Prints every field's current value in declaration order; strings are quoted and null
        // fields print as null.
        return "Account{" +
                "id=" + id +
                ", loginAccount='" + loginAccount + '\'' +
                ", type=" + type +
                ", uid='" + uid + '\'' +
                ", name='" + name + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", emailVerify='" + emailVerify + '\'' +
                ", realName='" + realName + '\'' +
                ", identityCard='" + identityCard + '\'' +
                ", token='" + token + '\'' +
                ", loginTime=" + loginTime +
                ", googleName='" + googleName + '\'' +
                ", facebookName='" + facebookName + '\'' +
                ", twitterName='" + twitterName + '\'' +
                ", thirdPartyToken='" + thirdPartyToken + '\'' +
                ", isRealName=" + isRealName +
                ", country='" + country + '\'' +
                ", areaCode='" + areaCode + '\'' +
                ", reactivateTicket='" + reactivateTicket + '\'' +
                ", deviceGrantTicket='" + deviceGrantTicket + '\'' +
                '}';
    }
}
