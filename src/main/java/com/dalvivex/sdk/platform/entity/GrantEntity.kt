/*
 * Gson-mapped result of a successful login, holding the game token.
 */
package com.dalvivex.sdk.platform.entity

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * 登录成功后实体
 */
class GrantEntity {

    @Expose
    @SerializedName("game_token")
    val gameToken: String = ""

}
