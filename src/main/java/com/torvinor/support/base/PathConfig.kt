package com.torvinor.support.base

import android.content.Context

/**
 * The folder of the downloaded fonts, <language>.ttf each; it ends with a separator.
 */
fun getFontParentPath(context: Context): String = context.filesDir.absolutePath + "/font/"
