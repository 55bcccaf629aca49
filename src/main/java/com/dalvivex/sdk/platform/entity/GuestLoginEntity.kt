/*
 * Gson-mapped guest login reply that obtainGuest turns into a local guest Account. It uses the
 * stored guest account name, guestId as the uid and the current time as the login time.
 */
package com.dalvivex.sdk.platform.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dalvivex.sdk.platform.common.utils.OSTools

class GuestLoginEntity {

    @Expose
    @SerializedName("guest_id")
    val guestId: Long = -1

    fun obtainGuest(): Account {
        val account = Account()
        account.loginAccount = OSTools.getString("guest_account")
        // If guest_id is missing from the JSON, uid becomes "-1".
        account.uid = guestId.toString()
        // 3: 游客登录类型
        account.type = Account.TYPE_GUEST
        account.loginTime = System.currentTimeMillis()
        return account
    }

}
