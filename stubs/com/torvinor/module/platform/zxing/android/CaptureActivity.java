/*
 * Stand-in for the camera scanner screen (the camera is a device): with the camera permission it
 * reads the image file that the system property "zxing.scan.image" names, in place of the camera's
 * picture, each time it comes to the front, decodes a QR code in it with zxing and hands the text to
 * the config's ScanResult. onValid closes the screen; after onInvalid it waits, as a scanner would.
 */
package com.torvinor.module.platform.zxing.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torvinor.module.platform.zxing.bean.UINoticeWords;
import com.torvinor.module.platform.zxing.bean.ZxingConfig;
import com.torvinor.module.platform.zxing.common.Constant;
import com.torvinor.module.platform.zxing.view.TwoBottomBtnDialog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CaptureActivity extends Activity {
    public static final String IMAGE = "zxing.scan.image";

    private ZxingConfig config;
    private UINoticeWords words;
    private TextView notice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = (ZxingConfig) getIntent().getSerializableExtra(Constant.INTENT_ZXING_CONFIG);
        words = config.getNoticeWords();
        setTitle(words.getTitle());
        notice = new TextView(this);
        setContentView(notice);
        if (cameraAllowed()) {
            notice.setText(words.getScanNotice());
        } else {
            notice.setText(words.getPermissionRequestNotice());
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (cameraAllowed()) {
            notice.setText(words.getScanNotice());
            return;
        }
        new TwoBottomBtnDialog(this, which -> {
            if (which == TwoBottomBtnDialog.RIGHT) {
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
            }
            finish();
        }, words.getSettingNotice(), words.getCancel(), words.getGoSetting()).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bitmap image = null;
        try (InputStream in = new FileInputStream(System.getProperty(IMAGE, ""))) {
            image = cameraAllowed() ? BitmapFactory.decodeStream(in) : null;
        } catch (IOException e) {
            // no picture
        }
        if (image == null) {
            return;
        }
        int width = image.getWidth(), height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
            config.getScanResult().onScanResult(text, this);
        } catch (ReaderException e) {
            // no code in the picture: keep waiting
        }
    }

    private boolean cameraAllowed() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public void onValid() {
        finish();
    }

    public void onInvalid() {
        // the screen stays for another code
    }
}
