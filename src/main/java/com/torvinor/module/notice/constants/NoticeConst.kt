/*
 * Groups the notice module's constants: a display mode number, keys for page schemes, query fields
 * and stored data, and call names built by joining strings, so every function name shares the
 * notice_ prefix.
 */
package com.torvinor.module.notice.constants

object NoticeConst {
    object Config {
        const val NO_INTERRUPTIONS_MODE = 3 //不再显示
    }

    object Key {
        const val UNI_WEBVIEW_GAME_GOTO = "uniwebview://gamegoto"
        const val UNI_WEBVIEW_PIC_CLOSE = "uniwebview://notice_pic_close"
        const val ANDROID = "android"
        const val AUTH_APPID = "auth_appid"
        const val NOTICE_PRELOAD_DISABLE = "notice_preload_disable"
        const val URL = "url"
        /**
         * NoticeUtils passes this and NO_INTERRUPTIONS together as the storage location of the
         * per-day set.
         */
        const val NOTICE_PRE_NAME = "combo_sdk_pic_notice_no_interruptions"
        const val NO_INTERRUPTIONS = "no_interruptions"
    }


    object FuncName {
        const val BASE = "notice_"
        /**
         * Resolves to notice_show_notice, and the other names follow the same pattern.
         */
        const val SHOW_NOTICE = BASE + "show_notice"
        const val CLOSE_NOTICE = BASE + "close_notice"
        const val SHOW_POP_NOTICE = BASE + "show_pop_notice"
        const val SHOW_POP_IMAGE = BASE + "show_pop_image"
        const val START_SERVICE = BASE + "start_service"
        const val SET_NOTICE_URL = BASE + "set_notice_url"
        const val SET_WEB_VIEW_VOLUME = BASE + "set_volume"
    }

    object NotifyFuncName {
        /**
         * The prefix resolves to notice_notify_, so UNI_WEBVIEW becomes notice_notify_uniwebview.
         */
        const val BASE = FuncName.BASE + "notify_"
        const val UNI_WEBVIEW = BASE + "uniwebview"
        const val SHOW_POP_NOTICE = BASE + "show_pop_notice"
        const val NOTICE_POP_IMAGE = BASE + "notice_pop_image"
        const val NOTICE_RED_POINT = BASE + "notice_red_point"
    }
}
