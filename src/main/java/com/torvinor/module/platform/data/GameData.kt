/*
 * Holds the current server and role, plus a string map of extra fields. An empty serverId means no
 * game has been entered, and clear resets everything to that state.
 */
package com.torvinor.module.platform.data

import android.text.TextUtils
import java.util.HashMap

class GameData {
    var serverId: String = ""
    var serverName: String = ""
    var roleId: String = ""
    var roleName: String = ""
    var roleLevel: String = ""
    var extData: HashMap<String, String> = HashMap()


    /**
     * Only serverId is tested, so role fields on their own do not count as entered.
     */
    fun isEnterGame(): Boolean {
        return !TextUtils.isEmpty(serverId)
    }

    /**
     * The default is returned only when the key is absent from extData.
     */
    fun getExtData(key: String, default: String?): String? {
        return if (extData.containsKey(key)) {
            extData[key]
        } else default
    }

    fun clear() {
        serverId = ""
        roleName = ""
        roleLevel = ""
        roleId = ""
        serverName = ""
        // extData is replaced with a new map rather than emptied, so a reference taken earlier
        // keeps its old entries.
        extData = HashMap()

    }

    override fun toString(): String {
        return "GameData(serverId='$serverId', serverName='$serverName', roleId='$roleId', roleName='$roleName', roleLevel='$roleLevel', extData=$extData)"
    }

}
