/*
 * Gson-mapped account check result: whether the account exists and whether a further verification
 * step is required.
 */
package com.dalvivex.sdk.platform.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CheckAccountEntity {

    var exist = false

        private set

    @Expose
    @SerializedName("mmt_requred")
    var mmtRequred = false
        private set

}
