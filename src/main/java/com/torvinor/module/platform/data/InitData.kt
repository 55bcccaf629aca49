package com.torvinor.module.platform.data

/**
 * 初始化相关信息
 */
class InitData {
    ///  初始化时缓存的协议信息
    var protocol: Boolean = true

    /**
     * 是否启动二维码
     */
    var qrEnabled: Boolean = true

    /**
     * 统计类型
     */
    var analysisType: Int = 1

    /**
     * 是否禁用 腾讯的 防沉迷
     */
    var disableYSDKGuard: Boolean = true
}
