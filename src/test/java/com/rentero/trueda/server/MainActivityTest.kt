/*
 * Robolectric tests that start MainActivity with a saved token and drive its portal web view, JS
 * bridge, draggable menu button and floating toolbar, back-key order, options menu, sign-in screen
 * and crash handling. Before each test, launch() stores the token and builds a fresh activity, and
 * every test starts from that activity and that token. The item and dialog helpers find toolbar
 * entries by title and read the newest alert dialog, and the tests that end in System.exit read
 * the exit code through TestSupport.exitStatusOf.
 */
package com.rentero.trueda.server

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import com.huawei.hms.support.hwid.result.AuthHuaweiId
import com.rentero.rdp.framework.core.BusiObj
import com.rentero.trueda.server.TestSupport.exitStatusOf
import com.rentero.trueda.server.TestSupport.spf
import com.rentero.trueda.server.TestSupport.tapWord
import com.rentero.trueda.server.account.LoginActivity
import com.rentero.trueda.server.util.webutil.js.JSBridge
import com.rentero.trueda.server.util.widget.ftb.FloatingToolbar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import android.app.AlertDialog
import android.view.Window

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * The activity under test, built again before every test, so no test sees another's navigation
     * or dialogs.
     */
    private lateinit var a: MainActivity
    private lateinit var toolbar: FloatingToolbar

    @Before
    fun launch() {
        // commit() writes synchronously, so the token is stored before the activity is created.
        // portalLoadsAndBridgesToken then finds the same value on the bridge.
        spf().edit().putString("token", "tk-1").commit()
        // setup() takes the activity through create, start and resume, so views and the loaded URL
        // exist once this returns.
        a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        toolbar = a.findViewById(R.id.floatingToolbar)
    }

    /**
     * Peeks without consuming, so repeated calls see the same start. It returns null when nothing
     * was started, which the cancel path relies on.
     */
    private fun startedClass(activity: Activity) = shadowOf(activity).peekNextStartedActivity()?.component?.className

    /**
     * Every toolbar child must be a TextView or the cast throws, and single() throws unless
     * exactly one child carries the title.
     */
    private fun item(title: String): View {
        val bar = toolbar as ViewGroup
        return (0 until bar.childCount).map { bar.getChildAt(it) }.single { (it as TextView).text == title }
    }

    /**
     * Each menu action shows a new dialog, so this always returns the one opened most recently.
     */
    private fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog()

    private fun dialogText() = dialog().findViewById<TextView>(R.id.warn_text).text.toString()

    @Test
    fun portalLoadsAndBridgesToken() {
        val web = a.findViewById<WebView>(R.id.wv_webview)
        assertEquals("http://cc.portal.example/ccApp?p=2", shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled)
        assertFalse(web.settings.allowFileAccessFromFileURLs)
        assertFalse(web.settings.allowUniversalAccessFromFileURLs)
        // The interface is registered under the name "rentero", the same object the fired
        // JavaScript calls through window.rentero.
        val bridge = shadowOf(web).getJavascriptInterface("rentero") as JSBridge
        assertEquals("tk-1", bridge.token)
        bridge.notifyTokenFailure()
        // Idling runs whatever the failure call posted to the main thread. The login start and
        // finish are checked only after that work has run.
        shadowOf(a.mainLooper).idle()
        assertEquals(LoginActivity::class.java.name, startedClass(a))
        assertTrue(a.isFinishing)
    }

    @Test
    fun toolbarShowsPrivacyAndLogsOut() {
        val fab = a.findViewById<View>(R.id.fabtoolbar_fab)
        // Every event uses down time 0 and y = 10, so only the action and x change between calls.
        val touch = { action: Int, x: Float -> fab.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10f, 0)) }
        val startX = fab.x
        touch(MotionEvent.ACTION_DOWN, 200f)
        touch(MotionEvent.ACTION_MOVE, 100f)
        touch(MotionEvent.ACTION_UP, 100f)
        // A drag from x = 200 to x = 100 moves the button by the same -100, within half a pixel.
        assertEquals(startX - 100, fab.x, 0.5f)
        assertEquals("菜单", (fab as TextView).text)
        // A drag does not count as a tap, so the toolbar stays hidden.
        assertFalse(toolbar.isShowing)
        // A down and an up at the same x with no movement between them count as a tap, which opens
        // the toolbar.
        touch(MotionEvent.ACTION_DOWN, 100f)
        touch(MotionEvent.ACTION_UP, 100f)
        assertTrue(toolbar.isShowing)

        item("隐私政策").performClick()
        val privacy = a.findViewById<WebView>(R.id.wv_privacy)
        assertEquals(View.VISIBLE, privacy.visibility)
        assertEquals("http://www.vendor.example/secret.html?p=1", shadowOf(privacy).lastLoadedUrl)
        // The privacy view is sized to the full screen height in pixels.
        assertEquals(a.resources.displayMetrics.heightPixels, privacy.layoutParams.height)

        item("退出").performClick()
        assertEquals("您确认退出吗？", dialogText())
        dialog().findViewById<View>(R.id.cancel_btn).performClick()
        assertFalse(dialog().isShowing)

        item("退出登录").performClick()
        assertEquals("您要退出当前登录吗？", dialogText())
        dialog().findViewById<View>(R.id.cancel_btn).performClick()
        assertFalse(dialog().isShowing)
        assertEquals("tk-1", spf().getString("token", ""))
        // Cancelling the logout leaves the token in place and starts no screen.
        assertNull(startedClass(a))

        item("退出登录").performClick()
        dialog().findViewById<View>(R.id.confirm_btn).performClick()
        // Confirming the logout empties the stored token, then moves to the login screen and
        // finishes this one.
        assertEquals("", spf().getString("token", ""))
        assertEquals(LoginActivity::class.java.name, startedClass(a))
        assertTrue(a.isFinishing)
    }

    @Test
    fun backHidesPrivacyThenToolbarThenAsksToExit() {
        // A plain click also opens the toolbar, with no touch sequence needed.
        a.findViewById<View>(R.id.fabtoolbar_fab).performClick()
        item("隐私政策").performClick()
        val privacy = a.findViewById<WebView>(R.id.wv_privacy)
        a.onBackPressed()
        // The first back press only hides the privacy page (INVISIBLE, not GONE) and leaves the
        // toolbar open.
        assertEquals(View.INVISIBLE, privacy.visibility)
        assertTrue(toolbar.isShowing)
        a.onBackPressed()
        assertFalse(toolbar.isShowing)
        a.onBackPressed()
        assertEquals("您确认退出吗？", dialogText())
        // Confirming the exit calls System.exit(0). exitStatusOf captures the code, so the test
        // JVM keeps running.
        assertEquals(0, exitStatusOf { dialog().findViewById<View>(R.id.confirm_btn).performClick() })
        assertTrue(a.isFinishing)
    }

    @Test
    fun optionsMenuInflatesWithIcons() {
        // A MenuBuilder made here receives the inflated options menu directly.
        val menu = MenuBuilder(a)
        assertTrue(a.onCreateOptionsMenu(menu))
        assertNotNull(menu.findItem(R.id.action_settings))
        a.onMenuOpened(Window.FEATURE_ACTION_BAR, menu)
        // MenuBuilder has no public getter for this flag, so reflection reads it. It is true only
        // if onMenuOpened turned on icons for the menu.
        assertTrue(MenuBuilder::class.java.getDeclaredField("mOptionalIconsVisible").apply { isAccessible = true }.getBoolean(menu))
    }

    @Test
    fun huaweiIdScreenSignsInForCode() {
        a.findViewById<View>(R.id.button_first).performClick()
        // nextStartedActivity consumes the start, and the same intent is then used to build the
        // sign-in screen.
        val started = shadowOf(a).nextStartedActivity
        assertEquals(HwLoginActivity::class.java.name, started.component!!.className)
        val hw = Robolectric.buildActivity(HwLoginActivity::class.java, started).setup().get()
        // The tap lands on the label drawn over btn_hw, not on the button itself.
        tapWord(hw.findViewById(R.id.btn_hw), "华为账号登录")
        val request = shadowOf(hw).nextStartedActivityForResult
        assertEquals(8888, request.requestCode)
        // OK data with an authorization code extra makes parseAuthResultFromIntent succeed, and
        // the code is logged.
        shadowOf(hw).receiveResult(request.intent, Activity.RESULT_OK,
                Intent().putExtra(AuthHuaweiId.EXTRA_AUTHORIZATION_CODE, "code-8888"))
        // Null data makes the parse fail with status 2012, which is logged as a failed sign-in.
        shadowOf(hw).callOnActivityResult(8888, Activity.RESULT_CANCELED, null)
        val logs = ShadowLog.getLogsForTag(HwLoginActivity.TAG).map { it.msg }
        assertTrue(logs.contains("Authorization code:code-8888"))
        assertTrue(logs.contains("sign in failed : 2012"))
    }

    @Test
    fun callJsFiresPageEventWithEscapedBo() {
        val web = a.findViewById<WebView>(R.id.wv_webview)
        // The value holds one quote and one backslash, the two characters that need escaping.
        val bo = BusiObj().apply { setString("msg", "it's a\\b") }
        assertEquals("success", JSBridge.callJs(bo, web))
        // JSON turns the backslash into two backslashes. Escaping for the single-quoted JS literal
        // then adds a backslash before the quote and before each backslash, giving it\'s and four
        // backslashes.
        assertEquals("""javascript: window.rentero.fireEvent('{"msg":"it\'s a\\\\b"}')""", shadowOf(web).lastEvaluatedJavascript)

        (shadowOf(web).getJavascriptInterface("rentero") as JSBridge).callJs(BusiObj().apply { setString("n", "2") })
        assertEquals("""javascript: window.rentero.fireEvent('{"n":"2"}')""", shadowOf(web).lastEvaluatedJavascript)
    }

    @Test
    fun uncaughtExceptionFinishesActivitiesAndExitsWith2() {
        // The thread dies with the exception, and the app's uncaught handler calls System.exit(2)
        // from that thread. The SecurityManager in exitStatusOf sees exits from any thread, and
        // join() waits for it.
        val status = exitStatusOf { Thread { throw IllegalStateException("boom") }.apply { start(); join() } }
        assertEquals(2, status)
        // The handler finishes the open activity before the exit.
        assertTrue(a.isFinishing)
    }
}
