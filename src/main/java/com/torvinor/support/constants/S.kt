/*
 * Constant string identifiers: three for file-upload and tips buttons, and three for HTTP status
 * groups 429, 4xx and 5xx.
 */
package com.torvinor.support.constants

object S {
    const val FILE_UPLOAD_SETTING_CANCEL = "file_upload_setting_cancel"
    const val FILE_UPLOAD_SETTING_CONFIRM = "file_upload_setting_confirm"
    const val TIPS_BUTTON_CONFIRM = "tips_button_confirm"

    const val HTTP_BUSY_429 = "status_code_429"
    const val HTTP_BUSY_4xx = "status_code_4xx"
    const val HTTP_BUSY_5xx = "status_code_5xx"

}
