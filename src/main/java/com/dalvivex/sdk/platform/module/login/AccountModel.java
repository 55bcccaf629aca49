/*
 * Builds the two HTTP calls for password login. check sends action_type, api_name and username
 * through completeNotSign to the game base URL. login encrypts the password, posts a JSON body
 * that includes game_key, and passes the risk-check id and any captcha values in a verify string.
 */
package com.dalvivex.sdk.platform.module.login;

import android.text.TextUtils;

import com.torvinor.lib.third.okhttp3.MediaType;
import com.torvinor.lib.third.okhttp3.RequestBody;
import com.torvinor.lib.third.rx.Observable;
import com.landaRen.support.http.HttpUtils;
import com.landaRen.support.utils.GsonUtils;
import com.landaRen.support.utils.RSAUtils;
import com.dalvivex.sdk.platform.common.http.ApiContract;
import com.dalvivex.sdk.platform.common.http.ApiServer;
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils;
import com.dalvivex.sdk.platform.config.GameConfig;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain;
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity;
import com.dalvivex.sdk.platform.entity.RiskyCheckEntity;

import java.util.HashMap;
import java.util.Map;

public class AccountModel extends FlexibleLoginModel implements ApiContract.AccountLogin, ApiContract.RiskyCheck {

    @Override
    public Observable<PhoneLoginEntity> login(String userName, String password, String id, String challenge, String seccode, String validate) {
        // The password is RSA-encrypted with the SDK's public key before sending; "is_crypto"
        // marks it for the server.
        password = RSAUtils.encryptByPublicKey(password, SdkConfig.PUBLIC_KEY);
        Map<String, Object> map = new HashMap<>();
        map.put("account", userName);
        map.put("password", password);
        map.put("is_crypto", true);
        String verify;
        // The short form is used only when all three captcha values are empty. For example, id
        // "abc" gives "id=abc;", and with captcha values it gives "id=abc;c=x;s=y;v=z". If any one
        // value is set, the full form is used with the others empty.
        if (TextUtils.isEmpty(challenge) && TextUtils.isEmpty(seccode) && TextUtils.isEmpty(validate)) {
            verify = String.format("id=%s;", id);
        } else {
            verify = String.format("id=%s;c=%s;s=%s;v=%s", id, challenge, seccode, validate);
        }
        return HttpUtils.compose(HttpUtils.create(ApiServer.class, MDKOverSeaDomain.INSTANCE.getBaseSdkLogin()).login(SdkConfig.getInstance().getLang(), verify, getLoginBody(map)));
    }

    @Override
    public Observable<RiskyCheckEntity> check(String actionType, String apiName, String email, String mobile, String userName) {

        Map<String, Object> map = new HashMap<>();
        map.put("action_type", actionType);
        map.put("api_name", apiName);
        map.put("username", userName);
        return HttpUtils.compose(HttpUtils.create(ApiServer.class, MDKOverSeaDomain.INSTANCE.getBaseSdkGame()).check(SdkConfig.getInstance().getLang(), HttpCompleteUtils.Companion.completeNotSign(map)));
    }

    /**
     * Adds game_key to the caller's map in place, and only when a game config exists. The map is
     * then sent as a UTF-8 JSON body.
     */
    private RequestBody getLoginBody(Map<String, Object> params) {
        GameConfig gameConfig = SdkConfig.getInstance().getGameConfig();
        if (gameConfig != null) {
            params.put("game_key", gameConfig.getGameKey());
        }
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toString(params));
    }
}
