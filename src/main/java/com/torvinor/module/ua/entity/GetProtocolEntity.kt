package com.torvinor.module.ua.entity

/**
 * The answer of compareProtocolVersion: whether the versions sent differ from the current ones,
 * and the current ones.
 */
class GetProtocolEntity {
    var modified = false
    var protocol = Protocol()

    class Protocol {
        var major = 0
        var minimum = 0
    }
}
