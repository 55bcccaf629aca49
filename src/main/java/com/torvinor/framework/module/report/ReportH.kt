package com.torvinor.framework.module.report

import com.torvinor.support.config.ConfigCenter

object ReportH {

    /**
     * Rebuilt from the current config on every read.
     */
    val url: String get() = ConfigCenter.currentConfig().dataReportDomain + "dataUpload"

}
