package com.dalvivex.sdk.platform.constants

/**
 * 支付场景
 */
enum class PayScene{

    /**
     * 开始
     */
    PayStart,

    /**
     * 获取商品详情
     */
    PayQuerySkuDetails,

    /**
     * 创建支付订单
     */
    CreateOrder,

    /**
     * 调起支付
     */
    LaunchBilling,

    /**
     * 订单校验
     */
    PayVerify,

    /**
     * 订单消耗
     */
    PayConsume,

    /**
     * 支付结束
     */
    PayEnd

}
