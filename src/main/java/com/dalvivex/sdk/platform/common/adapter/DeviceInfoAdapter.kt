/*
 * Binds a list of device entries to DeviceInfoView rows that show each device model and a relative
 * login time. The elapsed seconds are compared against thresholds to choose minutes, hours, days
 * or 30-day months, and the count is formatted into a localized string from OSTools.
 */
package com.dalvivex.sdk.platform.common.adapter

import android.content.Context
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dalvivex.sdk.platform.common.utils.OSTools
import com.dalvivex.sdk.platform.common.view.DeviceInfoView
import com.dalvivex.sdk.platform.entity.DeviceInfoEntity

class DeviceInfoAdapter(private val context: Context, private val data: List<DeviceInfoEntity>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return DeviceInfoViewHolder(DeviceInfoView(context))
    }

    override fun getItemCount(): Int {
        return data?.size ?: 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DeviceInfoViewHolder) {
            // data is non-null here because getItemCount returns 0 for null data, so no row is
            // ever bound in that case.
            val item = data!![position]
            holder.view.deviceModeView.text = item.deviceModel
            val now = System.currentTimeMillis()
            // createdTime is in seconds: it is scaled to milliseconds, subtracted from now, and
            // the difference is turned back into whole seconds.
            var offset = (now - item.createdTime * 1000) / 1000L
            // Anything under a minute, including a negative offset from a future createdTime, is
            // shown as 1 minute.
            if (offset < 60) {
                // 小于60秒，算1分钟前
                offset = 60L
            }
            var labText = ""
            // 分钟内
            if (offset < 3600) {
                val minutes = offset / 60L
                labText = OSTools.getString("other_device_login_minute_number") // 分钟前
                labText = labText.format(minutes)
            } else if (offset < 3600 * 24) { // 小时内
                val hours = offset / 3600L

                labText = OSTools.getString("other_device_login_hour_number") // 小时前
                labText = labText.format(hours)
            } else if (offset < 3600 * 24 * 30) { // 天内
                val days = offset / (3600 * 24L)

                labText = OSTools.getString("other_device_login_day_number") //天前
                labText = labText.format(days)
            } else { // 月内
                val months = offset / (3600 * 24 * 30L)

                labText = OSTools.getString("other_device_login_month_number") //月前
                labText = labText.format(months)
            }

            holder.view.loginTimeView.text = labText
        }
    }

    class DeviceInfoViewHolder(val view: DeviceInfoView) : RecyclerView.ViewHolder(view)
}
