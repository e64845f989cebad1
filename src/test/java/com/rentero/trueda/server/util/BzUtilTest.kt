/*
 * Robolectric tests of BzUtil's validators, URL-safe text, parameter trimming, time conversion,
 * preferences and service call, plus TSCommands lookup and the ExchangeService handler map. The
 * service-call test sends its request through TestSupport's local server and the proxy settings,
 * and clears those settings afterwards.
 */
package com.rentero.trueda.server.util

import android.os.Handler
import android.os.Looper
import com.rentero.trueda.server.TestSupport
import com.rentero.trueda.server.service.ExchangeService
import com.rentero.trueda.server.service.TSCommands
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.LocalDateTime

@RunWith(RobolectricTestRunner::class)
class BzUtilTest {

    @Test
    fun numberMobileAndCommaChecks() {
        // Only a leading '-' is accepted. A decimal point needs digits on both sides, and null is
        // rejected.
        listOf("12", "-12", "1.5", "-0.25").forEach { assertTrue(it, BzUtil.isNumeric(it)) }
        listOf("1x2", "12.", ".5", "+1", " ", null).forEach { assertFalse(it, BzUtil.isNumeric(it)) }
        assertTrue(BzUtil.isInt("007"))
        // Leading zeros pass, and a minus sign fails.
        assertFalse(BzUtil.isInt("-1"))
        assertTrue(BzUtil.isCommaInt("1,2,3"))
        // Empty items, a trailing comma and spaces after commas all fail.
        listOf("1,,2", "1,2,", "1, 2").forEach { assertFalse(it, BzUtil.isCommaInt(it)) }
        assertTrue(BzUtil.isNumberOrChar("abc123"))
        // Letters and digits of length 6 pass. Lengths 5 and 11 fail, and so does a hyphen.
        listOf("abc12", "abcdef12345", "abc-123").forEach { assertFalse(it, BzUtil.isNumberOrChar(it)) }
        // Surrounding spaces are ignored. Eleven digits starting with 1 is not enough on its own,
        // as 12345678901 fails.
        listOf("13800138000", " 19912345678 ").forEach { assertTrue(it, BzUtil.isMobileNumber(it)) }
        listOf("12345678901", "1380013800", "1380013800a", "", null).forEach { assertFalse(it, BzUtil.isMobileNumber(it)) }
    }

    @Test
    fun urlSafeTextParamsAndTime() {
        // '+' becomes '-', '/' becomes '_', and the '=' padding is dropped.
        assertEquals("ab-_cd", BzUtil.safeUrlEncode("ab+/cd=="))
        // Six characters get two '=' added to reach a multiple of 4. "abcd" already is one, so
        // nothing is added.
        assertEquals("ab+/cd==", BzUtil.safeUrlDecode("ab-_cd"))
        assertEquals("abcd", BzUtil.safeUrlDecode("abcd"))
        assertEquals("a=1&b=2", BzUtil.processHttpParams("a=1&b=2&"))
        // Only one trailing '&' is removed, so "a=1&&" keeps one.
        assertEquals("a=1&", BzUtil.processHttpParams("a=1&&"))
        assertEquals("", BzUtil.processHttpParams(" "))
        // 1500 ms becomes 08:00:01, so the conversion uses UTC+8 and drops the 500 ms.
        assertEquals(LocalDateTime.of(1970, 1, 1, 8, 0, 1), BzUtil.long2DateTime(1500))
    }

    @Test
    fun preferencesDefaultToTrueda() {
        val app = RuntimeEnvironment.getApplication()
        BzUtil.getSpf(app).edit().putString("token", "t").commit()
        // The default preference file is "trueda", opened in private mode (0).
        assertEquals("t", app.getSharedPreferences("trueda", 0).getString("token", ""))
        // A blank name falls back to the default file.
        assertEquals("t", BzUtil.getSpf(" ", app).getString("token", ""))
    }

    @Test
    fun callServicePostsFieldsAsTyped() {
        val server = TestSupport.startServer()
        try {
            val reply = BzUtil.callService(hashMapOf("action" to "a+b&c=d 中"))
            // The reply repeats the action unchanged, so '+', '&', '=', the space and the Chinese
            // text all survive encoding.
            assertEquals("不支持的操作: a+b&c=d 中", reply.getString("errorMsg"))
        } finally {
            server.stop()
            // Clearing the proxy keeps later tests from sending HTTP to the stopped server.
            TestSupport.clearProxy()
        }
    }

    @Test
    fun commandsLookUpByValue() {
        assertEquals(TSCommands.Login, TSCommands.getCommandByValue("login"))
        assertEquals(TSCommands.BindHwAccount, TSCommands.getCommandByValue("auth"))
        assertEquals(TSCommands.SendVerifyCode, TSCommands.getCommandByValue("captcha"))
        // Lookup is by the command's value string. Unknown and null values give null.
        assertNull(TSCommands.getCommandByValue("logout"))
        assertNull(TSCommands.getCommandByValue(null))
        assertTrue(TSCommands.Login.check())
    }

    @Test
    fun exchangeServiceRegistersAndUnregisters() {
        val service = ExchangeService()
        @Suppress("UNCHECKED_CAST")
        val handlers = ExchangeService::class.java.getDeclaredField("mHmHandler").apply { isAccessible = true }
                .get(service) as Map<String, Any?>
        val handler = Handler(Looper.getMainLooper())
        service.register("web", RuntimeEnvironment.getApplication(), handler)
        service.register(" ", RuntimeEnvironment.getApplication(), handler)
        assertEquals(handler, handlers["web"])
        service.unregister("web")
        service.unregister(" ")
        // unregister(" ") leaves the blank key in place while "web" is removed, though register
        // accepted both names.
        assertEquals(setOf(" "), handlers.keys)
    }
}
