/*
 * Tests BOHelper's JSON, XML and Java serialization of BusiObj, its merging and its result-JSON
 * output, as well as the DateFormat, AssertUtil and LogCollect helpers. Most tests start from
 * sample, a record with one string field, one single child and a two-item record list, and check
 * what survives each conversion.
 */
package com.rentero.rdp.framework.util

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.module.SimpleModule
import com.rentero.rdp.framework.core.BaseException
import com.rentero.rdp.framework.core.BusiObj
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import java.io.File
import java.lang.reflect.Proxy
import java.sql.Connection
import java.util.Vector

class RdpLibraryTest {

    /**
     * The two setBO calls on the same key build one list of two records, in call order.
     */
    private fun sample() = BusiObj("svc").apply {
        setString("name", "张三")
        setOnlyBO("child", BusiObj("child").apply { setString("token", "t1") })
        setBO("items", BusiObj("items").apply { setString("id", "1") })
        setBO("items", BusiObj("items").apply { setString("id", "2") })
    }

    @Suppress("UNCHECKED_CAST")
    private fun ids(bo: BusiObj, key: String) = (bo.getValue(key) as List<BusiObj>).map { it.getString("id") }

    /**
     * Returns the caught exception for further checks. fail throws an AssertionError, so the final
     * throw only satisfies the return type.
     */
    private fun expectThrows(block: () -> Unit): BaseException {
        try {
            block()
        } catch (e: BaseException) {
            return e
        }
        fail("no BaseException")
        throw AssertionError()
    }

    @Test
    fun jsonRoundTripsNestedObjectsAndArrays() {
        val json = BOHelper.BO2Json(sample())
        // The same JSON text is read once from the string and once from a temporary file, and both
        // results must match.
        for (bo in listOf(BOHelper.Json2BO(json), BOHelper.JsonFile2BO(File.createTempFile("busiobj", ".json").apply { writeText(json) }.path))) {
            assertEquals("张三", bo.getString("name"))
            assertEquals("t1", (bo.getValue("child") as BusiObj).getString("token"))
            assertEquals(listOf("1", "2"), ids(bo, "items"))
        }

        // A JSON array of strings comes back as a plain list that checkBoList rejects, and the
        // number can be read through getInt.
        val plain = BOHelper.Json2BO("""{"tags":["a","b"],"n":7}""")
        assertEquals(listOf("a", "b"), plain.getValue("tags"))
        assertFalse(plain.checkBoList(plain.getValue("tags")))
        assertEquals(7, plain.getInt("n"))

        // Registers BusiObjDeserializer on a fresh ObjectMapper, showing that an array of objects
        // turns into a list of records without going through BOHelper.
        val nested = ObjectMapper().registerModule(SimpleModule().addDeserializer(BusiObj::class.java, BusiObjDeserializer(BusiObj::class.java)))
                .readValue("""[{"id":"1"},{"id":"2"}]""", object : TypeReference<List<BusiObj>>() {})
        assertEquals(listOf("1", "2"), nested.map { it.getString("id") })

        // A Vector whose strings hold a quote and a backslash must come out as a JSON array that a
        // standard parser reads back to the same strings.
        val listJson = BOHelper.BO2Json(BusiObj().apply { setValue("list_value", Vector(listOf("a\"b", "c\\d"))); setString("n", "1") })
        assertEquals(listOf("a\"b", "c\\d"), ObjectMapper().readTree(listJson)["list_value"].map { it.asText() })

        // By these expectations, a bare list of names keeps only those fields, while false before
        // the names drops them instead.
        assertEquals("""{"name":"张三"}""", BOHelper.BO2Json(sample(), "name"))
        assertEquals("""{"child":{"token":"t1"}}""", BOHelper.BO2Json(sample(), false, "name", "items"))
    }

    @Test
    fun xmlRoundTripsFieldsAndBoLists() {
        val xml = BOHelper.boToXML(sample())
        for (bo in listOf(BOHelper.xmlToBO(xml), BOHelper.xmlFileToBO(File.createTempFile("busiobj", ".xml").apply { writeText(xml) }.path))) {
            assertEquals("svc", bo.name)
            assertEquals("张三", bo.getString("name"))
            assertEquals(listOf("1", "2"), ids(bo, "items"))
            // After XML, the single child set with setOnlyBO comes back as a list of one record.
            @Suppress("UNCHECKED_CAST")
            assertEquals("t1", (bo.getValue("child") as List<BusiObj>).single().getString("token"))
        }

        val pretty = BOHelper.xmlToBO("<VSoftData>\n  <ServiceName>svc</ServiceName>\n  <Data>\n    <name>张三</name>\n    <child>\n      <token>t1</token>\n    </child>\n  </Data>\n</VSoftData>")
        assertEquals("张三", pretty.getString("name"))
        @Suppress("UNCHECKED_CAST")
        assertEquals("t1", (pretty.getValue("child") as List<BusiObj>).single().getString("token"))

        // newReturnMsg builds a reply in the same XML form, so parsing it back exposes the service
        // name, flag and description.
        val ret = BOHelper.xmlToBO(BOHelper.newReturnMsg("svc", "0", "失败"))
        assertEquals("svc", ret.name)
        assertEquals("0", ret.getString("ResultFlag"))
        assertEquals("失败", ret.getString("ResultDesc"))
    }

    @Test
    fun serializationKeepsFieldsAndRefusesAConnection() {
        val back = BOHelper.isoStrToBo(BOHelper.boToIsoStr(sample()))
        assertEquals("张三", back.getString("name"))
        assertEquals(listOf("1", "2"), ids(back, "items"))

        val withConnection = sample().apply {
            setConnection(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(Connection::class.java)) { _, _, _ -> null } as Connection)
        }
        // boToIsoStr must refuse a record holding a connection. boSerialize must succeed, leave
        // the connection null afterwards and keep the nested child in the bytes.
        expectThrows { BOHelper.boToIsoStr(withConnection) }
        val bytes = BOHelper.boSerialize(withConnection)
        assertNull(withConnection.connection)
        assertEquals("t1", ((BOHelper.deBoSerialize(bytes) as BusiObj).getValue("child") as BusiObj).getString("token"))
    }

    @Test
    fun mergeCopiesBoLists() {
        val source = sample()
        val target = BOHelper.MergeBO(BusiObj("target").apply { setString("kept", "yes") }, source)
        assertEquals("yes", target.getString("kept"))
        assertEquals("张三", target.getString("name"))
        // The merged list must be a new object, and changing an item in the source must not show
        // in the target, so the list items are copied too.
        assertNotSame(source.getValue("items"), target.getValue("items"))
        @Suppress("UNCHECKED_CAST")
        (source.getValue("items") as List<BusiObj>)[0].setString("id", "changed")
        assertEquals(listOf("1", "2"), ids(target, "items"))
    }

    @Test
    fun toRSJsonGivesFlagDescAndData() {
        // toRSJson is expected to move resultflag and resultdesc to flag and desc, give totalPage
        // as a number inside result, and place the record list under result.data.
        val bo = sample().apply {
            setString("resultflag", "1")
            setString("resultdesc", "ok")
            setString("totalPage", "3")
        }
        val json = ObjectMapper().readTree(BOHelper.toRSJson(bo))
        assertEquals("1", json["flag"].asText())
        assertEquals("ok", json["desc"].asText())
        assertEquals(3, json["result"]["totalPage"].asInt())
        assertEquals("张三", json["result"]["name"].asText())
        assertEquals("t1", json["result"]["child"]["token"].asText())
        assertEquals(listOf("1", "2"), json["result"]["data"].map { it["id"].asText() })
    }

    @Test
    fun dateFormatParsesAndFormatsBothPatterns() {
        // A leap day checks both patterns: a date alone and a date with time must each format back
        // to the same text.
        val day = DateFormat.StringToDate("2024-02-29")
        assertEquals("2024-02-29", DateFormat.DateToString(DateFormat.vDayFormat, day))
        val time = DateFormat.StringToDate("2024-02-29 13:45:07")
        assertEquals("2024-02-29 13:45:07", DateFormat.DateToString(time))
        assertNull(DateFormat.StringToDate("2024-2-29"))
        assertNull(DateFormat.StringToDate(null))
        assertEquals("", DateFormat.DateToString(null))

        // Text with the right shape but no digits throws, with a message starting with the class
        // name followed by -001. Passing true returns null instead.
        val e = expectThrows { DateFormat.StringToDate("abcd-ef-gh") }
        assertTrue(e.message!!.startsWith(DateFormat::class.java.name + "-001"))
        assertNull(DateFormat.StringToDate("abcd-ef-gh", true))
    }

    @Test
    fun assertUtilThrowsOnEachFailedCheck() {
        // Each lambda must throw, for example isNull on null, isEmpty on a blank string or an
        // empty collection, isLess(1, 2), and isNotNumeric on text that is mixed or empty.
        val failing = listOf<() -> Unit>(
                { AssertUtil.isNull(null, "字段%s为空", "name") },
                { AssertUtil.Null(null, "x") },
                { AssertUtil.isNotNull("v", "x") },
                { AssertUtil.isEmpty(" ", "x") },
                { AssertUtil.isEmpty(emptyList<String>(), "x") },
                { AssertUtil.isEmpty(emptyMap<String, String>(), "x") },
                { AssertUtil.isLess(1, 2, "x") },
                { AssertUtil.isLessEquals(2, 2, "x") },
                { AssertUtil.isMoreThan(3, 2, "x") },
                { AssertUtil.isMoreThanEquals(2, 2, "x") },
                { AssertUtil.isTrue(true, "x") },
                { AssertUtil.isFalse(false, "x") },
                { AssertUtil.isNotNumeric("1x2", "x") },
                { AssertUtil.isNotNumeric("", "x") })
        failing.forEach { expectThrows(it) }
        assertEquals("字段name为空", expectThrows(failing[0]).message)

        // Calls like these, whose checks pass, must return without throwing. The numeric texts
        // include a sign and a decimal point.
        AssertUtil.isNull("v", "x")
        AssertUtil.isEmpty(listOf("a"), "x")
        AssertUtil.isLess(2, 1, "x")
        AssertUtil.isMoreThan(1, 2, "x")
        AssertUtil.isFalse(true, "x")
        listOf("5", "-1.5", "42").forEach { AssertUtil.isNotNumeric(it, "x") }
    }

    @Test
    fun logCollectGivesTheStackText() {
        // The stack text must begin like Throwable.toString and include this test class among its
        // frames; an Error works the same way.
        val log = LogCollect.getStackLog(IllegalStateException("boom"))
        assertTrue(log.startsWith("java.lang.IllegalStateException: boom"))
        assertTrue(log.contains("\tat " + javaClass.name))
        assertTrue(LogCollect.getStackLog(StackOverflowError("deep")).startsWith("java.lang.StackOverflowError: deep"))
    }
}
