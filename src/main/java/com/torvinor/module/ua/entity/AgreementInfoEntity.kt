/*
 * Holds one agreement record read through Gson, each exposed field mapped to its snake_case JSON
 * name with a non-null default.
 */
package com.torvinor.module.ua.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class AgreementInfoEntity {
    object UserStatus {
        const val ACCEPTED = "ACCEPTED"
        const val DENIED = "DENIED"
    }

    object Title {
        const val AGREEMENT_UPDATE = "AGREEMENT_UPDATE"
        const val NEW_AGREEMENT = "NEW_AGREEMENT"
    }

    @Expose
    @SerializedName("agreement_id")
    var agreementId = 0

    @Expose
    @SerializedName("agreement_version")
    var agreementVersion = 0

    @Expose
    @SerializedName("content_url")
    var contentUrl = ""

    @Expose
    @SerializedName("show_dialog_reason")
    var reason = ""

    @Expose
    @SerializedName("user_status")
    var userStatus = ""
    var title = ""
}
