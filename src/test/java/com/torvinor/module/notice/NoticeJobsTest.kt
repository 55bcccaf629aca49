/*
 * Drives the notice module through the string-keyed calls a game makes, on the GameHarness base
 * under Robolectric, and checks the dialogs, web pages and callbacks that result. Most tests first
 * call enterGame, which sets the env, waits for the announce url, sets the game parameters and
 * enters with a new role, then reads the red point and pop notice callbacks. Dialogs come from
 * ShadowDialog.getLatestDialog and their web views from Robolectric shadows, so each test inspects
 * whatever dialog the call before it opened. Page events, such as loads, bridge messages and
 * clicks, are driven by hand on those shadows.
 */
package com.torvinor.module.notice

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.torvinor.framework.view.FullScreenProgress
import com.torvinor.framework.GameHarness
import com.torvinor.module.notice.utils.NoticeUtils
import com.torvinor.module.notice.view.NoticePicPortraitView
import com.torvinor.support.basewebview.js.JsBridge
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.IOException
import java.time.Duration
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class NoticeJobsTest : GameHarness() {

    /**
     * The notice module is an object: pages left open would come back in the next test's activity.
     */
    @After
    fun closeNotices() = invoke("notice_close_notice", null)

    /**
     * Blocks on the named callback and returns the data field of its JSON payload as a string; a
     * null payload throws from the !! instead of failing an assertion.
     */
    private fun data(name: String) = JSONObject(await(name)!!).getString("data")

    /**
     * The env with its notice url, the game's parameters, then the role entering the game: the data
     * of the red point and the pop notice callbacks.
     */
    private fun enterGame(): List<String> {
        invoke("all_set_env", "2")
        // Polls until NoticeUtils has an announce url for the game's activity, so the later steps
        // do not run before the env has taken effect.
        assertTrue(waitUntil { NoticeUtils.getAnnounceUrl(game.get()) != null })
        invoke("info_set_game_parameters", """{"game":"demo","game_biz":"demo_global"}""")
        // System.nanoTime makes the role id differ on every call, so each test enters as a role
        // not seen before.
        invoke("login_enter_game", """{"server_id":"os_asia","role_id":"r${System.nanoTime()}","role_level":"10"}""")
        // The red point is awaited before the pop notice, and the list keeps that order, which is
        // the order enterGameNotifiesTheRedPointAndThePopNotice compares.
        return listOf(data("notice_notify_notice_red_point"), data("notice_notify_show_pop_notice"))
    }

    @Test
    fun enterGameNotifiesTheRedPointAndThePopNotice() {
        assertEquals(listOf("true", "true"), enterGame())
    }

    @Test
    fun showNoticeOpensThePageAndItsCloseBridgeClosesIt() {
        enterGame()
        invoke("notice_show_notice", null)
        // The cast fails if the latest dialog is not a NoticeDialog, so the cast is itself part of
        // the check.
        val dialog = ShadowDialog.getLatestDialog() as NoticeDialog
        assertTrue(dialog.isShowing)
        val page = shadowOf(dialog.webView.webView)
        // The loaded url is passed as the assertion message, so a failure shows which url was
        // loaded.
        assertTrue(page.lastLoadedUrl, page.lastLoadedUrl.contains("/notice?auth_appid=announcement"))
        (page.getJavascriptInterface("MiHoYoSDKInvoke") as JsBridge).postMessage("""{"method":"close"}""")
        assertTrue(waitUntil { !dialog.isShowing })
        // Closing is also reported to the game as a uniwebview close url on the
        // notice_notify_uniwebview callback.
        assertEquals("uniwebview://close", data("notice_notify_uniwebview"))
    }

    @Test
    fun aPageOpenedAfterTheFadeInHidesItsSpinnerOnceLoaded() {
        enterGame()
        invoke("notice_show_notice", null)
        val dialog = ShadowDialog.getLatestDialog() as NoticeDialog
        val web = dialog.webView.webView
        val page = shadowOf(web)
        // each load is slow enough for the spinner: it shows at 500 ms, the page is ready at 1.5 s
        fun load(url: String) {
            page.webViewClient.onPageStarted(web, url, null)
            // 600 ms takes the clock past the 500 ms delay, so the spinner is up before the page
            // finishes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
            page.webViewClient.onPageFinished(web, url)
            page.webChromeClient.onProgressChanged(web, 100)
            // Another 1000 ms makes 1.6 s in all, past the 1.5 s ready point, so the spinner
            // should have been removed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        }
        // Only direct children of the dialog window's decor view are searched; a
        // FullScreenProgress nested deeper would not count.
        fun spinnerShown() = (dialog.window!!.decorView as ViewGroup).let { decor ->
            (0 until decor.childCount).any { decor.getChildAt(it) is FullScreenProgress }
        }
        // The first load replays the url the dialog already loaded. The second adds a page
        // parameter, as a navigation inside the open page would, and must also leave no spinner
        // behind.
        load(page.lastLoadedUrl)
        assertEquals(View.VISIBLE, dialog.webView.visibility)
        assertFalse(spinnerShown())
        load(page.lastLoadedUrl + "&page=2")
        assertFalse(spinnerShown())
    }

    @Test
    fun closeButtonOfTheFullPageClosesIt() {
        enterGame()
        invoke("notice_show_notice", null)
        val dialog = ShadowDialog.getLatestDialog() as NoticeDialog
        // The close button is taken to be the last child of the web view's first child, so a
        // change to that layout order would click something else.
        val content = dialog.webView.getChildAt(0) as ViewGroup
        content.getChildAt(content.childCount - 1).performClick()
        assertTrue(waitUntil { !dialog.isShowing })
    }

    @Test
    fun popNoticeShowsThePagePreparedAtEnterGameAndCloseNoticeClosesIt() {
        enterGame()
        // invokeReturn gives the synchronous answer; "true" means a pop notice prepared during
        // enterGame was shown.
        assertEquals("true", invokeReturn("notice_show_pop_notice", null))
        val dialog = ShadowDialog.getLatestDialog() as NoticeDialog
        assertTrue(dialog.isShowing)
        invoke("notice_close_notice", null)
        assertTrue(waitUntil { !dialog.isShowing })
    }

    @Test
    fun setNoticeUrlOpensTheGivenPage() {
        enterGame()
        invokeReturn("notice_show_pop_notice", null)
        invoke("notice_close_notice", null)
        // The url given is the announce url plus a tab parameter, and the next show_notice must
        // load it.
        invoke("notice_set_notice_url", NoticeUtils.getAnnounceUrl(game.get()) + "&tab=2")
        invoke("notice_show_notice", null)
        val page = shadowOf((ShadowDialog.getLatestDialog() as NoticeDialog).webView.webView)
        assertTrue(page.lastLoadedUrl, page.lastLoadedUrl.contains("tab=2"))
    }

    @Test
    fun setVolumeSetsTheVolumeOfThePagesMedia() {
        enterGame()
        invokeReturn("notice_show_pop_notice", null)
        invoke("notice_set_volume", "0.5")
        val page = shadowOf((ShadowDialog.getLatestDialog() as NoticeDialog).webView.webView)
        // Only the last evaluated script is checked, so the volume script must be the last one the
        // page ran.
        assertTrue(page.lastEvaluatedJavascript, page.lastEvaluatedJavascript.contains("volume=0.5"))
    }

    @Test
    fun popImageShowsAPictureWhoseTapGoesToTheGame() {
        enterGame()
        // the pictures load in the background; until one has, showing ends at once with notice_pic_close
        assertTrue(waitUntil {
            (ShadowDialog.getLatestDialog() as? NoticePicDialog)?.isShowing == true ||
                invokeReturn("notice_show_pop_image", "false") == "x"
        })
        val dialog = ShadowDialog.getLatestDialog() as NoticePicDialog
        // Tapping the picture's content view sends the game-goto url to the game.
        dialog.findViewById<View>(NoticePicPortraitView.ID_CONTENT)!!.performClick()
        var tapped: String
        // notice_pic_close callbacks may arrive first. They are skipped until another uniwebview
        // url comes, and that url must be the gamegoto one.
        do tapped = data("notice_notify_uniwebview") while (tapped == "uniwebview://notice_pic_close")
        assertTrue(tapped, tapped.startsWith("uniwebview://gamegoto?page="))
        assertTrue(waitUntil { !dialog.isShowing })
    }

    @Test
    fun startServiceServesTheSdkAssetsOnLoopback() {
        invoke("notice_start_service", null)
        // The expected bytes are read from the app's assets under sdk/, while the served path
        // leaves that prefix out.
        val asset = game.get().assets.open("sdk/image/common/notice_pic_close.png").use { it.readBytes() }
        var served: ByteArray? = null
        assertTrue(waitUntil {
            served = try {
                URL("http://127.0.0.1:1221/image/common/notice_pic_close.png").readBytes()
            } catch (e: IOException) {
                null
            }
            served != null
        })
        assertArrayEquals(asset, served)
    }
}
