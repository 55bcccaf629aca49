package com.dalvivex.sdk.platform.common

class OSException : Exception {
    //错误码
    var code = 0

    /**
     * 构造一个基本异常.
     *
     * @param message 信息描述
     */
    constructor(message: String) : super(message)

    /**
     * 构造一个基本异常.
     *
     * @param code    错误码
     * @param message 信息描述
     */
    constructor(code: Int, message: String) : this(message) {
        // Stays 0 when only a message is given.
        this.code = code
    }
}
