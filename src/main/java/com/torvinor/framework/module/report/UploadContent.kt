package com.torvinor.framework.module.report

/**
 * Body of a report row: the uploadContent of [ReportEntity], filled by ReportHandler.
 */
class UploadContent {
    var deviceInfo: DeviceInfo? = null
    var userInfo: UserInfo? = null
    var versionInfo: VersionInfo? = null
    var logInfo: LogInfo? = null
}

class DeviceInfo {
    var ip: String? = null
    var deviceId: String? = null
    var deviceName: String? = null
    var deviceModel: String? = null
    var bundleId: String? = null
    var os: String? = null
    var registerCps: String? = null
    var currentCps: String? = null
}

class UserInfo {
    var uid: String? = null
    var level: String? = null
    var accountType: String? = null
    var openId: String? = null
    var tag: String? = null
}

class VersionInfo {
    var clientVersion: String? = null
    var sdkEnv: Int = 0
    var sdkVersion: String? = null
    var logVersion: String? = null
}

class LogInfo {
    var region: String? = null
    var actionId: Int = -1
    var actionName: String? = null
    var cBody: String? = null
    var logTime: String? = null
}
