/*
 * Describes one product's price and localized text. Price is a Long, kept apart from the rawPrice
 * string.
 */
package com.dalvivex.sdk.platform.entity

internal class ProductInfoEntity {
    var price:Long = 0
    var localizedDescription:String? = ""
    var productIdentifier:String = ""
    var currencyCode:String = "CNY"
    var countryCode:String = "CHN"
    var localizedTitle:String? = ""
    var currencySymbol:String? = "\u00a5"
    var rawPrice:String = ""
}
