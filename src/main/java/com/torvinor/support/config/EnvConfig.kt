/*
 * Holds environment settings that Gson fills from JSON, mapping snake_case keys to fields through
 * SerializedName. Each service domain is stored privately and read through a public getter that
 * builds the value on every access, in most cases by appending a trailing slash.
 */
package com.torvinor.support.config

import com.google.gson.annotations.SerializedName

/**
 * The JSON key cp_app_id fills gameBiz, and domainPrefix is the only field declared nullable.
 */
data class EnvConfig(
    val env: Int,
    @SerializedName("app_id")
    val appId: Int,
    @SerializedName("app_key")
    val appKey: String,
    val horizontal: Boolean,
    val area: String,
    @SerializedName("channel_id")
    val channelId: Int,
    @SerializedName("cp_app_id")
    val gameBiz: String,
    @SerializedName("cp_app_key")
    val cpAppKey: String,
    @SerializedName("domain_prefix")
    val domainPrefix: String?,
    @SerializedName("api_sdk_domain")
    private val _apiSDKDomain: String,
    @SerializedName("game_api_domain")
    private val _gameApiDomain: String,
    @SerializedName("user_mihoyo_domain")
    private val _userDomain: String,
    @SerializedName("multi_language_domain")
    private val _multiLanguageDomain: String,
    @SerializedName("data_report_domain")
    private val _dataReportDomain: String,
    @SerializedName("activity_domain")
    private val _activityDomain: String,
    @SerializedName("kibana_domain")
    private val _kibanaDomain: String,
    @SerializedName("protocol_domain")
    private val _protocolDomain: String,
    @SerializedName("cdn_domain")
    private val _cdnDomain: String,
    @SerializedName("config_domain")
    private val _configDomain: String,
    @SerializedName("check_domain")
    private val _checkDomain: String
) {

    /**
     * The slash lets relative paths be joined directly; for example, a stored "api.host" is
     * returned as "api.host/".
     */
    val apiSDKDomain: String get() = "$_apiSDKDomain/"

    val gameApiDomain: String get() = "$_gameApiDomain/"

    /**
     * Unlike the other getters, this returns the stored value unchanged, with no slash added.
     */
    val userDomain: String get() = _userDomain

    val multiLanguageDomain: String get() = "$_multiLanguageDomain/"

    val cdnDomain: String get() = "$_cdnDomain/"

    val configDomain: String get() = "$_configDomain/"

    val activityDomain: String get() = "$_activityDomain/"

    val dataReportDomain: String get() = "$_dataReportDomain/"

    val checkDomain: String get() = "$_checkDomain/"

    val kibanaDomain: String get() = "$_kibanaDomain/"

}
