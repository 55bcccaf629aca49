/*
 * Builds game event reports from JSON strings. setInfo merges supplied base fields into one shared
 * InfoEntity held by the singleton. reportEvent parses a GameReportEntity and combines it with
 * that stored info, device data from DeviceUtils and SDKConfig's activity, answers from the login
 * module, and version values into one ReportEntity. The ReportEntity is serialized with GsonUtils
 * and passed to PersistenceWorker.recordEvent, then ReportWorker.start is called so the event is
 * uploaded later. GameReportEntity.isNotEmpty reads the stored applicationId and applicationName,
 * so setInfo must supply them before any event is accepted.
 */
package com.torvinor.framework.module.report

import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.framework.utils.ComboLog
import com.torvinor.support.base.BaseInfo
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.landaRen.support.utils.DeviceUtils
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.StringUtils
import java.util.UUID

/**
 * Description: 模块统一处理接口

 */
class ReportHandler private constructor() {
    companion object {
        /**
         * The single shared handler that ReportModule routes to. It is declared var, so assigning
         * it replaces that instance, while ReportHandlerHolder.holder stays the same object.
         */
        var instance: ReportHandler = ReportHandlerHolder.holder
    }


    /**
     * Mutable and shared by every call. setInfo only overwrites fields and never clears them, so
     * stored values carry into every later reportEvent.
     */
    @Suppress("SpellCheckingInspection")
    val baseInfo = InfoEntity()

    /**
     * [functionName] : setInfo
     * [params] : InfoEntity.class
     * 设置基本信息
     */
    fun setInfo(params: String?) {
        // Fields missing from the JSON keep InfoEntity's defaults (-1 or an empty string), and
        // copy treats those as not provided.
        val info = GsonUtils.toBean(params, InfoEntity::class.java)
        // Merges rather than replaces. For example, a first call with applicationId 7 and a second
        // call with only uid "42" leave applicationId at 7 and set uid to "42".
        baseInfo.copy(info)
    }

    /**
     * [functionName] : reportEvent
     * [params] : GameReportEntity.class
     * 上报游戏内容
     */
    fun reportEvent(params: String?) {
        // Null or empty params are dropped silently, without the error log below.
        if (params.isNullOrEmpty().not()) {
            val reportEntity: GameReportEntity? = GsonUtils.toBean(params, GameReportEntity::class.java)
            // A null parse result and an entity that fails isNotEmpty both fall through to the
            // error branch.
            if (reportEntity?.isNotEmpty == true) {
                val reportEntityWrapper = ReportEntity()
                // Epoch seconds as a decimal string: 1700000000123 ms becomes "1700000000". The
                // same value is reused as logTime, so the two timestamps always match.
                val eventTime = (System.currentTimeMillis() / 1000).toString()
                reportEntityWrapper.eventTime = eventTime
                reportEntityWrapper.applicationId = baseInfo.applicationId
                reportEntityWrapper.applicationName = baseInfo.applicationName

                //完整id是 deviceId + "_" + UUID
                reportEntityWrapper.msgId = BaseInfo.instance.deviceId + "_" + UUID.randomUUID().toString()
                val uploadContent = UploadContent()
                //设备信息
                val deviceInfo = DeviceInfo()
                deviceInfo.ip = baseInfo.ip
                deviceInfo.deviceId = BaseInfo.instance.deviceId
                // Needs SDKConfig.instance.activity to be set, because both this line and the
                // package name below read from it.
                deviceInfo.deviceName = DeviceUtils.getUserName(SDKConfig.instance.activity)
                deviceInfo.deviceModel = DeviceUtils.getDeviceModel()
                deviceInfo.bundleId = SDKConfig.instance.activity.applicationInfo.packageName//包名
                deviceInfo.os = DeviceUtils.getSystemVersion()
                deviceInfo.registerCps = baseInfo.registerCps
                deviceInfo.currentCps = baseInfo.currentCps
                uploadContent.deviceInfo = deviceInfo

                //用户信息
                val userInfo = UserInfo()
                userInfo.uid = baseInfo.uid
                userInfo.level = reportEntity.level
                // Synchronous calls into the login module, each passing "" as params. Their return
                // values are stored exactly as given.
                val accountType = FrameworkHandler.instance.moduleCallReturn("login", "get_account_type", "")
                userInfo.accountType = accountType
                val openId = FrameworkHandler.instance.moduleCallReturn("login", "get_open_id", "")
                userInfo.openId = openId
                userInfo.tag = baseInfo.tag
                uploadContent.userInfo = userInfo

                //版本信息
                val versionInfo = VersionInfo()
                versionInfo.clientVersion = baseInfo.clientVersion //客户端版本
                versionInfo.sdkEnv = BaseInfo.instance.env//运营环境
                versionInfo.sdkVersion = InfoModuleHandler.instance.channelVersion
                // ReportModule.getModuleVersion returns the fixed "1.0.0".
                versionInfo.logVersion = ReportModule.getModuleVersion()
                uploadContent.versionInfo = versionInfo

                //log 信息
                val logInfo = LogInfo()
                logInfo.region = baseInfo.region
                logInfo.actionId = reportEntity.eventId
                logInfo.actionName = reportEntity.eventName
                // cBody is a String, so Gson writes its JSON into the upload as quoted text, not
                // as a nested object.
                logInfo.cBody = reportEntity.cBody
                logInfo.logTime = eventTime
                uploadContent.logInfo = logInfo

                reportEntityWrapper.uploadContent = uploadContent
                val reportString = GsonUtils.toString(reportEntityWrapper)

                // Order matters here. The event is stored before the worker is scheduled, so the
                // next upload batch can include it. start does nothing if an upload is already
                // pending.
                PersistenceWorker.recordEvent(reportString)
                ReportWorker.start()
            } else {
                ComboLog.e("report action error ,the params is empty")
            }
        }
    }


    /**
     * Gson mapping for setInfo. The values -1 and empty string mean "unset", and copy skips them.
     */
    @Suppress("SpellCheckingInspection")
    class InfoEntity {
        /**
         * 申请一个 applicationId
         * 在使用 SDK日志上报前需要申请 应用 ID
         */
        @SerializedName("applicationId") @Expose
        var applicationId: Int = -1

        /**
         * 开发者自拟的一个应用名称
         * 使用时请与 applicationId 进行一对一映射
         */
        @SerializedName("applicationName") @Expose
        var applicationName: String = ""

        @SerializedName("ip") @Expose
        var ip: String = ""

        /**
         * 游戏版本号
         * V1.2.2 比如这样
         */
        @SerializedName("client_version") @Expose
        var clientVersion = ""

        @SerializedName("region") @Expose
        var region = ""

        @SerializedName("uid") @Expose
        var uid = ""

        /**
         * 注册cps
         */
        @SerializedName("register_cps") @Expose
        var registerCps = ""

        /**
         * 当前cps
         */
        @SerializedName("current_cps") @Expose
        var currentCps = ""


        /**
         * 用户类型标签
         */
        @SerializedName("tag") @Expose
        var tag = ""

        /**
         * Copies each field of info that holds a real value onto this object. A null info changes
         * nothing, because every check and every let goes through info?.
         */
        fun copy(info: InfoEntity?) {
            // An incoming applicationId of -1 is skipped, so setInfo can never reset the stored id
            // back to -1.
            if (info?.applicationId != -1) {
                info?.applicationId?.let {
                    this.applicationId = it
                }
            }

            // Empty strings are skipped the same way, so a field can't be cleared back to "" once
            // set. Gson can still leave a String null when the JSON holds an explicit null, and
            // the ?. and let checks guard against that.
            if (info?.applicationName?.isEmpty() == false) {
                info.applicationName?.let {
                    this.applicationName = it
                }
            }

            if (info?.ip?.isEmpty() == false) {
                info.ip?.let {
                    this.ip = it
                }
            }

            if (info?.clientVersion?.isEmpty() == false) {
                info.clientVersion?.let {
                    this.clientVersion = it
                }
            }

            if (info?.region?.isEmpty() == false) {
                info.region?.let {
                    this.region = it
                }
            }

            if (info?.uid?.isEmpty() == false) {
                info.uid?.let {
                    this.uid = it
                }
            }

            if (info?.registerCps?.isEmpty() == false) {
                info.registerCps?.let {
                    this.registerCps = it
                }
            }

            if (info?.currentCps?.isEmpty() == false) {
                info.currentCps?.let {
                    this.currentCps = it
                }
            }

            if (info?.tag?.isEmpty() == false) {
                info.tag?.let {
                    this.tag = it
                }
            }
        }
    }


    /**
     * Parsed from reportEvent's params. eventId, eventName, cBody and level are copied into the
     * upload.
     */
    class GameReportEntity {
        /**
         * eventId 是 整形
         */
        @SerializedName("event_id") @Expose
        var eventId: Int = -1
        @SerializedName("event_name") @Expose
        var eventName: String = ""

        /**
         * 日志对应的业务数据， json格式的 string
         */
        @SerializedName("c_body") @Expose
        var cBody: String = ""

        @SerializedName("level") @Expose
        var level: String = ""

        /**
         * True only when event_id was given and setInfo has already stored an applicationId. The
         * name check passes eventName and the stored applicationName together to
         * StringUtils.isEmpty.
         */
        val isNotEmpty: Boolean
            get() = eventId != -1 && instance.baseInfo.applicationId != -1 && !StringUtils.isEmpty(eventName, instance.baseInfo.applicationName)
    }

    /**
     * The holder field is created on first access to this object, so JVM class initialization
     * builds exactly one ReportHandler, lazily.
     */
    private object ReportHandlerHolder {
        val holder: ReportHandler = ReportHandler()
    }
}
