package com.torvinor.module.ua.entity

/**
 * What is stored per device or user: -1 in needShow once the agreement is accepted, and the
 * protocol versions last seen.
 */
class ProtocolCacheEntity {
    var needShow = 1
    var isUpdate = false
    var major = 0
    var minimum = 0
}
