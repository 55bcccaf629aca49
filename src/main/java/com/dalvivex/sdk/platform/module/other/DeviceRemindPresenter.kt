/*
 * Fires the device acknowledgement and ignores its result. The subscription is still tracked in
 * compositeSubscription.
 */
package com.dalvivex.sdk.platform.module.other

import com.dalvivex.sdk.platform.common.http.NoContextSubscriber
import com.dalvivex.sdk.platform.common.mvp.BaseMvpPresenter
import com.dalvivex.sdk.platform.config.SdkConfig
import com.dalvivex.sdk.platform.entity.ListDevicesEntity

class DeviceRemindPresenter(activity: DeviceRemindActivity) :
    BaseMvpPresenter<DeviceRemindActivity?, DeviceRemindModel?>(
        activity, DeviceRemindModel()
    ) {
    fun ackNewerDevices(entity: ListDevicesEntity) {
        // latestId is widened to Long. Token and uid are read from currentAccount at call time and
        // are null when no account is set. The empty call means success does nothing here.
        mModel!!.ackNewerDevices(
            entity.latestId.toLong(),
            SdkConfig.getInstance().currentAccount?.token,
            SdkConfig.getInstance().currentAccount?.uid
        )?.subscribe(object : NoContextSubscriber<Any?>() {
            override fun call(data: Any?) {}
        })?.let { compositeSubscription!!.add(it) }
    }
}
