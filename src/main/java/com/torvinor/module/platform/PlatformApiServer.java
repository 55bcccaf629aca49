/*
 * Groups the data holders for platform requests and responses as classes nested in one interface,
 * so each is implicitly public and static and is reached as PlatformApiServer.X. Most are plain
 * Gson-style beans whose @SerializedName keys tie Java fields to snake_case JSON keys, while
 * unannotated fields use the field name itself as the key. InitEntity converts itself into
 * InitData, turning the log level text into a number. LoginVerifyEntity converts into UserData, or
 * into a flat parameter map that mixes its own fields with device, channel and app ids from
 * InfoModuleHandler and with any extra JSON it is given.
 */
package com.torvinor.module.platform;

import android.text.TextUtils;

import com.torvinor.framework.module.info.InfoModuleHandler;
import com.torvinor.module.platform.data.InitData;
import com.torvinor.module.platform.data.UserData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface PlatformApiServer {
    /**
     * Holds one stop flag behind a getter with no setter, so it stays false unless filled in
     * reflectively, for example by a JSON deserializer.
     */
    class AntiIndulgenceEntity {
        private boolean stop;

        public boolean isStop() {
            return stop;
        }
    }

    /**
     * One price option; price and symbol stay Strings, so no number parsing, rounding or
     * formatting happens in this class.
     */
    class PriceTierEntity {
        private int enable;
        private String country;
        private String currency;
        private String price;
        private String symbol;

        public int getEnable() {
            return enable;
        }

        public void setEnable(int enable) {
            this.enable = enable;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getSymbol() {
            return symbol;
        }

        public void setSymbol(String symbol) {
            this.symbol = symbol;
        }
    }

    /**
     * Pairs a tier id with its list of price options; the accessor names gettPrice and settPrice
     * keep the field's lower-case t.
     */
    class PriceTierTEntity {
        @SerializedName("t_price")
        @Expose
        private List<PriceTierEntity> tPrice;
        @SerializedName("tier_id")
        @Expose
        private String tierId;

        public String getTierId() {
            return tierId;
        }

        public void setTierId(String tierId) {
            this.tierId = tierId;
        }

        public List<PriceTierEntity> gettPrice() {
            return tPrice;
        }

        public void settPrice(List<PriceTierEntity> t) {
            this.tPrice = t;
        }
    }

    /**
     * All three flags are primitive booleans with no initializer, so each reads false when its
     * is_* key is missing from the JSON.
     */
    class BeforeVerifyEntity {
        @SerializedName("is_heartbeat_required")
        @Expose
        private boolean heartbeat;

        @SerializedName("is_realname_required")
        @Expose
        private boolean realname;

        @SerializedName("is_guardian_required")
        @Expose
        private boolean guardian;

        public boolean isHeartbeat() {
            return heartbeat;
        }

        public boolean isRealname() {
            return realname;
        }

        public boolean isGuardian() {
            return guardian;
        }

    }

    class PriceTierListEntity {
        @SerializedName("suggest_currency")
        @Expose
        private String suggestCurrency;
        private List<PriceTierTEntity> tiers;

        public String getSuggestCurrency() {
            return suggestCurrency;
        }

        public void setSuggestCurrency(String suggestCurrency) {
            this.suggestCurrency = suggestCurrency;
        }

        public List<PriceTierTEntity> getTiers() {
            return tiers;
        }

        public void setTiers(List<PriceTierTEntity> tiers) {
            this.tiers = tiers;
        }
    }

    /**
     * Read-only order result: there are no setters, so every value here comes from deserialization
     * and stays null otherwise.
     */
    class CreateOrderEntity {


        @SerializedName("order_no")
        @Expose
        private String orderNo;
        private String currency;
        private String amount;
        @SerializedName("foreign_serial")
        @Expose
        private String foreignSerial;
        @SerializedName("encode_order")
        private String encodeOrder;
        private String account;

        public String getOrderNo() {
            return orderNo;
        }

        public String getCurrency() {
            return currency;
        }

        public String getAmount() {
            return amount;
        }

        public String getForeignSerial() {
            return foreignSerial;
        }


        public String getEncodeOrder() {
            return encodeOrder;
        }

        public String getAccount() {
            return account;
        }

    }

    /**
     * The field initializers are the values kept when a key is absent, as long as the instance is
     * created through its constructor: announceUrl is empty, pushAliasType is 1, disableYSDKGuard
     * is true and enableAnnouncePicPopup is false.
     */
    class InitEntity {

        @SerializedName("announce_url")
        @Expose
        private String announceUrl = "";

        @SerializedName("qr_enabled")
        @Expose
        private boolean qrEnabled;

        @SerializedName("log_level")
        @Expose
        private String analysisLogLevel;

        @SerializedName("push_alias_type")
        @Expose
        private int pushAliasType = 1;

        @SerializedName("disable_ysdk_guard")
        @Expose
        private boolean disableYSDKGuard = true;

        @SerializedName("enable_announce_pic_popup")
        @Expose
        private boolean enableAnnouncePicPopup = false;

        public boolean isProtocol() {
            return protocol;
        }

        public boolean isQrEnabled() {
            return qrEnabled;
        }

        public String getAnnounceUrl() {
            return announceUrl;
        }

        private boolean protocol;

        public String getAnalysisLogLevel() {
            return analysisLogLevel;
        }

        public int getPushAliasType() {
            return pushAliasType;
        }

        public boolean isEnableAnnouncePicPopup() {
            return enableAnnouncePicPopup;
        }

        /**
         * Copies protocol, qrEnabled and disableYSDKGuard, and turns log_level into an analysis
         * type; announceUrl, pushAliasType and enableAnnouncePicPopup are not copied and can only
         * be read through their getters.
         */
        public InitData toInitData() {
            InitData data = new InitData();
            data.setProtocol(protocol);
            data.setQrEnabled(qrEnabled);
            // The match is exact and case-sensitive: "WARNING" gives 3 and "ERROR" gives 2, while
            // anything else, such as null, "warning" or "INFO", keeps 1; because the constant
            // comes first, a null level never throws.
            int loglevel = 1;
            if ("WARNING".equals(analysisLogLevel)) {
                loglevel = 3;
            } else if ("ERROR".equals(analysisLogLevel)) {
                loglevel = 2;
            }


            data.setDisableYSDKGuard(disableYSDKGuard);
            data.setAnalysisType(loglevel);
            return data;
        }
    }

    /**
     * Wraps an int version that is fixed in the constructor and has no setter.
     */
    class VersionEntity {
        private int version;

        public VersionEntity(int version) {
            this.version = version;
        }

        public int getVersion() {
            return version;
        }
    }

    /**
     * The fields are package-private, so code in this package can set them directly as well as
     * through the setters; data holds a raw JSON object string that toMap merges in.
     */
    class LoginVerifyEntity {
        @SerializedName("combo_id")
        @Expose
        long comboId;
        @SerializedName("combo_token")
        @Expose
        String comboToken;
        @SerializedName("open_id")
        @Expose
        String openId;
        @SerializedName("account_type")
        @Expose
        int accountType;
        boolean heartbeat = false;
        String data;

        /**
         * Same as passing no extra parameters, so only the base keys and the keys from data are
         * produced.
         */
        public Map<String, Object> toMap() {
            return toMap(null);
        }

        /**
         * Builds the map in three layers, and a later put overwrites an earlier key: the entity
         * fields and InfoModuleHandler ids come first, then the keys from data, then the keys from
         * extendedParams. For example, data {"combo_id":7} replaces the entity's combo_id, and
         * extendedParams {"combo_id":9} then replaces that with 9.
         */
        public Map<String, Object> toMap(String extendedParams) {
            Map<String, Object> params = new HashMap<>();
            try {
                params.put("combo_id", this.comboId);
                params.put("open_id", this.openId);
                params.put("combo_token", this.comboToken);
                params.put("device_id", InfoModuleHandler.Companion.getInstance().getDeviceId());
                params.put("channel_id", InfoModuleHandler.Companion.getInstance().getChannelId());
                params.put("app_id", InfoModuleHandler.Companion.getInstance().getAppId());
                params.put("account_type", this.accountType);

                // A null or empty data is skipped. Text that is not valid JSON throws into the
                // outer catch, which logs the trace and returns only the seven base keys, skipping
                // extendedParams as well.
                if (!TextUtils.isEmpty(this.data)) {
                    JSONObject json = new JSONObject(this.data);
                    Iterator<String> iterator = json.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        params.put(key, json.get(key));
                    }
                }
                if (!TextUtils.isEmpty(extendedParams)) {
                    // This inner catch handles a bad extendedParams on its own, so the base keys
                    // and data keys are still returned.
                    try {
                        JSONObject json = new JSONObject(extendedParams);
                        Iterator<String> iterator = json.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            params.put(key, json.get(key));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
            return params;
        }

        public void setComboId(long comboId) {
            this.comboId = comboId;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public String getOpenId() {
            return openId;
        }

        public long getComboId() {
            return comboId;
        }

        public String getComboToken() {
            return comboToken;
        }

        public String getData() {
            return data;
        }

        public boolean isHeartbeat() {
            return heartbeat;
        }

        public void setHeartbeat(boolean heartbeat) {
            this.heartbeat = heartbeat;
        }

        public int getAccountType() {
            return accountType;
        }

        public void setAccountType(int accountType) {
            this.accountType = accountType;
        }

        public void setComboToken(String comboToken) {
            this.comboToken = comboToken;
        }

        public void setData(String data) {
            this.data = data;
        }

        /**
         * Returns the same heartbeat flag as isHeartbeat.
         */
        public boolean needHeart() {
            return heartbeat;
        }

        /**
         * 转换为UserData
         */
        public UserData toUserData() {
            // Copies each field one to one: comboToken becomes the UserData token, and data is
            // passed on as the raw string without being parsed.
            UserData data = new UserData();
            data.setComboId(comboId);
            data.setOpenId(openId);
            data.setToken(comboToken);
            data.setData(this.data);
            data.setHeartBeat(heartbeat);
            data.setAccountType(accountType);
            return data;

        }
    }


}
