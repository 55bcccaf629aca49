/*
 * Static helpers for payment and role data. iapVerify posts a signed receipt-verification request
 * and sends the result to one of two callback styles. The GameData helpers fill in defaults when
 * server name, role name or level is missing. getActivity reads the current Activity from the
 * SDKConfig singleton.
 */
package com.torvinor.module.platform.pluginUtils;

import android.app.Activity;
import android.text.TextUtils;

import com.torvinor.framework.base.SDKConfig;
import com.torvinor.framework.module.info.InfoModuleHandler;
import com.torvinor.framework.utils.ComboLog;
import com.torvinor.module.platform.PlatformApiServer;
import com.torvinor.module.platform.data.GameData;
import com.torvinor.support.base.BaseInfo;
import com.torvinor.support.base.H;
import com.landaRen.support.http.OkhttpHelper;
import com.landaRen.support.http.SimpleCallback;
import com.landaRen.support.utils.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PluginUtils {

    public interface IapVerifyCallback{
        void onSuccess(String receipt);
        void onFailed(int code, String message);
    }

    public interface LoginCallback{
        void onSuccess(PlatformApiServer.LoginVerifyEntity entity);
        void onFailure(int code, String message);
    }

    public interface IapVerifyV2Callback{
        void onSuccess(IapVerifyEntity iapVerify);
        void onFailed(int code, String message);
    }

    public static Activity getActivity(){
        return SDKConfig.Companion.getInstance().getActivity();
    }

    public static void iapVerify(String receipt, String sign, IapVerifyCallback callback){
        iapVerify(receipt, sign, callback, null);

    }

    public static void iapVerify(String receipt, String sign, IapVerifyV2Callback callback){
        iapVerify(receipt, sign, null, callback);

    }

    /**
     * The v1 callback's onSuccess receives the original receipt string, and the v2 callback
     * receives the parsed IapVerifyEntity. When both callbacks are non-null, only callback is
     * used; when both are null, the outcome is dropped apart from the failure log.
     */
    public static void iapVerify(String receipt, String sign, IapVerifyCallback callback, IapVerifyV2Callback v2callback){
        Map map = new HashMap<>();
        map.put("receipt", receipt);
        map.put("app_id", InfoModuleHandler.Companion.getInstance().getAppId());
        map.put("client_type", BaseInfo.Companion.getInstance().getClientType());
        map.put("device", InfoModuleHandler.Companion.getInstance().getDeviceId());
        map.put("receipt_sign", sign);
        // The signature covers only the five entries put above, keyed with the app key; pay_plat
        // is added afterwards and so is outside the signed set, and reordering these puts would
        // change what is signed.
        map.put("sign", Tools.sign(map, InfoModuleHandler.Companion.getInstance().getAppKey()));
        map.put("pay_plat", "huawei");
        OkhttpHelper.post(H.INSTANCE.getBase() + "combo/cashier/cashier/verify", map, H.INSTANCE.getHeader(), new SimpleCallback<IapVerifyEntity>() {
            @Override
            public void onUiSuccess(IapVerifyEntity iapVerify) {
                if(callback != null){
                    callback.onSuccess(receipt);
                }else if(v2callback != null){
                    v2callback.onSuccess(iapVerify);
                }
            }

            @Override
            public void onUiFailure(int errorCode, String errorMsg) {
                // Logs the full receipt before the failure is passed on.
                ComboLog.e("iap verify receipt failed:" + receipt);
                if(callback != null){
                    callback.onFailed(errorCode, errorMsg);
                }else if(v2callback != null){
                    v2callback.onFailed(errorCode, errorMsg);
                }
            }

        }, false);

    }

    /**
     * A null or empty server name becomes "1_region".
     */
    public static String getServerName(GameData gamedata){
        String serverName = gamedata.getServerName();
        if(TextUtils.isEmpty(serverName)){
            serverName = "1_region";
        }
        return serverName;
    }

    public static String getRoleName(GameData gamedata){
        String name = gamedata.getRoleName();
        if(TextUtils.isEmpty(name)){
            // For example, an empty role name with server "s2" and role id 42 gives "s2_42"; with
            // no server name as well, it gives "1_region_42".
            name = getServerName(gamedata) + "_" + gamedata.getRoleId();
        }
        return name;
    }

    public static int  getRoleLevel(GameData gamedata){
        // Null or empty text, or text that does not parse such as "abc" or "3.5", gives 1, while
        // "12" gives 12.
        int level = 1;
        String lvl = gamedata.getRoleLevel();
        if(!TextUtils.isEmpty(lvl)){
            try {
                level = Integer.parseInt(lvl);
            }catch (Exception e){
                level = 1;
            }
        }
        return level;
    }

    /**
     * Response body of the verify call; txids is the only field mapped from it.
     */
    public class IapVerifyEntity{
        public List<String> txids;
    }



}
