/*
 * Holds the init settings that Gson fills from JSON and turns them into login decisions: scene
 * flags, whether guest login is offered, and which third-party logins to show. supportOtherLogin
 * keeps only the server's third-party names that also appear in a local list. It then uses
 * supportOtherLoginByVersion to drop any name whose thirdparty_ignore entry lists the running
 * gameVersion. supportGuestLogin lets a version listed in ignore_versions turn guest login on even
 * when guest is false.
 */
package com.dalvivex.sdk.platform.entity

import android.text.TextUtils
import com.torvinor.support.base.BaseInfo
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal class InitConfig {

    var id: Int = 0
        private set //是否初始化成功

    @Expose
    @SerializedName("game_key")
    val gameKey: String = ""
    val client: String = ""
    val identity: String = "I_IDENTITY"

    var guest: Boolean = false
        private set //是否支持游客模式

    val scene: String = "" //平台模式
    @Expose
    @SerializedName("disable_regist")
    var disableRegist: Boolean = false
        private set

    @Expose
    @SerializedName("thirdparty")
    val supportThirdParty: List<String> = arrayListOf()


    @Expose
    @SerializedName("disable_mmt")
    var disableMMt: Boolean = false
        private set

    @Expose
    @SerializedName("ignore_versions")
    val supportVersionForTourist: String = ""

    @Expose
    @SerializedName("thirdparty_ignore")
    var thirdPartyIgnore : Map<String, Any>? = null

    /**
     * Any nonzero id counts as success, so the default 0 means the config was never filled.
     */
    val isSuccess get() = id != 0
    /**
     * An empty scene counts as normal too, so an unset scene falls back to normal mode.
     */
    val isNormal get() = TextUtils.isEmpty(scene) || scene == "S_NORMAL" || scene == "S_ACCOUNT"
    val isTemple get() = scene == "S_TEMPLE"
    val isUser get() = scene == "S_USER"

    /**
     * True only when identity equals I_IDENTITY, which is also its default value.
     */
    fun needIdentity(mobile: String?) = identity == "I_IDENTITY"

    fun supportOtherLogin(): List<String> {
        val localSupportThirdParty = mutableListOf<String>(
            Account.getThirdPartyTypeName(Account.TYPE_FACEBOOK),
            Account.getThirdPartyTypeName(Account.TYPE_TWITTER)
        ).apply {
            // Google login is offered unless the sub channel id is 4
            if (BaseInfo.getInstance().subChannelId != 4) {
                add(Account.getThirdPartyTypeName(Account.TYPE_GOOGLE))
            }
        }
        // The result keeps the server list's order and any duplicates. A name is dropped if the
        // local list lacks it or supportOtherLoginByVersion rejects it.
        val result = supportThirdParty.filter {
            localSupportThirdParty.contains(it) && supportOtherLoginByVersion(it)
        }
        return result.toMutableList()
    }

    fun supportGuestLogin(): Boolean {
        // Example: with "1.0,1.2" and gameVersion 1.2, this returns true even when guest is false.
        // split does not trim, so "1.0, 1.2" would not match 1.2.
        if (!TextUtils.isEmpty(supportVersionForTourist)) {
            val supportVersions = arrayListOf<String>()
            supportVersionForTourist.split(",").forEach {
                supportVersions.add(it)
            }
            if (supportVersions.contains(BaseInfo.getInstance().gameVersion)) {
                return true
            }
        }
        return guest
    }

    private fun supportOtherLoginByVersion(name: String): Boolean {
        // Returns false only when the name maps to a non-empty String whose comma list contains
        // gameVersion. A missing name, a non-String value or an empty string allows the login.
        if (!thirdPartyIgnore.isNullOrEmpty()) {
            if (thirdPartyIgnore!!.containsKey(name)) {
                val versionString = thirdPartyIgnore!![name]
                if (versionString is String && !TextUtils.isEmpty(versionString)) {
                    val versions = versionString.split(",")
                    return !versions.contains(BaseInfo.getInstance().gameVersion)
                }
            }
        }
        return true
    }

    override fun toString(): String {
        return "InitConfig(id=$id, gameKey='$gameKey', client='$client', identity='$identity', guest=$guest, scene='$scene', disableRegist=$disableRegist, supportThirdParty=$supportThirdParty, supportVersionForTourist='$supportVersionForTourist')"
    }


}
