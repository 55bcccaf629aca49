package com.landaRen.sdk.analysis.internal

/**
 * Body of one analysis event, stored as JSON in [DbEntityV2.uploadContent].
 */
class UploadContent {
    var commonInfo: CommonInfo? = null
    var eventInfo: EventInfo? = null
}

class CommonInfo {
    var platform: String? = null
    var systemVersion: String? = null
    var deviceId: String? = null
    var appVersion: String? = null
    var pkgChannel: String? = null
    var extraInfo: ExtraInfo? = null
}

class ExtraInfo {
    var appid: String? = null
    var comboVersion: String? = null
    var clientMerchant: String? = null
}

class EventInfo {
    var time: String? = null
    var moduleName: String? = null
    var extra_info: Map<String, Any>? = null
}

/**
 * An event as AnalysisSDK.report receives it, before it is saved.
 */
data class ReportEntity(
    var appId: String? = null,
    var channelId: Int? = null,
    var comboVersion: String? = null,
    var action: String? = null,
    var openId: String? = null,
    var channelVersion: String? = null,
    var deviceId: String? = null,
    var eventInfoExtra: Map<String, Any>? = null
)
