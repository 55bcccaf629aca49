/*
 * Maps short module keys to fully qualified class names, kept as plain strings, so nothing is
 * loaded or checked here. Each call builds a new map, and what uses the names lies outside this
 * code.
 */
package com.landaren.combo;

import com.landaren.combo.base.IComboModuleFactory;

import java.util.HashMap;

public class ComboModuleFactoryImpl implements IComboModuleFactory {
    @Override
    public HashMap loadSupportModules() {
        // The map is fresh on every call, so a caller may change it without affecting other
        // callers. Putting a key twice would silently keep only the later class name.
        HashMap<String, String> supportModules = new HashMap<>();
        supportModules.put("share", "com.torvinor.module.share.ShareModule");
        supportModules.put("report", "com.torvinor.framework.module.report.ReportModule");
        supportModules.put("web", "com.landaRen.sdk.webview.module.WebViewModule");
        supportModules.put("user_agreement","com.torvinor.module.ua.UserAgreementModule");
        supportModules.put("info",  "com.torvinor.framework.module.info.InfoModule");

        supportModules.put("push", "com.torvinor.module.push.PushModule");
        supportModules.put("ad", "com.landaren.combo.ad.AdvertiseModule");
        supportModules.put("download", "com.torvinor.module.download.DownloadModule");
        supportModules.put("notice", "com.torvinor.module.notice.NoticeModule");
        supportModules.put("launch", "com.torvinor.framework.module.launch.LaunchModule");
        supportModules.put("login", "com.torvinor.module.platform.PlatformModule");
        supportModules.put("crash", "com.landaren.combo.crash.CrashReportModule");
        return supportModules;
    }
}
