package com.dalvivex.sdk.platform.entity

/**
 * Action ticket (mdk/shield/api/actionTicket) for a bind step.
 */
class TicketEntity {
    val ticket: String = ""
}
