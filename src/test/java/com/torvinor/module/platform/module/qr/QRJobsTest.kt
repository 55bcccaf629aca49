/*
 * Tests the QR login scan on SdkScreens. Before each test start sets the env, English and a device
 * id; login signs alice in by password. scan renders a real QR image of the given text, points the
 * scanner at it through a system property, grants the camera and builds the CaptureActivity that
 * login_scan_code started. A code for this app leads to a confirmation dialog and a success toast,
 * a code for another app only toasts invalid and keeps the scanner open, and without a login no
 * scanner starts.
 */
package com.torvinor.module.platform.module.qr

import android.Manifest
import com.dalvivex.sdk.platform.SdkScreens
import com.dalvivex.sdk.platform.find
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.torvinor.module.platform.utils.PlatformTools
import com.torvinor.module.platform.view.EnsureTwoBtnDialog
import com.torvinor.module.platform.zxing.android.CaptureActivity
import com.torvinor.support.base.BaseInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class QRJobsTest : SdkScreens() {

    @Before
    fun start() {
        invoke("all_set_env", "2")
        invoke("all_set_language", "en")
        // the device the QR ticket is scanned and confirmed on
        invoke("info_set_device_id", null)
        // Until the language strings load, the lookup is expected to give back the key itself;
        // waiting for a change means later toast texts can be resolved.
        assertTrue(waitUntil { BaseInfo.instance.getString("combo_login_first") != "combo_login_first" })
    }

    /**
     * alice logged in through login_login.
     */
    private fun login() {
        await("login_init")
        invoke("login_login", "")
        passwordLogin("alice")
        assertEquals(0, loginResult().getInt("ret"))
    }

    /**
     * login_scan_code with the scanner's camera on a QR code of text: the scanner screen.
     */
    private fun scan(text: String): CaptureActivity {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        val image = BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB)
        // Set modules are painted black and all other pixels white, 200 by 200.
        for (x in 0 until 200) for (y in 0 until 200) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        // The PNG goes to a temp file that is deleted when the JVM exits.
        val file = File.createTempFile("code", ".png").apply { deleteOnExit() }
        ImageIO.write(image, "png", file)
        // CaptureActivity reads the image path from this system property.
        System.setProperty(CaptureActivity.IMAGE, file.path)
        shadowOf(game.get().application).grantPermissions(Manifest.permission.CAMERA)
        invoke("login_scan_code", "")
        // Started activities are drained until the scanner's, skipping any started before it;
        // first throws if none is found.
        val started = generateSequence { shadowOf(game.get()).nextStartedActivity }
            .first { it.component?.className == CaptureActivity::class.java.name }
        // The scanner is built from the started intent, so it sees the same extras.
        return Robolectric.buildActivity(CaptureActivity::class.java, started).setup().get()
    }

    /**
     * Waits until a toast has shown the text resolved for key.
     */
    private fun toast(key: String) = waitUntil { ShadowToast.showedToast(PlatformTools.getString(key)) }

    @Test
    fun validCodeIsConfirmedAfterAgreeing() {
        login()
        // This url differs from the one in codeOfAnotherAppIsInvalid only in app_id and app_name,
        // so those alone decide between valid and invalid.
        val scanner = scan("https://127.0.0.1/qrcode?app_id=4&ticket=${server.qrTicket()}&app_name=Demo")
        assertTrue(waitUntil { ShadowDialog.getLatestDialog() is EnsureTwoBtnDialog })
        // A valid code finishes the scanner before the user confirms.
        assertTrue(scanner.isFinishing)
        ShadowDialog.getLatestDialog().window!!.decorView.find(PlatformTools.getString("combo_ensure_login"))!!.performClick()
        assertTrue(toast("combo_scan_qrcode_succ"))
    }

    @Test
    fun codeOfAnotherAppIsInvalid() {
        login()
        val scanner = scan("https://127.0.0.1/qrcode?app_id=5&ticket=${server.qrTicket()}&app_name=Other")
        assertTrue(toast("combo_invalid_qrcode"))
        // An invalid code leaves the scanner open to scan again.
        assertFalse(scanner.isFinishing)
        assertFalse(ShadowDialog.getLatestDialog() is EnsureTwoBtnDialog)
    }

    @Test
    fun scanNeedsALogin() {
        // The logout makes sure no account is signed in for this scan.
        invoke("login_logout_without_confirm", "")
        invoke("login_scan_code", "")
        assertTrue(toast("combo_login_first"))
        // No scanner activity was started.
        assertNull(shadowOf(game.get()).nextStartedActivity)
    }
}
