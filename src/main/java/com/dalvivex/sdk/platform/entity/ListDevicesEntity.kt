/*
 * Carries a device list and the latest id, and makes them Parcelable so they can be passed between
 * Android components. The parcel constructor reads devices and then latestId, the order
 * writeToParcel writes them. Changing one order without the other breaks the read.
 */
package com.dalvivex.sdk.platform.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ListDevicesEntity() : Parcelable {

    var devices: ArrayList<DeviceInfoEntity>? = arrayListOf()
    @Expose
    @SerializedName("latest_id")
    var latestId: Long = 0L

    constructor(parcel: Parcel) : this() {
        // createTypedArrayList gives null when a null list was written, which is why devices is
        // nullable.
        devices = parcel.createTypedArrayList(DeviceInfoEntity.CREATOR)
        latestId = parcel.readLong()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(devices)
        parcel.writeLong(latestId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ListDevicesEntity> {
        override fun createFromParcel(parcel: Parcel): ListDevicesEntity {
            return ListDevicesEntity(parcel)
        }

        override fun newArray(size: Int): Array<ListDevicesEntity?> {
            return arrayOfNulls(size)
        }
    }


}
