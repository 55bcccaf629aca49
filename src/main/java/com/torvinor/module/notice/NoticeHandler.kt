/*
 * Manages in-game announcement pages shown in NoticeDialog web dialogs, held as one process-wide
 * instance. The announcement URL comes from saved storage or initUrl, and game fields come from
 * setGameConfig; getUrl adds login-dependent query parameters and hands the result on
 * synchronously. hasPopNotice asks the alert endpoint whether a pop-up is due; if so,
 * cacheLoginUrl builds a hidden dialog and sets needShowPopNotice, and showPopNotice or open later
 * reveals it on the main thread. Otherwise the page is only preloaded into a WebView. Auth keys
 * for links carrying auth_appid are fetched, signed, and cached per URL for an hour.
 */
package com.torvinor.module.notice

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.webkit.WebView
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.framework.utils.ComboLog
import com.torvinor.framework.utils.FrameworkTools
import com.torvinor.module.notice.constants.NoticeH
import com.torvinor.module.notice.entity.CheckEntity
import com.torvinor.module.notice.entity.GetAuthKeyEntity
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.H
import com.torvinor.support.base.SimpleCallback
import com.torvinor.support.base.queryIsNotNull
import com.torvinor.support.localhttp.LocalHttpManager
import com.landaRen.support.http.OkhttpHelper
import com.landaRen.support.utils.GsonUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.WebViewManager
import java.net.URLEncoder
import org.json.JSONException
import org.json.JSONObject

/**
 * The constructor is private; the single instance lives in NoticeHandlerHolder and is reached
 * through instance or getInstance.
 */
class NoticeHandler private constructor() {
    object NoticeHandlerHolder {
        val holder = NoticeHandler()
    }

    /**
     * Base announcement URL; while it is empty, open, setServerId and cacheUnLoginUrl do nothing.
     */
    private var url = ""
    private var game: String? = ""
    private var gameBiz: String? = ""
    /**
     * Taken from the auth_appid query of url in initUrl; only a non-empty value overwrites it, and
     * checkState stops when it is empty.
     */
    private var authAppid = ""
    /**
     * Keyed by the full URL passed to getAuthKey, not by auth appid, so one appid under two URLs
     * gets two entries; cleared by clearAuthKey and hasPopNotice.
     */
    var cacheAuthKeyMap: HashMap<String, GetAuthKeyEntity> = HashMap()
    /**
     * Set by cacheLoginUrl and cleared once a pop notice is shown or the alert check answers;
     * showPopNotice returns false at once while it is false.
     */
    private var needShowPopNotice = false

    /**
     * The value is true for a dialog shown on screen and false for one built hidden; the linked
     * map keeps creation order, and startServer needs it non-empty unless forced.
     */
    var dialogCache: MutableMap<NoticeDialog, Boolean> = LinkedHashMap()

    /**
     * Hidden dialog prepared for after login; open or showPopNotice reshows it once and then sets
     * this to null.
     */
    private var loginCacheDialog: NoticeDialog? = null

    fun attachBaseContext(context: Context) {
        // Restores the URL saved by initUrl; a missing value becomes empty.
        url = NoticeUtils.getAnnounceUrl(context) ?: ""
    }

    fun setGameConfig(config: String?) {
        // Only the game and game_biz keys are read; a missing key leaves its field null, which
        // getGameBiz later covers with the info module's value.
        val mapData = FrameworkTools.jsonToMapSafety(config)
        game = mapData["game"]?.toString()
        gameBiz = mapData["game_biz"]?.toString()
    }

    fun closeNotice() {
        // Dismisses over a snapshot list, so any change dialogCache undergoes while a dialog is
        // dismissed cannot disturb the loop.
        dialogCache.let {
            it.entries.toList().forEach { entry ->
                entry.key.dismiss()
            }
        }
    }

    /**
     * With isSave false the URL is used for this session only, and attachBaseContext will not
     * restore it.
     */
    fun initUrl(args: String?, isSave: Boolean = true) {
        args?.let {
            url = it
            NoticeUtils.getUriQuery(url, "auth_appid")?.let { auth ->
                if (auth.isNotEmpty()) {
                    authAppid = auth
                }
            }
            if (isSave) {
                NoticeUtils.saveAnnounceUrl(SDKConfig.instance.activity, url)
            }
        }

        // Runs even when args is null, so a URL set earlier can be preloaded once a region exists;
        // cacheUnLoginUrl itself skips an empty url.
        val region = FrameworkHandler.instance.moduleCallReturn("login", "get_region")
        if (!TextUtils.isEmpty(region)) {
            cacheUnLoginUrl()
        }
    }

    fun clearAuthKey() {
        cacheAuthKeyMap.clear()
        // After dropping cached keys, the current page URL is preloaded again.
        getUrl { url ->
            cache(url)
        }
    }

    /**
     * 调用cacheUnLoginUrl
     */
    fun setServerId() {
        if (!TextUtils.isEmpty(url)) {
            cacheUnLoginUrl()
        }
    }

    /**
     * Returns null without preloading when the URL or region is empty or notice_preload_disable is
     * the string true; otherwise WebViewManager loads the page with isDestroy passed through.
     */
    private fun cache(url: String?, isDestroy: Boolean = true): WebView? {
        if (TextUtils.isEmpty(url)) {
            ComboLog.e("cache url,but the urls are null!")
            return null
        }
        if (TextUtils.isEmpty(NoticeUtils.getRegion())) {
            ComboLog.e("cache url,but the region are null!")
            return null
        }
        if (BaseInfo.instance.config.containsKey("notice_preload_disable")
            && "true" == (BaseInfo.instance.config["notice_preload_disable"]?.toString())
        ) {
            ComboLog.e("cache url,closeNoticePreload true!")
            return null
        }
        ComboLog.d("cache url is $url")

        return WebViewManager.getInstance()
            .cacheUrl(SDKConfig.instance.activity, url, isDestroy)
    }

    /**
     * Only forwards to startUrl, so a hidden dialog made here is still registered in dialogCache
     * with false.
     */
    private fun cacheDialog(url: String?, isShow: Boolean = true): NoticeDialog? {
        return startUrl(url, isShow)
    }

    /**
     * A stored login dialog is reused only when login info exists; otherwise a fresh URL is built
     * and shown at once, and the local server starts whatever dialogCache holds.
     */
    fun open() {
        if (TextUtils.isEmpty(url)) {
            ComboLog.e("open notice , but the url is empty!")
            return
        }
        if (TextUtils.isEmpty(NoticeUtils.getRegion())) {
            NoticeUtils.showToast("combo_notice_auth_key_failed")
            return
        }
        var hasLogin = (FrameworkHandler.instance.moduleCallReturn("login", "has_login_info") == "true")
        if (hasLogin && loginCacheDialog != null) {
            loginCacheDialog!!.let {
                dialogCache[it] = true
                it.reshow()
            }
            // Clearing it makes the prepared dialog single-use; the next open builds a new one.
            loginCacheDialog = null
        } else {
            getUrl(true) {
                startUrl(it)
                startServer(true)
            }
        }
    }

    /**
     * Returns true only when a prepared login dialog was reshown. Off the main thread it posts the
     * same work to mMainHandler and spins on res, so the caller blocks until the main thread has
     * run it.
     */
    fun showPopNotice(): Boolean {
        if (!needShowPopNotice) {
            ComboLog.d("not show pop notice main,case needShowPopNotice :$needShowPopNotice")
            return false
        }
        // With preloading disabled, cacheLoginUrl builds no dialog, so this path creates the
        // hidden dialog on demand before deciding whether to show it.
        var closeNoticePreload = BaseInfo.instance.config.containsKey("notice_preload_disable")
                && "true" == (BaseInfo.instance.config["notice_preload_disable"]?.toString())

        val runnable = object : Runnable {
            // Volatile so the spinning caller thread sees the main thread's write: -1 pending, 0
            // shown, 1 nothing shown.
            @Volatile
            var res = -1
            override fun run() {
                if (closeNoticePreload) {
                    getUrl {
                        loginCacheDialog = startUrl(it, false)
                        startServer(true)
                    }
                }
                var hasLogin = (FrameworkHandler.instance.moduleCallReturn("login", "has_login_info") == "true")
                if (hasLogin && loginCacheDialog != null) {
                    loginCacheDialog!!.let {
                        dialogCache[it] = true
                        it.reshow()
                    }
                    loginCacheDialog = null
                    res = 0
                    needShowPopNotice = false
                }
                // Reached with -1 only when nothing was shown, turning pending into 1 so the
                // waiting loop ends and returns false.
                if (res == -1) {
                    res = 1
                }
                ComboLog.d("show pop notice main $res")
            }
        }
        // Main-thread callers run the same steps inline, since spinning there would keep the
        // posted runnable from ever running.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mMainHandler.post(runnable)
            // Wait until the main thread has handled the pop notice
            while (runnable.res == -1) {
                ComboLog.d("show pop notice while")
            }
            return runnable.res == 0
        } else {
            if (closeNoticePreload) {
                getUrl {
                    loginCacheDialog = startUrl(it, false)
                    startServer(true)
                }
            }
            var hasLogin = (FrameworkHandler.instance.moduleCallReturn("login", "has_login_info") == "true")
            if (hasLogin && loginCacheDialog != null) {
                loginCacheDialog!!.let {
                    dialogCache[it] = true
                    it.reshow()
                }
                loginCacheDialog = null
                needShowPopNotice = false
                return true
            }
            return false
        }
    }

    fun stopServer() {
        LocalHttpManager.instance.stop()
    }

    /**
     * startAnyWay lets a caller start the server before any dialog is registered.
     */
    fun startServer(startAnyWay: Boolean = false) {
        if (startAnyWay || !dialogCache.isEmpty()) {
            ComboLog.d("local http start")
            LocalHttpManager.instance.start()
        }
    }

    /**
     * Clearing cached keys first means any auth-key lookup after this check requests a new key.
     */
    fun hasPopNotice() {
        cacheAuthKeyMap.clear()
        checkState()
    }

    fun callback(funcName: String?, data: String?) {
        FrameworkHandler.instance.callback(funcName, data)
    }

    fun callNotify(funcName: String?, data: String?) {
        // Wraps data as JSON with ret 0, an empty msg and the data field, whereas callback passes
        // data unchanged.
        FrameworkHandler.instance.callback(funcName, getResultJson(0, "", data))
    }

    fun cacheLoginUrl() {
        // Set before the preload check so that, with preloading disabled, showPopNotice still
        // knows a pop notice is due and builds the dialog itself.
        needShowPopNotice = true
        if (BaseInfo.instance.config.containsKey("notice_preload_disable")
            && "true" == (BaseInfo.instance.config["notice_preload_disable"]?.toString())
        ) {
            ComboLog.e("cache LoginUrl,closeNoticePreload true!")
            return
        }
        if (!TextUtils.isEmpty(url)) {
            getUrl {
                // The previous hidden login dialog is unregistered and dismissed before it is
                // replaced, so only one stays cached.
                loginCacheDialog?.let { old -> dialogCache.remove(old) }
                destroyLoginWebview()
                loginCacheDialog = cacheDialog(it, false)
                startServer(true)
            }
        }
    }

    /**
     * Carries showPopNotice work to the main thread when it is called from another thread.
     */
    val mMainHandler = Handler(Looper.getMainLooper())


    @Throws(JSONException::class)
    fun startNewUrl(url: String?) {
        // Links without auth_appid, or opened while logged out, are shown as given; otherwise an
        // auth key is fetched and written into the query first, falling back to the plain link on
        // any error.
        val authAppId = NoticeUtils.getUriQuery(url, "auth_appid")
        if (TextUtils.isEmpty(authAppId)) {
            startUrl(url)
        } else {
            if (FrameworkHandler.instance.moduleCallReturn(
                    "login",
                    "has_login_info"
                ) == "true"
            ) {
                getAuthKey(authAppId!!, url) { errorCode: Int, authKey: GetAuthKeyEntity? ->
                    if (errorCode == SUCCESS) {
                        val args = HashMap<String, String?>()
                        args["authkey_ver"] = authKey?.authKeyVer?.toString()
                        args["sign_type"] = authKey?.signType?.toString()
                        args["authkey"] = authKey?.authKey
                        // authkey_ver, sign_type and authkey from the entity are set on the link
                        // through replaceOrAddQuery; null entity fields are passed as null values.
                        startUrl(NoticeUtils.replaceOrAddQuery(url, args))
                    } else {
                        startUrl(url)
                    }
                }
            } else {
                startUrl(url)
            }
        }

    }

    /**
     * Open an url
     *
     * @param url
     * @param isShowImmediately
     * @return
     */
    internal fun startUrl(url: String?, isShowImmediately: Boolean = true): NoticeDialog? {
        if (TextUtils.isEmpty(url)) {
            ComboLog.e("start url but the url is empty")
            return null
        }
        // A dialog shown now is marked true in dialogCache; one built hidden is marked false and
        // revealed later with reshow.
        val dialog = NoticeDialog(SDKConfig.instance.activity, url, isShowImmediately)
        if (isShowImmediately) {
            dialog.show()
            dialogCache[dialog] = true
        } else {
            dialogCache[dialog] = false
        }
        return dialog
    }

    private fun checkState() {
        // The alert check needs both auth appid and game; without either it returns before any
        // request, so no red point or pop notice is reported.
        if (TextUtils.isEmpty(authAppid)) {
            ComboLog.w("auth appid is empty")
            return
        }
        if (TextUtils.isEmpty(game)) {
            ComboLog.w("game is empty")
            return
        }
        // The path segment uses the info module's game_biz, while the game_biz query uses
        // getGameBiz, which prefers the configured value; uid and level are appended without
        // encoding.
        val alertUrl = NoticeH.url + InfoModuleHandler.instance.gameBiz +
                "/announcement/api/getAlertAnn?game=${encodeValue(game)}" +
                "&game_biz=${encodeValue(getGameBiz())}" +
                "&lang=${encodeValue(BaseInfo.instance.gameSetLanguage)}" +
                "&auth_appid=${encodeValue(authAppid)}" +
                "&uid=${NoticeUtils.uid}&level=${NoticeUtils.level}"
        val resultUrl = NoticeUtils.appendCommonQuery(alertUrl)
        val checkUri = Uri.parse(resultUrl)
        // The request runs only from onSuccess of queryIsNotNull, called with level and with
        // region and channel_id; onFailed just logs and sends nothing.
        checkUri.queryIsNotNull(
            listOf("level"),
            mutableListOf("region", "channel_id"),
            object : SimpleCallback<String, String> {
                override fun onSuccess(result: String) {
                    OkhttpHelper.get(resultUrl, null, H.header,
                        object : com.landaRen.support.http.SimpleCallback<CheckEntity>() {
                            override fun onUiSuccess(data: CheckEntity?) {
                                // The red point state is reported on every successful response,
                                // before the alert is examined.
                                callNotify("notice_notify_notice_red_point", "${data?.remind}")
                                needShowPopNotice = false
                                data?.let {
                                    // An alert skips the plain preload because cacheLoginUrl
                                    // builds its own hidden dialog.
                                    if (it.alert) {
                                        callNotify("notice_notify_show_pop_notice", "true")
                                        cacheLoginUrl()
                                        return
                                    }
                                }

                                getUrl {
                                    cache(it)
                                }
                            }

                            override fun onUiFailure(code: Int, msg: String?) {
                                ComboLog.d("请求失败：$code|$msg")

                                // A failed check still preloads the page, as a success without an
                                // alert does.
                                getUrl {
                                    cache(it)
                                }
                            }
                        })
                }

                override fun onFailed(reason: String) {
                    ComboLog.e("getAlertAnn failed ,$reason")
                }
            })
    }


    private fun getGameBiz(): String? {
        // A null or empty configured value, such as after setGameConfig without game_biz, falls
        // back to the info module's game_biz.
        return if (TextUtils.isEmpty(gameBiz)) InfoModuleHandler.instance.gameBiz else gameBiz
    }

    private fun destroyLoginWebview() {
        loginCacheDialog?.dismiss()
        loginCacheDialog = null
    }

    private fun checkPic() {
    }


    private fun cacheUnLoginUrl() {
        // Cache an url for unlogin
        if (!TextUtils.isEmpty(url)) {
            getUrl(callback = {
                cache(it)
            })
        }
    }

    /**
     * Calls callback synchronously before returning, which showPopNotice relies on when it reads
     * loginCacheDialog right after. Logged-in users get game, game_biz, lang, login_need 2,
     * auth_appid, uid and level; logged-out users get only game_biz and lang.
     */
    private fun getUrl(needToast: Boolean = false, callback: (String?) -> Unit) {
        if (FrameworkHandler.instance.moduleCallReturn("login", "has_login_info") == "true") {
            val dataMap = HashMap<String, String?>()
            dataMap["game"] = game
            dataMap["game_biz"] = gameBiz
            dataMap["lang"] = BaseInfo.instance.gameSetLanguage
            dataMap["login_need"] = "2"
            dataMap["auth_appid"] = authAppid
            dataMap["uid"] = NoticeUtils.uid
            dataMap["level"] = NoticeUtils.level
            callback(NoticeUtils.appendCommonQuery(NoticeUtils.replaceOrAddQuery(url, dataMap)))
        } else {
            val dataMap = HashMap<String, String?>()
            dataMap["game_biz"] = gameBiz
            dataMap["lang"] = BaseInfo.instance.gameSetLanguage
            callback(NoticeUtils.appendCommonQuery(NoticeUtils.replaceOrAddQuery(url, dataMap)))
        }
    }

    @Throws(JSONException::class)
    fun getAuthKey(
        authAppid: String = this.authAppid,
        url: String? = this.url,
        callback: (errorCode: Int, authKey: GetAuthKeyEntity?) -> Unit,
    ) {
        // Fails with -1 when the appid or URL is empty; callers treat anything but SUCCESS as
        // failure.
        if (TextUtils.isEmpty(authAppid) || TextUtils.isEmpty(url)) {
            callback(-1, null)
            return
        }
        if (cacheAuthKeyMap.containsKey(url)) {
            val cacheTemp = cacheAuthKeyMap[url]
            if (cacheTemp != null) {
                // Example: a key cached at time t is returned for a call at t+3,599,999 ms, while
                // a call at t+3,600,000 requests a new one.
                val time = System.currentTimeMillis() - cacheTemp.cacheAuthKeyTime
                // A cached auth key stays valid for one hour
                if (time < 3600000) {
                    callback(SUCCESS, cacheTemp)
                    return
                }
            }
        }
        val extObj = JSONObject().also { extObj ->
            extObj.putOpt("url", url)
        }
        val args: HashMap<String, String?> = hashMapOf(
            "app_id" to "${InfoModuleHandler.instance.appId}",
            "channel_id" to "${InfoModuleHandler.instance.channelId}",
            "open_id" to FrameworkHandler.instance.moduleCallReturn("login", "get_open_id"),
            "combo_token" to FrameworkHandler.instance.moduleCallReturn(
                "login",
                "get_combo_token"
            ),
            "auth_appid" to authAppid,
            "ext" to extObj.toString()
        )
        args["region"] = FrameworkHandler.instance.moduleCallReturn("login", "get_region")
        // The signature covers only the fields in args at this point; authkey_ver and sign_type
        // from the URL are added afterwards and are not part of it.
        args["sign"] = Tools.signNewString(
            args,
            InfoModuleHandler.instance.appKey
        )

        val queryVer = NoticeUtils.getUriQuery(url, "authkey_ver")
        val querySignType = NoticeUtils.getUriQuery(url, "sign_type")
        if (!TextUtils.isEmpty(queryVer)) {
            args["authkey_ver"] = queryVer
        }

        if (!TextUtils.isEmpty(querySignType)) {
            args["sign_type"] = querySignType
        }
        OkhttpHelper.get(
            H.base + "combo/granter/login/genAuthKey",
            args,
            H.header,
            object : com.landaRen.support.http.SimpleCallback<GetAuthKeyEntity>() {
                override fun onUiFailure(code: Int, msg: String?) {
                    callback(-1, null)
                }

                override fun onUiSuccess(data: GetAuthKeyEntity?) {
                    // Only a key passing isValid is timestamped and cached; a null or invalid body
                    // reports -1, as a network failure does.
                    data?.let {
                        if (it.isValid()) {
                            data.cacheAuthKeyTime = System.currentTimeMillis()
                            cacheAuthKeyMap[url!!] = data
                            callback(SUCCESS, data)
                            return
                        }
                    }
                    callback(-1, null)
                }
            })
    }

    private fun getResultJson(
        errorCode: Int,
        msg: String,
        data: String? = null,
    ): String {
        val resultData: HashMap<String, Any?> = HashMap()
        resultData["ret"] = errorCode
        resultData["msg"] = msg
        // The data key is left out entirely when data is null.
        data?.let {
            resultData["data"] = it
        }
        return GsonUtils.toString(resultData)
    }

    // Empty or null values are encoded as an empty string
    private fun encodeValue(value: String?): String {
        // The one-argument URLEncoder.encode uses the platform default charset.
        return if (TextUtils.isEmpty(value)) {
            ""
        } else
            URLEncoder.encode(value)
    }

    companion object {
        /**
         * Result code the auth-key callbacks compare against; failures use -1.
         */
        val SUCCESS = 0
        /**
         * JvmName makes Java callers see instance() instead of getInstance(), which the separate
         * getInstance function then supplies.
         */
        @get:JvmName("instance")
        val instance: NoticeHandler
            get() = NoticeHandlerHolder.holder

        fun getInstance() = instance
    }
}
