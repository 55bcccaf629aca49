package com.torvinor.module.ua.entity

/**
 * The body of operateAgreement: the user's answer (ACCEPT or DENY) to an ad agreement version.
 */
class OperateAgreementEntity {
    var agreementId = 0
    var agreementVersion = 0
    var operation = ""
    var token: String? = null
    var uid: String? = null

    fun toMap(): Map<String, Any?> = mapOf(
        "uid" to uid, "token" to token, "agreement_id" to agreementId,
        "agreement_version" to agreementVersion, "operation" to operation
    )
}
