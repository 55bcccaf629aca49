/*
 * Lists the names of localized string resources, kept as plain constants so lookup happens by name
 * at run time. Each value must match a resource name exactly, so renaming one means renaming it in
 * every localized strings file too.
 */
package com.torvinor.module.platform.constants

/**
 * 硬编码字符串，用于
 * 获取 string-xxx.xml 中的字段 combo_platform_ensure
 */
object S {
    /**
     * Most values carry a combo_ prefix. TIPS_OK, the oversea_ entries, the status_code_ entries,
     * SCAN_TIPS_REQUEST_CAMERA_PERMISSION, the upload title and CREATE_ORDER_FAILED do not, so
     * values cannot be derived from constant names.
     */
    const val ENSURE = "combo_platform_ensure"
    const val ENSURE_EXIT = "combo_platform_ensure_exit"
    const val ENSURE_LOGOUT = "combo_platform_ensure_logout"
    const val ENSURE_LOGIN = "combo_ensure_login"
    const val ENSURE_LOGIN_TIPS = "combo_ensure_login_tips"
    const val CANCEL = "combo_platform_cancel"
    const val TIPS_OK = "tips_ok"
    const val RE_LOGIN = "combo_re_login"
    const val NEED_REALNAME = "oversea_realname"
    const val NEED_GUARDIAN = "oversea_guardian"
    const val GO_SETTING = "combo_go_setting"
    const val LOGIN_FIRST = "combo_login_first"

    const val QRCODE_TITLE = "combo_qrcode_title"
    const val QRCODE_NOTICE_PERMISSION = "combo_qrcode_notice_permission"
    const val QRCODE_NOTICE_SCAN = "combo_qrcode_notice_scan"
    const val EXPIRED_QRCODE = "combo_expired_qrcode"
    const val QRCODE_FAILED = "combo_qrcode_failed"
    const val QRCODE_SUCCESS = "combo_qrcode_success"
    const val INVALID_QRCODE = "combo_invalid_qrcode"
    const val GUEST_SCAN_INVALID = "combo_guest_scan_invalid"

    /**
     * 429 is itself a 4xx code, so a caller that wants the 429 text must test for it before the
     * general 4xx case.
     */
    const val HTTP_BUSY_5xx = "status_code_5xx"
    const val HTTP_BUSY_4xx = "status_code_4xx"
    const val HTTP_BUSY_429 = "status_code_429"

    const val SCAN_TIPS_REQUEST_CAMERA_PERMISSION = "scan_tips_request_camera_permission"


    //  用于上传图片
    const val FILE_UPLOAD_SETTING_CAMERA_TITLE: String =
        "file_upload_setting_camera_title"
    /**
     * The resource name is mixed case: createOrder_failed.
     */
    const val CREATE_ORDER_FAILED = "createOrder_failed"
}
