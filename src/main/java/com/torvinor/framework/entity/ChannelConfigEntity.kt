package com.torvinor.framework.entity

/**
 * One entry of channel_config_v1.5.json: module name, class name and its params as JSON text.
 */
class ChannelConfigEntity {
    var moduleName: String? = null
    var modulePath: String? = null
    var extParams: String? = null
}
