/*
 * Stand-in for the camera scanner library's settings, handed to CaptureActivity as an extra: where
 * the scanned text goes and the words the screen shows.
 */
package com.torvinor.module.platform.zxing.bean;

import com.torvinor.module.platform.zxing.android.CaptureActivity;

import java.io.Serializable;

public class ZxingConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean fullScreenScan;
    private ScanResult scanResult;
    private UINoticeWords noticeWords;

    public void setFullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public UINoticeWords getNoticeWords() {
        return noticeWords;
    }

    public void setNoticeWords(UINoticeWords noticeWords) {
        this.noticeWords = noticeWords;
    }

    /**
     * Gets each code read; the receiver answers through the handle: onValid or onInvalid.
     */
    public interface ScanResult {
        void onScanResult(String text, CaptureActivity handle);
    }
}
