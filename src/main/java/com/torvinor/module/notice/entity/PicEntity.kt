package com.torvinor.module.notice.entity

class PicEntity {
    /**
     * id 公告配置id
     */
    var id = 0

    /**
     * mode    展示类型
     */
    var mode = 0
    /**
     * Defaults to empty strings, so these are never null when unset.
     */
    var img: String = ""
    //点击跳转页面
    var url: String = ""
}
