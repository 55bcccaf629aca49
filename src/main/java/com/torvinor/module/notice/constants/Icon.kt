/*
 * Resolves icon file names to paths through the login module's get_icon_path call, and keeps the
 * image names for the notice popup buttons and the web page buttons.
 */
package com.torvinor.module.notice.constants

import com.torvinor.framework.base.FrameworkHandler

object Icon {
    fun getIconPath(subName: String): String? {
        // The result is nullable, so callers must check it before use.
        return FrameworkHandler.getInstance().moduleCallReturn("login", "get_icon_path", subName)
    }

    //插屏关闭按钮
     const val NOTICE_CLOSE = "popimage_close.png"
    //不再显示按钮，选中状态 & 不在显示按钮，未选中状态
     const val NOTICE_NOT_SHOW_SELECTED = "popimage_no_disturb_selected.png"
     const val NOTICE_NOT_SHOW_UNSELECTED = "popimage_no_disturb_normal.png"

     const val WEB_NETWORK_ERROR = "h5_network_error.png"
    //关闭按钮，正常状态 & 按下状态
     const val WEB_CLOSE = "web_close.png"
     const val WEB_CLOSE_PRESSED = "web_close_pressed.png"
    //返回按钮，正常状态 & 按下状态
     const val WEB_BACK = "web_back.png"
     const val WEB_BACK_PRESSED = "web_back_pressed.png"

}
