package com.torvinor.framework.module.report

/**
 * Holds one client report record whose eventTime is set to epoch seconds, as a string, when the
 * object is built, while eventId and eventName are fixed.
 */
class ReportEntity {
    //平台
    var applicationId: Int = 0
    //平台名
    var applicationName: String = ""
    var msgId: String = ""
    //时间
    var eventTime: String = (System.currentTimeMillis() / 1000).toString()
    val eventId: Int = 100004
    val eventName: String = "ClientReport"
    var uploadContent: Any? = null

    override fun toString(): String {
        return "ReportEntity(applicationId=$applicationId, applicationName='$applicationName', msgId='$msgId', " +
                "eventTime='$eventTime', eventId=$eventId, eventName='$eventName', uploadContent=$uploadContent)"
    }
}
