/*
 * Drives LoginActivity under Robolectric through its launch paths, the verify-code login flow
 * against a ServiceApiServer stub, the ID authorization flow, back navigation, and a pushed login
 * reply handled by LoginActivityServices. TestSupport helpers reach the app's shared preferences,
 * route requests to the stub, and wait for work that finishes off the main thread. The cid and
 * token preferences serve as the main evidence that a request succeeded.
 */
package com.rentero.trueda.server

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.huawei.hms.support.hwid.result.AuthHuaweiId
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService
import com.rentero.rdp.framework.core.BusiObj
import com.rentero.stub.ServiceApiServer
import com.rentero.trueda.server.TestSupport.clearProxy
import com.rentero.trueda.server.TestSupport.exitStatusOf
import com.rentero.trueda.server.TestSupport.proxyTo
import com.rentero.trueda.server.TestSupport.spf
import com.rentero.trueda.server.TestSupport.startServer
import com.rentero.trueda.server.TestSupport.tapWord
import com.rentero.trueda.server.TestSupport.waitUntil
import com.rentero.trueda.server.account.LoginActivity
import com.rentero.trueda.server.service.LoginActivityServices
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private val mobile = "13800138000"
    /**
     * Started only by tests that need the stub. tearDown stops it and clears the proxy so the next
     * test does not reach a stopped port.
     */
    private var server: ServiceApiServer? = null

    @After
    fun tearDown() {
        server?.stop()
        clearProxy()
    }

    /** The launcher activity, as the host starts it from the manifest. */
    private fun launch(): LoginActivity {
        val app = RuntimeEnvironment.getApplication()
        // Asserts that the launch intent names LoginActivity; setup then runs create, start and
        // resume.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    private fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    private fun click(a: Activity, id: Int) = a.findViewById<View>(id).performClick()

    /**
     * Peeks without consuming, so repeated calls see the same started activity; gives null when
     * none was started.
     */
    private fun startedClass(a: Activity) = shadowOf(a).peekNextStartedActivity()?.component?.className

    /** Asks for a verify code and gives the one that reached the app (the SMS a user would read). */
    private fun requestCode(a: LoginActivity): String {
        type(a, R.id.txt_user_name, mobile)
        click(a, R.id.btn_time_left)
        // The cid preference is written once the stub answers, so waiting on it makes sure the
        // field is read only after the code arrived.
        waitUntil { spf().getString("cid", "") != "" }
        // The field is private, so it is read by reflection.
        return LoginActivity::class.java.getDeclaredField("mVerifyCode").apply { isAccessible = true }.get(a) as String
    }

    @Test
    fun startShowsLoginFormWithLastMobile() {
        spf().edit().putString("login_user", mobile).commit()
        val a = launch()
        assertTrue(a.application is TruedaServer)
        // On a fresh start the server address field stays hidden, the mobile is filled from
        // login_user, and nothing else is started.
        assertEquals(View.GONE, a.findViewById<View>(R.id.txt_serv_addr).visibility)
        assertEquals(mobile, a.findViewById<EditText>(R.id.txt_user_name).text.toString())
        assertNull(startedClass(a))
    }

    @Test
    fun savedTokenGoesStraightToMain() {
        // A stored token makes the activity start MainActivity and finish itself without showing
        // the form.
        spf().edit().putString("token", "saved").commit()
        val a = launch()
        assertEquals(MainActivity::class.java.name, startedClass(a))
        assertTrue(a.isFinishing)
    }

    @Test
    fun verifyCodeChecksMobileCountsDownAndSavesCid() {
        server = startServer()
        val a = launch()
        val button = a.findViewById<Button>(R.id.btn_time_left)
        // Ten digits fail the format check before any request is sent: a toast appears, the button
        // stays enabled and no cid is saved.
        type(a, R.id.txt_user_name, "1380013800")
        click(a, R.id.btn_time_left)
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast())
        assertTrue(button.isEnabled)
        assertEquals("", spf().getString("cid", ""))

        requestCode(a)
        assertFalse(button.isEnabled)
        assertTrue(button.text.toString(), button.text.startsWith("获取验证码("))
        assertEquals(mobile, spf().getString("login_user", ""))
        // Idling the main looper past the countdown re-enables the button and restores its plain
        // label.
        shadowOf(a.mainLooper).idleFor(Duration.ofSeconds(61))
        assertTrue(button.isEnabled)
        assertEquals("获取验证码", button.text.toString())
    }

    @Test
    fun loginWithIssuedCodeSavesTokenAndStartsMain() {
        server = startServer()
        val a = launch()
        click(a, R.id.btn_sign_in)
        assertEquals("请输入登录信息", ShadowToast.getTextOfLatestToast())

        val code = requestCode(a)
        // Picks a code sure to differ from the issued one: 111111 if the issued code is 000000,
        // otherwise 000000.
        type(a, R.id.txt_password, if (code == "000000") "111111" else "000000")
        click(a, R.id.btn_sign_in)
        waitUntil { ShadowToast.getTextOfLatestToast() == "验证码错误" }
        // A wrong code leaves no token and starts nothing.
        assertEquals("", spf().getString("token", ""))
        assertNull(startedClass(a))

        type(a, R.id.txt_password, code)
        click(a, R.id.btn_sign_in)
        waitUntil { startedClass(a) != null }
        assertEquals(MainActivity::class.java.name, startedClass(a))
        assertNotEquals("", spf().getString("token", ""))
        assertEquals(mobile, spf().getString("login_user", ""))
    }

    @Test
    fun networkFailureShowsBusyMessage() {
        // Starting on port 0 and then stopping gives a port that nothing listens on, so the
        // proxied request fails and the busy message appears.
        val closed = ServiceApiServer.start(0)
        closed.stop()
        proxyTo(closed.port)
        val a = launch()
        type(a, R.id.txt_user_name, mobile)
        click(a, R.id.btn_time_left)
        waitUntil { ShadowToast.getTextOfLatestToast() == "服务器正忙，请稍后重试" }
        assertEquals("", spf().getString("cid", ""))
    }

    @Test
    fun huaweiBindSignsInForCodeAndSavesToken() {
        server = startServer()
        val a = launch()
        val panel = a.findViewById<View>(R.id.layout_bind_hw)
        // tapWord taps the word in the button's text that opens the bind panel; cancel hides the
        // panel again.
        tapWord(a.findViewById(R.id.btn_hw_bind), "华为账号绑定")
        assertEquals(View.VISIBLE, panel.visibility)
        click(a, R.id.btn_cancel_bind)
        assertEquals(View.GONE, panel.visibility)

        click(a, R.id.btn_hw_bind)
        click(a, R.id.btn_ok_bind)
        val mask = a.findViewById<View>(R.id.layer_mask)
        assertEquals(View.VISIBLE, mask.visibility)
        // The first authorization attempt is cancelled, which must take the mask down again.
        val cancelled = shadowOf(a).nextStartedActivityForResult
        shadowOf(a).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null)
        assertNotEquals(View.VISIBLE, mask.visibility)

        click(a, R.id.btn_hw_bind)
        click(a, R.id.btn_ok_bind)
        val request = shadowOf(a).nextStartedActivityForResult
        // The second attempt must use request code 1003 and ask for an authorization code.
        // Returning one leads to a saved token and MainActivity.
        assertEquals(1003, request.requestCode)
        assertTrue(request.intent.getBooleanExtra(HuaweiIdAuthService.EXTRA_REQUEST_AUTHORIZATION_CODE, false))
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK,
                Intent().putExtra(AuthHuaweiId.EXTRA_AUTHORIZATION_CODE, "hw-auth-code"))
        waitUntil { startedClass(a) != null }
        assertEquals(MainActivity::class.java.name, startedClass(a))
        assertNotEquals("", spf().getString("token", ""))
    }

    @Test
    fun signInResultsAreCheckedAndFailuresLogged() {
        val a = launch()
        // Builds a three-part token from unpadded Base64url JSON parts, with exp set one hour
        // after now.
        val enc = { json: String -> Base64.getUrlEncoder().withoutPadding().encodeToString(json.toByteArray()) }
        val exp = System.currentTimeMillis() / 1000 + 3600
        val idToken = enc("""{"alg":"RS256"}""") + "." + enc("""{"exp":$exp}""") + ".c2lnbmF0dXJl"
        // Only the logs are checked. A 1002 result with the token logs the validation success
        // along with its third part, and the two cancelled results log failures carrying the shown
        // code.
        shadowOf(a).callOnActivityResult(1002, Activity.RESULT_OK, Intent()
                .putExtra(AuthHuaweiId.EXTRA_ID_TOKEN, idToken).putExtra(AuthHuaweiId.EXTRA_DISPLAY_NAME, "张三"))
        shadowOf(a).callOnActivityResult(1002, Activity.RESULT_CANCELED, null)
        shadowOf(a).callOnActivityResult(1003, Activity.RESULT_CANCELED, null)
        val logs = ShadowLog.getLogsForTag("login activity").map { it.msg }
        assertTrue(logs.contains("id Token Validate Success, verify signature: c2lnbmF0dXJl"))
        assertTrue(logs.any { it.startsWith("REQUEST_SIGN_IN_LOGIN signIn failed: 2012") })
        assertTrue(logs.any { it.startsWith("REQUEST_SIGN_IN_LOGIN_CODE signIn get code failed: 2012") })
    }

    @Test
    fun backEndsTheApp() {
        val a = launch()
        // exitStatusOf gives the status the app exits with, which is expected to be 0 when back is
        // pressed on this screen.
        assertEquals(0, exitStatusOf { a.onBackPressed() })
        assertTrue(a.isFinishing)
    }

    @Test
    fun pushedLoginReplyRunsItsCommand() {
        val a = launch()
        // A second LoginActivity that is not the task root finishes itself during setup.
        val second = Robolectric.buildActivity(LoginActivity::class.java).also { shadowOf(it.get()).setIsTaskRoot(false) }.setup().get()
        assertTrue(second.isFinishing)
        val services = LoginActivityServices()
        // A reply without ss_command gets a message back instead of being run.
        assertEquals("没找到命令码", services.execute(BusiObj()).getString("message"))

        // Builds a pushed reply: the login command, code 200, and a data child carrying the token.
        val reply = { token: String ->
            BusiObj().apply {
                setString("ss_command", "login")
                setString("code", "200")
                setOnlyBO("data", BusiObj("data").apply { setString("token", token) })
            }
        }
        // An empty token asks the user to log in again and starts nothing.
        services.execute(reply(""))
        waitUntil { ShadowToast.getTextOfLatestToast() == "请重新登录" }
        assertNull(startedClass(a))

        val pushed = reply("pushed-token")
        // execute hands back the same record it was given. Then MainActivity starts with the
        // pushed token saved.
        assertSame(pushed, services.execute(pushed))
        waitUntil { startedClass(a) != null }
        assertEquals(MainActivity::class.java.name, startedClass(a))
        assertEquals("pushed-token", spf().getString("token", ""))
    }
}
