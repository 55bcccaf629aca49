/*
 * Maps icon asset paths to a variant folder named by PlatformHandler's gameResType. If that
 * variant asset cannot be opened, it falls back to the default path. Every constant below is built
 * on BASE, which contains the normal segment that getIcon swaps out.
 */
package com.torvinor.module.platform.constants

import android.text.TextUtils
import com.torvinor.framework.base.SDKConfig
import com.torvinor.module.platform.PlatformHandler
import java.io.IOException

/**
 * 图标常量定义
 */
class Icon {

    companion object {

        fun getIcon(subName: String): String {
            // A bare file name with no slash is placed straight under the resource-type folder,
            // with no existence check. For example, close.png with type dark gives
            // sdk/image/combo/dark/close.png.
            if (!subName.contains("/")) {
                return "sdk/image/combo/" + PlatformHandler.instance.gameResType + "/" + subName
            }
            // Full paths come back unchanged when no resource type is set, so callers keep the
            // normal-folder asset.
            if (TextUtils.isEmpty(PlatformHandler.instance.gameResType)) {
                return subName
            }
            // The unanchored regex replaces only the first normal in the path. For example, BASE +
            // btn.9.png with type dark becomes sdk/image/combo/dark/btn.9.png.
            val fileName = "normal".toRegex()
                .replaceFirst(subName, PlatformHandler.instance.gameResType ?: "normal")
            // With no activity, the safe calls skip the open entirely, and the substituted path is
            // returned unchecked.
            try {
                // Opening the asset only checks that it exists for the current resource type
                (SDKConfig.instance.activity?.assets?.open(fileName))?.close()
            } catch (e: IOException) {
                e.printStackTrace()
                // A missing variant asset makes open throw, so the caller gets the original
                // normal-folder path instead.
                return subName
            }
            return fileName
        }

        const val BASE = "sdk/image/combo/normal/"

        const val BG = BASE + "bg.9.png"

        const val BG_TWO = BASE + "bg_two.9.png"

        const val BTN = BASE + "btn.9.png"

        const val BTN_FRAME = BASE + "btn_frame.9.png"

        const val BTN_PRESSED = BASE + "btn_pressed.9.png"

        const val BTN_TWO = BASE + "btn_two.9.png"

        const val BTN_TWO_PRESSED = BASE + "btn_two_pressed.9.png"

        const val CLOSE = BASE + "close.png"

        const val CLOSE_GRAY = BASE + "close_gray.png"
    }
}
