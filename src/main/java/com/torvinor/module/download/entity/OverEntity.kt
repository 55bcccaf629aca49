package com.torvinor.module.download.entity

/**
 * Result holder for a download. Every field stays zero or an empty string until it is set.
 */
class OverEntity {

    //包的标识
    var identifier = ""

    //文件路径
    var path = ""

    //连接地址
    var url = ""

    //下载的状态
    var state: Int = 0

    //下载时长
    var downloadTime: Long = 0L

    //包的进度
    var progress: Float = 0f

    //速度
    var speed: Long = 0L

    //文件总大小
    var totalFileSize: Long = 0L

    //已下载大小
    var tmpFileSize: Long = 0L

    //错误码
    var errorCode: Int = 0

    //错误信息
    var errorMessage: String = ""
}
