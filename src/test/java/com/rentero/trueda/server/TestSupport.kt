package com.rentero.trueda.server

import android.content.SharedPreferences
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.rentero.stub.ServiceApiServer
import com.rentero.trueda.server.util.BzUtil
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.Permission

/** Test helpers: the stand-in service API on this machine, the app's threads, and System.exit. */
object TestSupport {

    /** Starts the stand-in service API and points the app at it through the proxy setting. */
    fun startServer(): ServiceApiServer = ServiceApiServer.start(0).also { proxyTo(it.port) }

    fun proxyTo(port: Int) {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", port.toString())
    }

    fun clearProxy() {
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    fun spf(): SharedPreferences = BzUtil.getSpf(RuntimeEnvironment.getApplication())

    /** Runs the main looper until the app's background threads have brought about [done]. */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** Taps the middle of [word], shown over [button] by a sibling view, as a finger would. */
    fun tapWord(button: View, word: String) {
        val box = button.parent as ViewGroup
        val label = (0 until box.childCount).map { box.getChildAt(it) }.single { it is TextView && it.text == word }
        check(label.isShown && label.width > 0)
        val x = label.x + label.width / 2f
        val y = label.y + label.height / 2f
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        box.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private class ExitException(status: Int) : SecurityException("exit $status")

    /** The status that System.exit is called with while [block] runs on any thread, or null. */
    fun exitStatusOf(block: () -> Unit): Int? {
        var status: Int? = null
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkPermission(perm: Permission, context: Any?) {}
            override fun checkExit(code: Int) {
                status = code
                throw ExitException(code)
            }
        })
        try {
            block()
        } catch (e: ExitException) {
        } finally {
            System.setSecurityManager(null)
        }
        return status
    }
}
