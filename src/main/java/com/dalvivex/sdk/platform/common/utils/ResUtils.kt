/*
 * Looks up a string resource by its name rather than its id, and returns an empty string when no
 * such resource exists.
 */
package com.dalvivex.sdk.platform.common.utils

import android.content.Context
import android.content.res.Resources
import com.landaRen.support.utils.LogUtils

class ResUtils {

    companion object {

        fun getString(context: Context, resName: String): String {
            try {
                // getIdentifier yields 0 for an unknown name, and getString(0) then throws the
                // NotFoundException caught below.
                return context.getString(
                    context.resources.getIdentifier(
                        resName,
                        "string",
                        context.packageName
                    )
                )
            } catch (e: Resources.NotFoundException) {
                LogUtils.i("Resources Not Found $resName", e)
                return ""
            }
        }
    }
}
