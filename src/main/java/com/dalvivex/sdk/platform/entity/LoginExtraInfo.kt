/*
 * Holds the login type and a third-party token, both nullable.
 */
package com.dalvivex.sdk.platform.entity

internal class LoginExtraInfo(var type: Int?) {

    var thirdToken: String? = ""

    override fun toString(): String {
        return "LoginExtraInfo(type=$type, thirdToken=$thirdToken)"
    }


}
