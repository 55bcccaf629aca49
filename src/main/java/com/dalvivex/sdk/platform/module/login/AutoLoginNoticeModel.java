/*
 * Supplies the server token check behind auto-login. verifyToken puts the uid and token into a
 * parameter map and completes it without a signature. It then sends the map with the SDK language
 * to the autoLogin call of ApiServer on the base login domain, and HttpUtils.compose wraps the
 * resulting Observable for the presenter to subscribe to.
 */
package com.dalvivex.sdk.platform.module.login;

import com.torvinor.lib.third.rx.Observable;
import com.landaRen.support.http.HttpUtils;
import com.dalvivex.sdk.platform.common.http.ApiContract;
import com.dalvivex.sdk.platform.common.http.ApiServer;
import com.dalvivex.sdk.platform.common.utils.HttpCompleteUtils;
import com.dalvivex.sdk.platform.config.SdkConfig;
import com.dalvivex.sdk.platform.constants.MDKOverSeaDomain;
import com.dalvivex.sdk.platform.entity.PhoneLoginEntity;

import java.util.HashMap;
import java.util.Map;

public class AutoLoginNoticeModel
    extends FlexibleLoginModel implements ApiContract.AutoLogin {
    @Override
    public Observable<PhoneLoginEntity> verifyToken(String uid, String token) {
        Map<String, Object> params = new HashMap<>();
        params.put("uid", uid);
        params.put("token", token);
        return HttpUtils.compose(HttpUtils.create(ApiServer.class, MDKOverSeaDomain.INSTANCE.getBaseSdkLogin()).autoLogin(SdkConfig.getInstance().getLang(),
            HttpCompleteUtils.Companion.completeNotSign(params)));
    }
}
