/*
 * Holds one app identity and environment. equals and hashCode use only gameBiz and env, so
 * instances that differ only in appId, appKey, domain or other fields compare equal and hash
 * alike.
 */
package com.torvinor.framework.module.info

import android.text.TextUtils

class InfoData {
    var appId = 0
    var appKey = ""
    var env = 0
    var channelVersion = ""
    var gameType = ""
    var gameBiz = ""
    var domain = ""
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as InfoData
        if (!TextUtils.equals(gameBiz, other.gameBiz)) return false
        return (env == other.env)
    }

    override fun hashCode(): Int {
        var result = gameBiz.hashCode()
        result = 31 * result + env
        return result
    }
}
