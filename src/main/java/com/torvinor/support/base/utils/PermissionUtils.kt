package com.torvinor.support.base.utils

import android.app.Activity
import android.content.Intent

/**
 * Where the activity's permission and settings results arrive for the share module; nothing in
 * this program asks for a permission through it yet.
 */
object PermissionUtils {
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String?>?, grantResults: IntArray?) {}

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {}
}
