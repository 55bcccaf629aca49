/*
 * Holds a product's prices as strings, with currency and country defaulting to CNY and CHN.
 */
package com.dalvivex.sdk.platform.entity

class ProductPriceEntity {
    var productId = ""
    var price = ""
    var rawPrice = ""
    var currencyCode = "CNY"
    var countryCode = "CHN"
    var localizedTitle: String? = ""
    var localizedDescription: String? = ""
    var currencySymbol: String? = ""
}
