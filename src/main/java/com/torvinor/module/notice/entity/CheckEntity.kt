/*
 * Holds two flags for a notice check, both false by default.
 */
package com.torvinor.module.notice.entity

class CheckEntity {
    var alert = false // 是否弹出公告
    var remind = false // 是否开启红点提示
}
