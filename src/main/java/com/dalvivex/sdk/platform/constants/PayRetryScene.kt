package com.dalvivex.sdk.platform.constants

/**
 * 支付重试场景
 */
enum class PayRetryScene{

    /**
     * 重试-开始
     */
    PayRetryStart,

    /**
     * 重试-订单校验
     */
    PayRetryVerify,

    /**
     * 重试-获取商品详情
     */
    PayRetryQuerySkuDetails,

    /**
     * 重新发放
     */
    Reissue,

    /**
     * 重试-订单消耗
     */
    PayRetryConsume,

    /**
     * 重试-结束
     */
    PayRetryEnd

}
