/*
 * Drives the webview and share jobs from the engine side and from a page, then checks what reaches
 * the engine's message list, the shown dialog and the started activities. Each step is followed by
 * idle() so that work posted to the main looper has run before the assertions. Page events are
 * fired by hand through the shadow WebView's client, because no page actually loads. A single page
 * is addressed by the name "page" throughout, and sent() uses the same name to pick its messages
 * back out.
 */
package com.landaRen.sdk.webview

import android.content.Intent
import android.view.View
import com.landaRen.sdk.webview.framework.WebDialog
import com.torvinor.framework.GameHarness
import com.torvinor.support.basewebview.js.JsBridge
import com.unity3d.player.UnityPlayer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WebViewJobsTest : GameHarness() {

    /**
     * The condition is always true, so this idles the main looper once and returns at once; it
     * only flushes what earlier calls posted.
     */
    private fun idle() = waitUntil { true }

    /**
     * Returns the data (third element) of the newest message sent to the object "page" under that
     * method name, or null when none was sent.
     */
    private fun sent(method: String) = UnityPlayer.messages.lastOrNull { it[0] == "page" && it[1] == method }?.get(2)

    @Test
    fun engineOpensAPageAtAFrameAndGetsItsEvents() {
        UnityPlayer.messages.clear()
        MiHoYoWebview.init("page")
        MiHoYoWebview.setFrame("page", 10, 20, 300, 200)
        MiHoYoWebview.load("page", "http://127.0.0.1:18765/page")
        MiHoYoWebview.show("page")
        idle()
        val content = MiHoYoWebview.get("page").contentWebView
        val dialog = ShadowDialog.getLatestDialog() as WebDialog
        assertTrue(dialog.isShowing)
        // setFrame's 10 and 20 become the content view's x and y, and 300 becomes its layout
        // width.
        assertEquals(10f, content.x)
        assertEquals(20f, content.y)
        assertEquals(300, content.layoutParams.width)
        val webView = content.webView
        assertEquals("http://127.0.0.1:18765/page", shadowOf(webView).lastLoadedUrl)
        val client = shadowOf(webView).webViewClient
        client.onPageStarted(webView, "http://127.0.0.1:18765/page", null)
        client.onPageFinished(webView, "http://127.0.0.1:18765/page")
        assertEquals("http://127.0.0.1:18765/page", sent("OnGetWebViewPageFinish"))
        assertTrue(client.shouldOverrideUrlLoading(webView, "uniwebview://action?x=1"))
        assertEquals("uniwebview://action?x=1", sent("OnGetWebViewMessage"))
        client.onReceivedError(webView, -2, "host lookup", "http://127.0.0.1:18765/gone")
        assertEquals(-2, JSONObject(sent("OnGetWebViewPageError")!!).getInt("code"))

        MiHoYoWebview.hide("page")
        idle()
        // Hiding leaves the dialog showing and only sets its window's decor view to GONE; show
        // turns it back to VISIBLE.
        assertEquals(View.GONE, dialog.window!!.decorView.visibility)
        MiHoYoWebview.show("page")
        idle()
        assertEquals(View.VISIBLE, dialog.window!!.decorView.visibility)
        MiHoYoWebview.close("page")
        idle()
        assertFalse(dialog.isShowing)
        assertEquals("close", sent("OnGetWebViewPageClose"))
        // close dismisses the dialog, reports "close" and drops the name, so get returns null.
        assertNull(MiHoYoWebview.get("page"))
    }

    @Test
    fun shareFromTheGameStartsTheShareIntentAndAnswers() {
        invoke("all_game_init", "")
        invoke("share_share", """{"title":"T","text":"hello"}""")
        val chooser = shadowOf(game.get().application).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("hello", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(0, JSONObject(await("share_share")!!).getInt("ret"))
        // A package that is not installed answers ret -3 instead of 0.
        invoke("share_share", """{"text":"hello","package":"com.example.absent"}""")
        assertEquals(-3, JSONObject(await("share_share")!!).getInt("ret"))
    }

    @Test
    fun pageSharesThroughItsBridgeAndTakesTheVolume() {
        invoke("all_game_init", "")
        MiHoYoWebview.init("page")
        idle()
        val webView = MiHoYoWebview.get("page").contentWebView.webView
        invoke("web_set_volume", "0.5")
        assertTrue(shadowOf(webView).lastEvaluatedJavascript.contains("m.volume=0.5"))
        // The bridge message names its callback, so the answer comes back as JavaScript calling
        // onShared with the result JSON; the check strips that call to parse it.
        JsBridge(webView).postMessage("""{"method":"onMenuShare","data":{"text":"hi"},"callback":"onShared"}""")
        waitUntil { shadowOf(webView).lastEvaluatedJavascript.startsWith("onShared(") }
        assertEquals(0, JSONObject(shadowOf(webView).lastEvaluatedJavascript.removePrefix("onShared(").removeSuffix(")")).getInt("ret"))
    }
}
