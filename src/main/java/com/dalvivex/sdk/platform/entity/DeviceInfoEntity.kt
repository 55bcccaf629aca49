/*
 * Device record parsed from JSON by Gson and passed between Android components as a Parcelable.
 * The parcel constructor and writeToParcel must use the same field order, and CREATOR rebuilds
 * instances through that constructor.
 */
package com.dalvivex.sdk.platform.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DeviceInfoEntity() : Parcelable {

    /**
     * Starts at -1 and is not mapped by any Gson annotation.
     */
    var client = -1

    @Expose
    @SerializedName("device_id")
    var deviceId: String? = ""

    @Expose
    @SerializedName("device_model")
    var deviceModel: String? = ""

    @Expose
    @SerializedName("device_name")
    var deviceName: String? = ""

    @Expose
    @SerializedName("created_at")
    var createdTime: Long = 0

    /**
     * Reads in the same order writeToParcel writes: client, createdTime, then the three strings.
     * Changing one order without the other would shift every later field.
     */
    constructor(parcel: Parcel) : this() {
        client = parcel.readInt()
        createdTime = parcel.readLong()
        deviceId = parcel.readString()
        deviceModel = parcel.readString()
        deviceName = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(client)
        parcel.writeLong(createdTime)
        parcel.writeString(deviceId)
        parcel.writeString(deviceModel)
        parcel.writeString(deviceName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<DeviceInfoEntity> {
        override fun createFromParcel(parcel: Parcel): DeviceInfoEntity {
            return DeviceInfoEntity(parcel)
        }

        override fun newArray(size: Int): Array<DeviceInfoEntity?> {
            return arrayOfNulls(size)
        }
    }


}
