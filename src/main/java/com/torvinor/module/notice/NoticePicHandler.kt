/*
 * Fetches a list of announcement pictures from the notice server, turns each usable entry into a
 * NoticePicDialog and shows the ready ones one after another. downloadPic fills dialogs and must
 * run before showPopImage. showPopImage, on the main handler, copies the dialogs whose isReady is
 * true into readyDialogs and starts showNextImage. In showNextImage, each dialog's close listener
 * removes it and may show the next. readyDialogs records whether each queued dialog has been
 * shown, and onAppBackground and onResume use that to hide and reshow it.
 */
package com.torvinor.module.notice

import android.text.TextUtils
import com.torvinor.framework.base.FrameworkHandler
import com.torvinor.framework.base.SDKConfig
import com.torvinor.framework.module.info.InfoModuleHandler
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.notice.constants.NoticeConst
import com.torvinor.module.notice.constants.NoticeH
import com.torvinor.module.notice.entity.PicRootEntity
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.support.base.BaseInfo
import com.torvinor.support.base.H
import com.torvinor.support.base.SimpleCallback
import com.torvinor.support.base.valueIsNotNull
import com.landaRen.support.http.OkhttpHelper
import org.json.JSONObject
import com.landaRen.support.http.SimpleCallback as HttpSimpleCallback

class NoticePicHandler private constructor() {

    var isOpen = false

    @Volatile
    private var dialogs = ArrayList<NoticePicDialog>()
    /**
     * Insertion order is the showing order; the value turns true once showNextImage has shown that
     * dialog, and the entry is removed when the dialog closes.
     */
    private val readyDialogs = LinkedHashMap<NoticePicDialog, Boolean>()

    /**
     * Reloaded from NoticeUtils on every download and used only to skip no-interruption pictures
     * already shown today.
     */
    var todayPicShow: MutableSet<String> = mutableSetOf()

    /**
     * Holding the instance in a nested object delays its creation until PicHolder is first
     * accessed.
     */
    object PicHolder {
        val holder = NoticePicHandler()
    }

    companion object {
        @get:JvmName("instance")
        val instance: NoticePicHandler = PicHolder.holder

        fun getInstance() = instance
    }

    //下载需要显示的公告图片列表
    fun downloadPic(callback: ()-> Unit) {
        todayPicShow = NoticeUtils.getTodaySet(SDKConfig.instance.activity)
        val map = hashMapOf<String, String?>(
                "game" to InfoModuleHandler.instance.game,
                "game_biz" to InfoModuleHandler.instance.gameBiz,
                "region" to FrameworkHandler.instance.moduleCallReturn("login", "get_region"),
                "platform" to "android",
                "bundle_id" to SDKConfig.instance.activity.applicationInfo.packageName,
                "lang" to BaseInfo.instance.gameSetLanguage,
                "uid" to NoticeUtils.uid,
                "level" to NoticeUtils.level
        )

        // The request is sent only when valueIsNotNull reports success for the map; callback runs
        // on every outcome (check failure, HTTP failure or success), so the caller is not left
        // waiting.
        valueIsNotNull(map, listOf("level"), object : SimpleCallback<String, String> {
            override fun onSuccess(result: String) {
                OkhttpHelper.get(NoticeH.url + InfoModuleHandler.instance.gameBiz
                        + "/announcement/api/getAlertPic", map, H.header,
                        object : HttpSimpleCallback<PicRootEntity>() {
                            override fun onUiFailure(code: Int, msg: String?) {
                                ComboLog.w("get notice pic error $code , $msg")
                                callback()
                            }

                            override fun onUiSuccess(entity: PicRootEntity?) {
                                // Old dialogs are dropped first, so a null entity or a null list
                                // leaves dialogs empty.
                                dialogs.clear()
                                entity?.let {
                                    it.list?.let {
                                        for (item in it) {
                                            // For example, an item with id 7 in no-interruption
                                            // mode is skipped if todayPicShow holds
                                            // NoticeUtils.getPicShowValue(7).
                                            if (item.mode == NoticeConst.Config.NO_INTERRUPTIONS_MODE && todayPicShow.contains(NoticeUtils.getPicShowValue(item.id))) {
                                                continue
                                            }
                                            if (TextUtils.isEmpty(item.img)) {
                                                continue
                                            }
                                            // TextUtils.isEmpty is true for null, so img is
                                            // non-null here and the !! cannot throw.
                                            val dialog = NoticePicDialog(SDKConfig.instance.activity, item.img!!, item.url, item.id, item.mode) { _, _ -> }
                                            dialogs.add(dialog)
                                        }
                                    }
                                }
                                callback()
                            }
                        })
            }

            override fun onFailed(reason: String) {
                ComboLog.e("getAlertPic failed,$reason")
                callback()
            }
        })

    }

    fun setPicSwitch(isOpen: Boolean) {
        this.isOpen = isOpen
    }

    /**
     * Returns true as soon as dialogs is non-empty, before the posted work runs and even if none
     * is ready; in that case showNextImage sends the close notice at once. When there are no
     * dialogs, it sends the close notice and returns false.
     */
    fun showPopImage(withAnimate: Boolean = false) : Boolean {
        if (dialogs.isNotEmpty()) {
            NoticeHandler.instance.mMainHandler.post {
                // Rebuilt on each call, so only the currently ready dialogs are queued, and all of
                // them start as not yet shown.
                readyDialogs.clear()
                for (dialog in dialogs) {
                    if (dialog.isReady) {
                        readyDialogs[dialog] = false
                    }
                }
                showNextImage()
                // At this point showNextImage has already called show(true) on the current head,
                // and the animated call also runs showWithAnimator on that same head.
                if (withAnimate && readyDialogs.isNotEmpty()) {
                    // 第一次添加进去后
                    readyDialogs.getHead().showWithAnimator()
                }
            }
            return true
        } else {
            NoticeHandler.instance.callNotify("notice_notify_uniwebview", "uniwebview://notice_pic_close")
        }
        return false
    }

    /**
     * Sends the same fields as downloadPic plus pic_id, but takes lang from BaseInfo.lang; the
     * result is only logged.
     */
    fun consumeAlertPic(id : Int) {

        val map = hashMapOf<String, String?>(
                "game" to InfoModuleHandler.instance.game,
                "game_biz" to InfoModuleHandler.instance.gameBiz,
                "region" to FrameworkHandler.instance.moduleCallReturn("login", "get_region"),
                "platform" to "android",
                "bundle_id" to SDKConfig.instance.activity.applicationInfo.packageName,
                "lang" to BaseInfo.instance.lang,
                "pic_id" to "$id",
                "uid" to NoticeUtils.uid,
                "level" to NoticeUtils.level
        )


        valueIsNotNull(map, listOf("level"), object : SimpleCallback<String, String> {
            override fun onSuccess(result: String) {
                OkhttpHelper.get(NoticeH.url + InfoModuleHandler.instance.gameBiz
                        + "/announcement/api/consumeAlertPic", map, H.header,
                        object : HttpSimpleCallback<Any>() {


                            override fun onUiSuccess(entity: Any?) {
                                ComboLog.i("consume id $id success")
                            }

                            override fun onUiFailure(code: Int, msg: String?) {
                                ComboLog.w("get notice pic error $code , $msg")
                            }
                        })
            }

            override fun onFailed(reason: String) {
                ComboLog.e("comsume alert pic error :$reason")
            }

        })
    }

    /**
     * Hides only dialogs already marked as shown and keeps their entries, so onResume can show
     * them again.
     */
    fun onAppBackground() {
        for (entry in readyDialogs.entries) {
            if (entry.value) {
                ComboLog.d("hide:${entry}")
                entry.key.hide()
            }
        }
    }

    /**
     * Shown entries are reshown with show(false) on the main handler, and dialogs not yet reached
     * stay queued until the chain gets to them.
     */
    fun onResume() {
        for (entry in readyDialogs.entries) {
            ComboLog.d("is showing : ${entry.key.isShowing}")
            if (entry.value) {
                ComboLog.d("show:${entry}")
                NoticeHandler.instance.mMainHandler.post {
                    entry.key.show(false)
                }
            }
        }
    }

    /**
     * Calls itself through each close listener until readyDialogs is empty, and only then sends
     * the close notice.
     */
    private fun showNextImage() {
        if (readyDialogs.size == 0) {
            ComboLog.i("展示完毕")
            NoticeHandler.instance.callNotify("notice_notify_uniwebview", "uniwebview://notice_pic_close")
            return
        }
        val dialog = readyDialogs.getHead()
        try {
            // on close: drop this dialog and optionally show the next one
            dialog.setCloseListener { showNext ->
                if (readyDialogs.size != 0) {
                    readyDialogs.remove(dialog)
                    dialogs.remove(dialog)
                }
                ComboLog.d("dialog size:${dialogs.size}, ready dialog size:${readyDialogs.size}")
                // With showNext false the chain stops here, and no close notice is sent from this
                // path.
                if (showNext) {
                    showNextImage()
                }
            }
            // Marked as shown before show(true), so onAppBackground and onResume already cover
            // this dialog.
            readyDialogs[dialog] = true

            // The host is told the mode, id and image of each picture as it appears.
            val jsonObject = JSONObject()
            jsonObject.put("mode", dialog.mode)
            jsonObject.put("id", dialog.id)
            jsonObject.put("img", dialog.imageUrl)
            NoticeHandler.instance.callNotify("notice_notify_notice_pop_image", jsonObject.toString())

            dialog.show(true)
        } catch (e: Exception) {
            ComboLog.e("show next image error", e)
            readyDialogs.remove(dialog)
            dialogs.remove(dialog)
            showNextImage()
        }
    }

}
