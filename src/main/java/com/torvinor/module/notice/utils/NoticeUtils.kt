/*
 * Helpers for the notice module: values fetched from the login module through FrameworkHandler,
 * query rewriting with android.net.Uri, and PreferenceTools storage of the announce URL and of a
 * per-day set. appendCommonQuery feeds fixed parameters into replaceOrAddQuery. getTodaySet and
 * updateTodaySet form a read-modify-write pair keyed by today's date.
 */
package com.torvinor.module.notice.utils

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.text.TextUtils
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.module.notice.constants.NoticeConst
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.PreferenceTools
import com.landaRen.support.utils.ToastUtils
import java.text.SimpleDateFormat
import java.util.Date

object NoticeUtils {
    private var ANNOUNCE_URL = "announce_url"
    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("yyyyMMdd")

    fun saveAnnounceUrl(context: Context, url: String?) {
        PreferenceTools.saveString(context, ANNOUNCE_URL, url)
    }

    fun getAnnounceUrl(context: Context): String? {
        return PreferenceTools.getString(context, ANNOUNCE_URL)
    }

    fun showToast(key: String) {
        val activity = SDKConfig.getInstance().activity
        ToastUtils.show(activity, getString(key))
    }

    fun getString(key: String): String? {
        return FrameworkHandler.getInstance().moduleCallReturn("login", "get_string", key)
    }

    val level: String? get() {
        return FrameworkHandler.getInstance().moduleCallReturn("login", "get_level")
    }

    val uid: String? get() {
        return FrameworkHandler.getInstance().moduleCallReturn("login", "get_role_id")
    }

    fun getRegion(): String? {
        return FrameworkHandler.getInstance().moduleCallReturn("login", "get_region")
    }

    fun getUriQuery(uri: String?, key: String): String? {
        // An empty or null uri gives an empty string, while a parsed uri lacking the key gives
        // null.
        if (TextUtils.isEmpty(uri)) {
            return ""
        }
        return Uri.parse(uri).getQueryParameter(key)
    }

    fun replaceOrAddQuery(uri: String?, params: MutableMap<String, String?>?): String? {
        if (TextUtils.isEmpty(uri)) {
            return ""
        }
        // Rebuilds the query from scratch. Existing keys keep their order, and a key repeated in
        // the uri collapses to its first value.
        val uri = Uri.parse(uri)
        val builder = uri.buildUpon().clearQuery()
        val queryParameterNames = uri.queryParameterNames
        for (key in queryParameterNames) {
            val value: String?
            if (params != null && params.containsKey(key)) {
                // A blank replacement keeps the old value. The key is then removed from params, so
                // the caller's map changes and only new keys remain for the loop below. For
                // example, uri a?x=1&y=2 with params x=9, y empty and z=3 yields a?x=9&y=2&z=3.
                value = if (!TextUtils.isEmpty(params[key])) params[key] else uri.getQueryParameter(key)
                params.remove(key)
            } else {
                value = uri.getQueryParameter(key)
            }
            builder.appendQueryParameter(key, value)
        }
        params?.run {
            for ((key, value) in params) {
                if (!TextUtils.isEmpty(value)) {
                    builder.appendQueryParameter(key, value)
                }
            }
        }
        return builder.build().toString()
    }

    fun appendCommonQuery(uri: String?): String? {
        // A null region keeps an existing region value, or omits the key if the uri has none.
        val params = mutableMapOf<String, String?>()
        params["region"] = getRegion()
        params["bundle_id"] = SDKConfig.getInstance().activity.applicationInfo.packageName
        params["platform"] = NoticeConst.Key.ANDROID
        params["channel_id"] = InfoModuleHandler.getInstance().channelId.toString()
        return replaceOrAddQuery(uri, params)
    }

    /**
     * Strips only one trailing question mark: page?? becomes page?.
     */
    fun removeLastChar(url: String?): String? {
        if (url == null) {
            return null
        }
        var result = url
        if (result.endsWith("?")) {
            result = result.substring(0, result.length - 1)
        }
        return result
    }


    fun getTodaySet(context: Context): MutableSet<String> {
        val today = dateFormat.format(Date())
        // Stored JSON maps each day to a list of strings. Entries under any other day are ignored,
        // so the set starts empty each day.
        val stored = PreferenceTools.getString(context, NoticeConst.Key.NOTICE_PRE_NAME, NoticeConst.Key.NO_INTERRUPTIONS)
        var fromJson: MutableMap<String, List<String>>? = GsonUtils.toMaps(stored)
        if (fromJson == null || fromJson.isEmpty()) {
            fromJson = LinkedHashMap()
        }
        return fromJson[today]?.toMutableSet() ?: LinkedHashSet()
    }

    fun updateTodaySet(context: Context, data: MutableSet<String>) {
        val today = dateFormat.format(Date())
        // Writes only today's entry, dropping every earlier day from storage.
        val toJson = GsonUtils.toString(mapOf(today to data))
        PreferenceTools.saveString(context, NoticeConst.Key.NOTICE_PRE_NAME, NoticeConst.Key.NO_INTERRUPTIONS, toJson)
    }

    fun getPicShowValue(id: Int): String {
        // Joins role id, region and id with underscores. For example, role 1001, region cn and id
        // 7 give 1001_cn_7; a null from either call appears as the text null.
        return ("${FrameworkHandler.getInstance().moduleCallReturn(
            "login", "get_role_id"
        )}_${FrameworkHandler.getInstance().moduleCallReturn(
            "login", "get_region"
        )}_${id}")
    }

}
