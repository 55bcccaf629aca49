package com.torvinor.module.ua

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import com.torvinor.framework.base.ComboConst
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.ua.constants.UADomain
import com.torvinor.module.ua.entity.GetProtocolEntity
import com.torvinor.module.ua.entity.OperateAgreementEntity
import com.torvinor.module.ua.entity.ProtocolCacheEntity
import com.torvinor.module.ua.entity.ReqGetProtocolEntity
import com.torvinor.module.ua.entity.AgreementInfoEntity
import com.torvinor.module.ua.entity.AgreementInfosEntity
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.H
import com.torvinor.support.base.Tools
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.http.SimpleCallback
import com.landaRen.support.utils.DeviceUtils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaren.combo.interf.IUAModule
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

class UserAgreementHandler {

    companion object {
        /**
         * instance is a var, so callers can replace the shared handler that the holder creates.
         */
        @get:JvmName("instance")
        var instance: UserAgreementHandler = HandlerHolder.holder

        fun getInstance() = instance
    }

    private object HandlerHolder {
        val holder = UserAgreementHandler()
    }

    val version: String
        get() = "2.1.0"

    var showActivity: Activity? = null

    var currentEnv: String = ""
    var appid: String? = ""
    var biz: String? = ""
    var channelId: String? = ""
    var channelVersion: String? = ""
    var type: String? = ""
    var language: String? = ""
    var userId: String? = ""
    var token: String? = ""
    var protocal = true
    var isNewVerUserAgreement = false
    var gameResource: MutableMap<String, String> = mutableMapOf()


    private var currentProtocol: GetProtocolEntity.Protocol? = null

    var adAgreementVersion: Int = 0
    var adUserAgreementId: Int = 0
    fun setEnv(params: String?) {
        if (TextUtils.isEmpty(params)) {
            ComboLog.i("user agreement init fail | empty params")
            return
        }
        try {
            // parseInt runs first, so a non-numeric env throws before any field changes, and the
            // previous state stays.
            UADomain.setEnv(Integer.parseInt(params!!))
            currentEnv = params
            biz = InfoModuleHandler.instance.gameBiz
            type = InfoModuleHandler.instance.gameName
            appid = InfoModuleHandler.instance.appId.toString()
            // When clientType is 8, channel ID is always "3", whatever the info module reports.
            channelId = if (BaseInfo.instance.clientType == 8) {
                (3).toString()
            } else {
                InfoModuleHandler.instance.channelId.toString()
            }
            channelVersion = InfoModuleHandler.instance.channelVersion
            // User, token and ad-agreement values are reset so values from an earlier env or
            // account are not sent with the new one.
            userId = ""
            token = ""
            adUserAgreementId = 0
            adAgreementVersion = 0
            onParseGameResource()
        } catch (e: Exception) {
            ComboLog.i("setEnv error", e)
        }

    }

    fun init(env: Int, biz: String, appid: String?, language: String?, channelId: String?, type: String?, channelVersion: String?) {
        UADomain.setEnv(env, biz)
        currentEnv = env.toString()
        this.biz = biz
        this.type = type
        this.appid = appid
        this.language = language
        this.channelId =
            if (BaseInfo.instance.clientType == 8) {
                (3).toString()
            } else {
                channelId
            }
        this.channelVersion = channelVersion
        userId = ""
        token = ""
        adUserAgreementId = 0
        adAgreementVersion = 0
        // The cached language is used if present. Otherwise it falls back to "en" oversea and
        // "zh-cn" elsewhere.
        BaseInfo.instance.setLanguageByCache(
            language,
            if (H.isOversea()) "en" else "zh-cn"
        )

        onParseGameResource()
    }

    fun load(
        moduleName: String,
        funcName: String,
        params: String?
    ) {
        // clientType 8 never shows the dialog from this entry point and always reports code 1.
        if (BaseInfo.instance.clientType == 8) {
            CallbackManager.callFuncResult(
                moduleName, funcName, ComboConst.ModuleCallCode.UserAgreement.NOT_SHOW,
                "cloud game skip game called user agreement."
            )
            return
        }

        if (TextUtils.isEmpty(params)) {
            ComboLog.i("user agreement load fail | empty params")
            CallbackManager.callFuncResult(
                moduleName, funcName, ComboConst.ModuleCallCode.UserAgreement.NOT_SHOW,
                "user agreement load fail | empty params"
            )
            return
        }

        load(false, params!!, moduleName, funcName)
    }

    fun load(
        onLaunch: Boolean,
        params: String,
        moduleName: String,
        funcName: String,
        callback: IUAModule.IUACallback? = null
    ) {
        // Empty params keep the previous userId and token. A non-empty JSON object overwrites
        // both, with null if uid or token is absent. The same map is also sent as query parameters
        // for the agreement-info request.
        val map: MutableMap<String, String?> = if (params != "") {
            GsonUtils.toMaps<String>(params).also {
                userId = it["uid"]
                token = it["token"]
            }
        } else {
            mutableMapOf()
        }
        updateLocalKey(userId, onLaunch)

        val localMessage: ProtocolCacheEntity? = getLocalMessage(userId, onLaunch)
        // With no cache entry, needShow counts as 1, so the first load always shows. Only -1,
        // written by onAccept or by getProtocol finding no major bump, suppresses the dialog.
        val isShow: Boolean = (localMessage?.needShow ?: 1) != -1

        isNewVerUserAgreement =
            if (!onLaunch) {
                H.isOversea()
            } else {
                false
            }

        // The protocal switch and the oversea ad-agreement request only apply to non-launch loads.
        // Launch loads go straight to the cache-based decision.
        if (!onLaunch && (!protocal || H.isOversea())) {
            if (!protocal) {
                callback?.onSkip("not show user agreement | protocal closed")
                CallbackManager.callFuncResult(
                    moduleName, funcName, ComboConst.ModuleCallCode.UserAgreement.NOT_SHOW,
                    "not show user agreement | protocal closed"
                )
            } else {
                val headers = UADomain.header
                // The query sent is the parsed params plus biz_key.
                map["biz_key"] = biz

                OkhttpHelper.get(
                    OkhttpHelper.resetSpecialOkHttpClientTimeout(3),
                    UADomain.base + "mdk/agreement/api/getAgreementInfos",
                    map,
                    headers + ("Content-Type" to "application/json"),
                    object : SimpleCallback<AgreementInfosEntity>() {
                        override fun onUiSuccess(entity: AgreementInfosEntity?) {
                            val intent = Intent(
                                SDKConfig.instance.activity,
                                UserAgreementActivity::class.java
                            )
                            // Only the first info entity is forwarded to the activity. Its ID and
                            // version are kept for onAccept.
                            entity?.infoEntities?.let {
                                if (it.isNotEmpty()) {
                                    it[0]?.let {
                                        intent.putExtra("user_status_ad_agreement", it.userStatus)
                                        intent.putExtra("url_ad_agreement", it.contentUrl)
                                        intent.putExtra("title_ad_agreement", it.title)
                                        intent.putExtra("reason_show_ad_agreement", it.reason)
                                        adAgreementVersion = it.agreementVersion
                                        adUserAgreementId = it.agreementId
                                    }
                                }
                            }
                            if (entity?.infoEntities.isNullOrEmpty() || entity?.infoEntities?.get(0) == null) {
                                if (isShow) {
                                    showUserAgreement(
                                        intent,
                                        isShow,
                                        localMessage,
                                        onLaunch,
                                        funcName,
                                        moduleName
                                    )
                                } else {
                                    CallbackManager.callFuncResult(
                                        moduleName,
                                        funcName,
                                        ComboConst.ModuleCallCode.UserAgreement.NOT_SHOW,
                                        "not show user agreement | not updated"
                                    )
                                }
                            } else {
                                // A server reason of AGREEMENT_UPDATE or NEW_AGREEMENT forces the
                                // dialog even when the cache says it was accepted. Any other
                                // reason falls back to isShow.
                                if (entity?.infoEntities?.get(0)?.reason == "AGREEMENT_UPDATE") {
                                    // 显示广告协议
                                    showUserAgreement(intent, isShow, localMessage, onLaunch, funcName, moduleName)
                                } else if (entity?.infoEntities?.get(0)?.reason == "NEW_AGREEMENT") {
                                    // 显示广告协议
                                    showUserAgreement(intent, isShow, localMessage, onLaunch, funcName, moduleName)
                                } else {
                                    if (isShow) {
                                        showUserAgreement(
                                            intent,
                                            isShow,
                                            localMessage,
                                            onLaunch,
                                            funcName,
                                            moduleName
                                        )
                                    } else {
                                        CallbackManager.callFuncResult(
                                            moduleName,
                                            funcName,
                                            ComboConst.ModuleCallCode.UserAgreement.NOT_SHOW,
                                            "not show user agreement | not updated"
                                        )
                                    }
                                }
                            }
                        }

                        // On a network failure the cached decision still applies, but the intent
                        // carries no ad-agreement extras.
                        override fun onUiFailure(type: Int, msg: String?) {
                            if (isShow) {
                                showUserAgreement(
                                    null,
                                    isShow,
                                    localMessage,
                                    onLaunch,
                                    funcName,
                                    moduleName
                                )
                            } else {
                                CallbackManager.callFuncResult(
                                    moduleName,
                                    funcName,
                                    ComboConst.ModuleCallCode.UserAgreement.NOT_SHOW,
                                    "not show user agreement | not updated"
                                )
                            }
                        }
                    },
                    false
                )
            }
        } else {
            if (isShow) {
                showUserAgreement(
                    null,
                    isShow,
                    localMessage,
                    onLaunch,
                    funcName,
                    moduleName,
                    callback
                )
            } else {
                callback?.onSkip("not show user agreement | not updated")
                CallbackManager.callFuncResult(
                    moduleName, funcName, ComboConst.ModuleCallCode.UserAgreement.NOT_SHOW,
                    "not show user agreement | not updated"
                )
            }
        }

        // This is started without waiting for the agreement-info request above. Its result never
        // affects the dialog decision of this call.
        getProtocol(localMessage, isShow, onLaunch)

    }

    private fun showUserAgreement(
        presetIntent: Intent?,
        isShow: Boolean,
        cacheEntity: ProtocolCacheEntity?,
        onLaunch: Boolean,
        funcName: String,
        moduleName: String,
        callback: IUAModule.IUACallback? = null
    ) {
        val intent = presetIntent ?: Intent(SDKConfig.instance.activity, UserAgreementActivity::class.java)
        if (!TextUtils.isEmpty(type)) {
            intent.putExtra("type", type)
        }
        // update_major is only sent when a cache entry exists and the dialog is pending. is_first
        // marks a device or user with no stored entry.
        cacheEntity?.let { if (isShow) intent.putExtra("update_major", it.isUpdate) }
        intent.putExtra("is_on_launch", onLaunch)
        intent.putExtra("source_fuc_name", funcName)
        intent.putExtra("source_module_name", moduleName)
        intent.putExtra("is_first", cacheEntity == null)
        // CLEAR_TOP finishes activities above an existing UserAgreementActivity instead of
        // stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        SDKConfig.instance.activity.startActivity(intent)
        callback?.onShown()
        // Code 2 means the activity was started, not that the user answered. The answer is
        // reported later as 0 from onAccept or -1 from onRefuse. Code 1 is used for every skip or
        // error.
        CallbackManager.callFuncResult(
            moduleName, funcName, ComboConst.ModuleCallCode.UserAgreement.SHOW, "show user agreement"
        )
    }


    /**
     * params is not read. This always runs as a launch load, so the cache key uses the device ID.
     */
    fun showUserAgreement(
        fromModuleName: String,
        funcName: String,
        params: String?,
        callback: IUAModule.IUACallback? = null
    ) {
        load(
            true,
            "",
            fromModuleName,
            funcName, callback
        )
    }

    fun showUserAgreementWithParams(fromModuleName: String, funcName: String, params: String?, callback: IUAModule.IUACallback? = null) {
        try {
            // env and language are required; a missing one throws JSONException and is reported as
            // code 1. game_biz is optional and becomes an empty string when absent.
            val json = JSONObject(params)
            val env = json.getInt("env")
            val language = json.getString("language")
            val bizKey = json.optString("game_biz")

            val channelHandler = InfoModuleHandler.instance
            val infoData = channelHandler.getInfoDataByEnv(env, bizKey)
            // An empty language is rejected after parsing, so init is never called with it.
            if (TextUtils.isEmpty(language)) {
                CallbackManager.callFuncResult(
                    fromModuleName, funcName, ComboConst.ModuleCallCode.UserAgreement.NOT_SHOW,
                    "not show user agreement | parameter is error"
                )
                return
            }

            init(
                env,
                infoData.gameBiz,
                infoData.appId.toString(),
                language,
                InfoModuleHandler.instance.channelId.toString(),
                InfoModuleHandler.instance.gameName,
                InfoModuleHandler.instance.channelVersion
            )
            load(
                true,
                "",
                fromModuleName,
                funcName,
                callback
            )
        } catch (e: JSONException) {
            ComboLog.e("not show user agreement | parameter is error", e)
            CallbackManager.callFuncResult(
                fromModuleName, funcName, ComboConst.ModuleCallCode.UserAgreement.NOT_SHOW,
                "not show user agreement | parameter is error"
            )
        }

    }

    fun hide() {
        showActivity?.finish()
    }

    fun setProtocolOpen(isOpen: Boolean) {
        protocal = isOpen
    }

    private fun getProtocol(cacheEntity: ProtocolCacheEntity?, isShow: Boolean, onLaunch: Boolean, dealResult: Boolean = true) {
        // appid and language must both be set before this runs, or the non-null assertions throw.
        // init sets them both; setEnv never sets language.
        val reqEntity = ReqGetProtocolEntity(appid!!, language!!, channelId)
        if (!onLaunch) {
            reqEntity.major = cacheEntity?.major ?: 0
            reqEntity.minimum = cacheEntity?.minimum ?: 0
        } else {
            reqEntity.major = cacheEntity?.major ?: 0
            reqEntity.minimum = cacheEntity?.minimum ?: 0
        }
        OkhttpHelper.get(
            UADomain.base + "combo/granter/api/compareProtocolVersion",
            reqEntity.toMap(),
            UADomain.header,
            object : SimpleCallback<GetProtocolEntity>() {
                override fun onUiSuccess(entity: GetProtocolEntity?) {
                    if (entity == null) {
                        return
                    }
                    currentProtocol = entity.protocol
                    if (!dealResult) {
                        return
                    }
                    // This result only updates the cache for the next load. The current load has
                    // already decided whether to show from the cached needShow value. Example:
                    // cached major 3, server major 4 gives needShow 1 and isUpdate true. Server
                    // major 3 with only minimum changed gives needShow -1. The entry is read again
                    // here, so an answer given while the check ran is kept.
                    val cached = getLocalMessage(userId, onLaunch) ?: ProtocolCacheEntity()
                    if (entity.modified) {
                        // If the dialog is already pending, needShow is left as it is, so a
                        // refusal or an unanswered prompt is not cleared. Only the stored versions
                        // move forward.
                        if (!isShow) {
                            val update = entity.protocol.major - cached.major > 0
                            cached.needShow = if (update) 1 else -1
                            cached.isUpdate = update
                        }
                        cached.major = entity.protocol.major
                        cached.minimum = entity.protocol.minimum
                        saveLocalMessage(userId, onLaunch, cached)
                    }
                }

                override fun onUiFailure(type: Int, msg: String?) {
                }
            }
        )
    }

    fun onAccept(
        needRecordADState: Boolean,
        adState: Boolean,

        onLaunch: Boolean,
        moduleName: String,
        funcName: String

    ) {
        val entity: ProtocolCacheEntity = getLocalMessage(userId, onLaunch) ?: ProtocolCacheEntity()
        // Setting -1 suppresses later loads until getProtocol sees a higher major version and
        // resets it to 1.
        entity.needShow = -1
        saveLocalMessage(userId, onLaunch, entity)
        CallbackManager.callbackInvoke { it.onAccept() }
        // Callbacks are cleared after one invocation, so each registered callback hears only the
        // first accept or refuse.
        CallbackManager.clearCallback()
        CallbackManager.callFuncResult(
            moduleName, funcName, ComboConst.ModuleCallCode.UserAgreement.AGREE, "moduleName $moduleName, $funcName onAccept"
        )
        if (needRecordADState) {
            val reqEntity = OperateAgreementEntity()
            // The ID and version come from the last getAgreementInfos response. If none arrived
            // since init or setEnv reset them, 0 is sent for both.
            reqEntity.agreementId = adUserAgreementId
            reqEntity.agreementVersion = adAgreementVersion
            reqEntity.operation = if (adState) "ACCEPT" else "DENY"
            reqEntity.token = token
            reqEntity.uid = userId
            val headers = UADomain.header
            OkhttpHelper.post(
                UADomain.base + "mdk/agreement/api/operateAgreement",
                reqEntity.toMap(),
                headers + ("Content-Type" to "application/json"),
                object : SimpleCallback<Any>() {
                    override fun onUiSuccess(t: Any?) {
                        ComboLog.d("operateAgreement onUiSuccess")
                    }

                    override fun onUiFailure(type: Int, msg: String?) {
                        ComboLog.d("operateAgreement onFailure")
                    }
                },
                false
            )
        }
    }

    /**
     * The answer on the agreement screen (showActivity): "1" agree, "2" refuse. adUserStatus is the
     * ad agreement's choice, ACCEPTED or DENIED, and null when the screen showed none.
     */
    fun onClickAgreement(type: String, adUserStatus: String?) {
        val activity = showActivity as? UserAgreementActivity ?: return
        if (type == "1") {
            onAccept(
                adUserStatus != null, adUserStatus == AgreementInfoEntity.UserStatus.ACCEPTED,
                activity.onLaunch, activity.moduleName, activity.funcName
            )
        } else {
            onRefuse(activity.onLaunch, activity.moduleName, activity.funcName)
        }
    }

    /**
     * Stores the versions compareProtocolVersion gave last with the answer just saved, so the
     * next load compares against the version that was answered.
     */
    fun saveCurrent() {
        val onLaunch = (showActivity as? UserAgreementActivity)?.onLaunch ?: return
        val protocol = currentProtocol ?: return
        val entity = getLocalMessage(userId, onLaunch) ?: return
        entity.major = protocol.major
        entity.minimum = protocol.minimum
        saveLocalMessage(userId, onLaunch, entity)
    }

    fun onRefuse(onLaunch: Boolean, moduleName: String, funcName: String) {
        val entity: ProtocolCacheEntity = getLocalMessage(userId, onLaunch) ?: ProtocolCacheEntity()
        // Setting 1 makes the dialog show again on the next load for this key.
        entity.needShow = 1
        saveLocalMessage(userId, onLaunch, entity)
        CallbackManager.callbackInvoke { it.onRefuse() }
        CallbackManager.clearCallback()
        CallbackManager.callFuncResult(
            moduleName, funcName, ComboConst.ModuleCallCode.UserAgreement.REFUSE, "moduleName $moduleName, $funcName onRefuse"
        )
    }

    private fun onParseGameResource() {
        try {
            // If the config file cannot be read, the previous gameResource map is kept.
            gameResource =
                Tools.getConfigMapJson(SDKConfig.instance.activity, "config_ua.json").toMutableMap()
        } catch (e: IOException) {
        }
    }

    // Moves a cache entry stored under the old key (without env) to the env-specific key.
    private fun updateLocalKey(userId: String?, onLaunch: Boolean) {
        // The old key format has no env part. Example: env "2", language "en", uid "100" moves
        // "protocol_en_100" to "protocol_2_en_100". This must run before getLocalMessage, or an
        // entry migrated from the old format is read as missing.
        val oldKey = "protocol_${language}_${
            if (onLaunch) DeviceUtils.getDeviceID(SDKConfig.instance.activity)
            else userId
        }"

        val oldValue = PreferenceTools.getString(
            SDKConfig.instance.activity, "user_agreement", oldKey
        )
        if (!TextUtils.isEmpty(oldValue)) {
            PreferenceTools.saveString(
                SDKConfig.instance.activity,
                "user_agreement",
                "protocol_${currentEnv}_${language}_${
                    if (onLaunch) DeviceUtils.getDeviceID(SDKConfig.instance.activity)
                    else userId
                }",
                oldValue
            )
            PreferenceTools.remove(
                SDKConfig.instance.activity, "user_agreement", oldKey
            )
        }
    }

    private fun getLocalMessage(userId: String?, onLaunch: Boolean): ProtocolCacheEntity? {
        // Launch-time prompts are keyed by device ID, so they apply to everyone on the device.
        // Other prompts are keyed by the user ID taken from load params. saveLocalMessage and
        // updateLocalKey must build the same key.
        val value = PreferenceTools.getString(
            SDKConfig.instance.activity, "user_agreement",
            "protocol_${currentEnv}_${language}_${
                if (onLaunch) DeviceUtils.getDeviceID(SDKConfig.instance.activity)
                else userId
            }"
        )
        if (TextUtils.isEmpty(value)) {
            return null
        }
        return GsonUtils.toBean(value, ProtocolCacheEntity::class.java)
    }

    private fun saveLocalMessage(
        userId: String?, onLaunch: Boolean, entity: ProtocolCacheEntity?
    ) {
        if (entity == null) {
            return
        }
        val json: String = GsonUtils.toString(entity)
        PreferenceTools.saveString(
            SDKConfig.instance.activity,
            "user_agreement",
            "protocol_${currentEnv}_${language}_${
                if (onLaunch) DeviceUtils.getDeviceID(SDKConfig.instance.activity)
                else userId
            }",
            json
        )
    }
}
