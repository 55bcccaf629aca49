/*
 * String constants for the user-agreement module, in a stateless object grouped into agreement
 * keys, call-context keys and ad-agreement keys.
 */
package com.torvinor.module.ua.constants

object Keys {

    /**
     * NAME and USER_AGREEMENT_KEY hold the same string, so the two match each other in any lookup
     * or string compare.
     */
    const val NAME = "user_agreement"
    const val PRIVACY_KEY = "privacy"
    const val USER_AGREEMENT_KEY = "user_agreement"
    const val UPDATE_MAJOR_KEY = "update_major"
    const val ONLY_ACCEPT_KEY = "only_accept"
    const val LOCAL_KEY = "protocol_"


    const val SOURCE_MODULE_NAME = "source_module_name"
    const val SOURCE_FUC_NAME = "source_fuc_name"
    const val IS_FIRST = "is_first"
    const val IS_ON_LAUNCH = "is_on_launch"
    const val IS_UA_FIRST = "is_ua_first"
    const val TYPE = "type"
    const val DIALOG_STYLE = "dialog_style"
    const val AGREEMENT_TYPE = "agreement_type"

    const val TITLE_AD_AGREEMENT = "title_ad_agreement"
    const val URL_AD_AGREEMENT = "url_ad_agreement"
    const val REASON_SHOW_AD_AGREEMENT = "reason_show_ad_agreement"
    const val USER_STATUS_AD_AGREEMENT = "user_status_ad_agreement"
}
