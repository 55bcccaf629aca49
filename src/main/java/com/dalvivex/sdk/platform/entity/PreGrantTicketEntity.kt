package com.dalvivex.sdk.platform.entity

/**
 * @description: 获取 ticket
 */
class PreGrantTicketEntity {
    /**
     * Defaults to empty, so an absent ticket reads as "" rather than null.
     */
    val ticket: String = ""
}
