/*
 * Game-side purchase request, passed between Android components as a Parcelable and able to format
 * its amount, counted in cents, for display. The secondary constructor reads fields in the same
 * order writeToParcel writes them, with amount first and the eight nullable strings after it, so
 * the two must change together.
 */
package com.dalvivex.sdk.platform.entity

import android.os.Parcel
import android.os.Parcelable

class GamePayEntity(
    val amount: Int,
    val productName: String? = "",
    val productId: String? = "",
    val productDesc: String? = "",
    val productType: String?,
    val orderId: String? = "",
    val notifyUrl: String? = "",
    val expend: String? = "",
    val currency: String? = ""
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    /**
     * 金额（分）转成带两位小数的字符串
     */
    fun getAmountStr(): String {
        // Pads to at least three digits so at least one digit is left before the point. For
        // example, 5 becomes "005" and formats as "0.05", while 1234 formats as "12.34".
        var count2Digits = amount.toString()
        if (count2Digits.length < 3) {
            count2Digits = addZero(count2Digits, 3 - count2Digits.length)
        }
        return StringBuilder()
            .append(count2Digits.substring(0, count2Digits.length - 2))
            .append(".")
            .append(count2Digits.substring(count2Digits.length - 2))
            .toString()
    }

    /**
     * Prepends num zeros by recursion, one per call, and returns str unchanged when num is zero or
     * less.
     */
    private fun addZero(str: String, num: Int): String {
        return if (num > 0) {
            addZero("0$str", num - 1)
        } else {
            str
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(amount)
        parcel.writeString(productName)
        parcel.writeString(productId)
        parcel.writeString(productDesc)
        parcel.writeString(productType)
        parcel.writeString(orderId)
        parcel.writeString(notifyUrl)
        parcel.writeString(expend)
        parcel.writeString(currency)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GamePayEntity> {
        override fun createFromParcel(parcel: Parcel): GamePayEntity {
            return GamePayEntity(parcel)
        }

        override fun newArray(size: Int): Array<GamePayEntity?> {
            return arrayOfNulls(size)
        }
    }


}
