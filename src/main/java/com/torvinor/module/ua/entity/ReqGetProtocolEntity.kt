package com.torvinor.module.ua.entity

/**
 * The query of compareProtocolVersion, with the protocol versions last seen.
 */
class ReqGetProtocolEntity(val appId: String, val language: String, val channelId: String?) {
    var major = 0
    var minimum = 0

    fun toMap(): Map<String, Any?> = mapOf(
        "app_id" to appId, "language" to language, "channel_id" to channelId,
        "major" to major, "minimum" to minimum
    )
}
