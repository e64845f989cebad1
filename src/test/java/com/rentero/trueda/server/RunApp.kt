/*
 * Starts the app's launcher activity in Robolectric, with HTTP sent to a local ServiceApiServer,
 * and prints the app's visible views. It then keeps the main looper running for a chosen number of
 * seconds. The server is stopped only once that loop ends.
 */
package com.rentero.trueda.server

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.rentero.stub.ServiceApiServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app as its host would, with Robolectric as the host (not a test: surefire's plain run
 * leaves this class out). `mvn -q test -Dtest=RunApp -Dapp.seconds=N` (0: until Ctrl-C).
 */
@RunWith(RobolectricTestRunner::class)
class RunApp {

    @Test
    fun run() {
        // Port 0 lets the system choose a free port, which is read back through server.port.
        val server = ServiceApiServer.start(0)
        // These JDK properties send plain HTTP connections through the local server. They are not
        // cleared here.
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", server.port.toString())
        val app = RuntimeEnvironment.getApplication()
        // The launch intent comes from the manifest's launcher activity. The !! throws if there is
        // none.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(cls, intent).setup().get()
        println("application: ${app.javaClass.name}")
        println("showing: ${activity.javaClass.name}")
        printViews(activity.window.decorView, "  ")
        // The default is 10 seconds. With 0 the loop never ends, so server.stop() is not reached.
        val seconds = System.getProperty("app.seconds", "10").toLong()
        val end = System.currentTimeMillis() + seconds * 1000
        while (seconds == 0L || System.currentTimeMillis() < end) {
            // idleFor advances the looper clock by 100 ms and runs what falls due, and the sleep
            // gives background threads real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
        server.stop()
    }

    private fun printViews(view: View, indent: String) {
        // A view that is not visible is skipped together with all of its children.
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id > 0) view.resources.getResourceEntryName(view.id) else ""
        // Only named ids whose top byte is 0x7f, the app's own resources, are printed. Framework
        // views are left out, though their children are still visited.
        if (id.isNotEmpty() && view.id ushr 24 == 0x7f) {
            // EditText must come before TextView because it is a TextView subclass.
            val text = when (view) {
                is EditText -> "text=\"${view.text}\" hint=\"${view.hint}\""
                is TextView -> "\"${view.text}\""
                else -> view.contentDescription?.let { "\"$it\"" } ?: ""
            }
            println("$indent${view.javaClass.simpleName} $id $text")
        }
        // Children get the same indent, so the printed list is flat.
        if (view is ViewGroup) for (i in 0 until view.childCount) printViews(view.getChildAt(i), indent)
    }
}
