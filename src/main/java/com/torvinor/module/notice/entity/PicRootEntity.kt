package com.torvinor.module.notice.entity

/**
 * The data of getAlertPic: the pictures to pop up.
 */
class PicRootEntity {
    var list: List<PicEntity>? = null
}
