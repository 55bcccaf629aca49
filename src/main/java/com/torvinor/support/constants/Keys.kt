/*
 * Holds shared string key names; each value is its constant's name in lowercase.
 */
package com.torvinor.support.constants

object Keys {
    val COMBO_CLIENT_CONFIG = "combo_client_config"
    val EMAIL_BIND_REMIND = "email_bind_remind"
    val EMAIL_BIND_REMIND_INTERVAL = "email_bind_remind_interval"
    val ENABLE_BIND_GOOGLE_PAY_AID_UID = "enable_bind_google_pay_aid_uid"
    val DISABLE_EMAIL_BIND_SKIP = "disable_email_bind_skip"
    val VALS = "vals"
    val KIBANA_DB_IS_UPDATE = "kibana_db_is_update"
}
