package com.torvinor.framework.module.report

import com.torvinor.support.config.ConfigCenter

object ReportH {

    /**
     * The path is appended with no separator, so dataReportDomain has to end with a slash.
     */
    fun getUrl(): String = ConfigCenter.currentConfig().dataReportDomain + "dataUpload"

}
