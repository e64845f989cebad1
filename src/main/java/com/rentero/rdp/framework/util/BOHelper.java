/*
 * Converts BusiObj trees to and from an XML envelope, JSON, an ISO string form and Java-serialized
 * bytes, and also builds result objects and merges objects. XML output walks the object
 * recursively through convertBO inside a fixed VSoftData/ServiceName/Data envelope. XML input goes
 * through xmlStreamToBO, which reads the service name and hands the Data element to the
 * stack-based builder GeneBOData. JSON conversion uses a Jackson ObjectMapper created on each
 * call, with BusiObjSerializer or BusiObjDeserializer registered for BusiObj. No state is shared
 * between calls.
 */
package com.rentero.rdp.framework.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.rentero.rdp.framework.core.BaseException;
import com.rentero.rdp.framework.core.BusiObj;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Stack;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.stream.events.XMLEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程中公共函数
 * <p>
 *
 */
public class BOHelper {

    // 自定义空值
    public static final int NULL_VALUE = -9999;
    private static Logger vLogger = LoggerFactory.getLogger(BOHelper.class);

    public BOHelper() {
    }

    /**
     * Uses "UTF-8" as the declared encoding.
     */
    public static String boToXML(BusiObj ao) throws BaseException {
        return boToXML(ao, "UTF-8");
    }

    /**
     * Writes each key of the object as a child element, recursing for nested objects. String
     * values become text elements, and a nested BusiObj becomes an element wrapping its own
     * children. A list that checkBoList accepts becomes one repeated element per entry, all with
     * the same key, so a two-entry list "row" gives two sibling row elements. Any other value
     * type, such as a number or a date, is not written. Any failure is rethrown as a BaseException
     * that carries the stack trace.
     */
    private static void convertBO(XMLStreamWriter xtw, BusiObj ao) throws BaseException {
        Iterator iter = ao.getKeys().iterator();

        try {
            while (iter.hasNext()) {
                String key = (String) iter.next();
                Object value = ao.getValue(key);
                if (value instanceof String) {
                    xtw.writeStartElement(key);
                    xtw.writeCharacters((String) value);
                    xtw.writeEndElement();
                } else if (value instanceof BusiObj) {
                    xtw.writeStartElement(key);
                    convertBO(xtw, (BusiObj) value);
                    xtw.writeEndElement();
                } else if (ao.checkBoList(value)) {
                    Iterator subIter = ((ArrayList) value).iterator();

                    while (subIter.hasNext()) {
                        BusiObj subTemp = (BusiObj) subIter.next();
                        xtw.writeStartElement(key);
                        convertBO(xtw, subTemp);
                        xtw.writeEndElement();
                    }
                }
            }

        } catch (Exception ex) {
            throw new BaseException("Create xml content error:%s", new Object[]{LogCollect.getStackLog(ex)});
        }
    }

    /**
     * Produces `<VSoftData><ServiceName>name</ServiceName><Data>...</Data></VSoftData>`, with the
     * keys from convertBO inside Data. The charSet value only goes into the XML declaration,
     * because the output is written to a StringWriter and returned as a String, not encoded to
     * bytes.
     */
    public static String boToXML(BusiObj ao, String charSet) throws BaseException {
        StringWriter sr = null;

        try {
            XMLOutputFactory output = XMLOutputFactory.newInstance();
            sr = new StringWriter();
            XMLStreamWriter xtw = output.createXMLStreamWriter(sr);
            // The start and end calls below must stay balanced. Each writeStartElement is matched
            // by a writeEndElement in reverse order: ServiceName, Data, then VSoftData.
            xtw.writeStartDocument(charSet, "1.0");
            xtw.writeStartElement("VSoftData");
            xtw.writeStartElement("ServiceName");
            xtw.writeCharacters(ao.getName());
            xtw.writeEndElement();
            xtw.writeStartElement("Data");
            convertBO(xtw, ao);
            xtw.writeEndElement();
            xtw.writeEndElement();
            xtw.writeEndDocument();
            xtw.flush();
            sr.flush();
            return sr.toString();
        } catch (Exception ex) {
            throw new BaseException("Create xml error:%s", new Object[]{LogCollect.getStackLog(ex)});
        }
    }

    /**
     * Parses an XML file in the envelope layout that boToXML writes. DTDs and external entities
     * are switched off before the reader is created.
     */
    public static BusiObj xmlFileToBO(String xmlFile) throws BaseException {
        XMLInputFactory input = null;
        XMLEventReader r = null;
        FileInputStream in = null;

        try {
            input = XMLInputFactory.newInstance();
            // 禁止DTD和外部实体
            input.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            input.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            in = new FileInputStream(new File(xmlFile));
            r = input.createXMLEventReader(in);
        } catch (Exception e1) {
            // If opening the file or creating the reader fails, this exception is thrown before
            // the finally block below runs, so no close is attempted here.
            throw new BaseException("The xml tool initialize error" + e1.getMessage());
        }

        BusiObj ao;
        try {
            ao = xmlStreamToBO(r);
        } finally {
            // Exceptions from closing are swallowed, so the parse result or the parse exception is
            // what the caller sees.
            try {
                r.close();
                in.close();
            } catch (Exception e) {
            }
        }

        return ao;
    }

    /**
     * Rebuilds a BusiObj from an envelope event stream. The reader must be positioned before the
     * start-document event.
     */
    public static BusiObj xmlStreamToBO(XMLEventReader r) throws BaseException {
        BusiObj ao = new BusiObj();
        QName name = null;
        boolean findServiceName = false;
        String currValue = null;
        String nextKey = null;

        try {
            // Skips the start-document event.
            r.nextEvent();

            while (r.hasNext()) {
                XMLEvent event = r.nextEvent();
                if (event.isStartElement()) {
                    name = event.asStartElement().getName();
                    nextKey = name.toString();
                    if (nextKey.equals("Data")) {
                        // GeneBOData consumes every event up to and including the end of Data and
                        // fills in the same ao.
                        ao = GeneBOData(r, ao);
                    } else if (nextKey.equals("ServiceName")) {
                        // Marks that the next end element closes ServiceName. The text read just
                        // before that end element then becomes the object's name.
                        findServiceName = true;
                    }
                } else if (event.isCharacters()) {
                    currValue = event.asCharacters().getData();
                } else if (event.isEndElement()) {
                    if (findServiceName) {
                        findServiceName = false;
                        ao.setName(currValue);
                    }

                    // Cleared at each end element, so text from one element is not carried over to
                    // the next.
                    currValue = "";
                } else if (event.isEndDocument()) {
                    break;
                }
            }
        } catch (Exception ex) {
            throw new BaseException("convert to BO error:%s" + LogCollect.getStackLog(ex));
        }

        return ao;
    }

    /**
     * Same as xmlFileToBO but reads from an in-memory string. Errors from closing the reader are
     * ignored.
     */
    public static BusiObj xmlToBO(String xmlText) throws BaseException {
        XMLInputFactory input = null;
        XMLEventReader r = null;
        StringReader sr = null;

        try {
            input = XMLInputFactory.newInstance();
            // 禁止DTD和外部实体
            input.setProperty(XMLInputFactory.SUPPORT_DTD, false);
            input.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            sr = new StringReader(xmlText);
            r = input.createXMLEventReader(sr);
        } catch (Exception e1) {
            throw new BaseException("The xml tool initialize error:%s", new Object[]{e1.getMessage()});
        }

        BusiObj ao = xmlStreamToBO(r);

        try {
            r.close();
        } catch (Exception e) {
        }

        return ao;
    }

    /**
     * Builds nested objects from the events inside Data, with level counting open elements
     * relative to the current object rBO. For `<A>1</A><B><C>2</C></B></Data>`, A ends at level 0
     * and sets A="1". B opens at level 1, and C opens at level 2, so the current object is pushed
     * and a new BusiObj "B" starts with level reset to 1. C ends at level 0 and sets C="2". B ends
     * at level -1, which pops the parent and attaches B. The closing Data tag reaches level -1
     * with an empty stack, which ends the loop.
     */
    private static BusiObj GeneBOData(XMLEventReader r, BusiObj ao) throws BaseException {
        Stack boStack = new Stack();
        Stack boKey = new Stack();
        QName name = null;
        BusiObj rBO = ao;
        String currName = null;
        int level = 0;
        String rs = "";

        while (true) {
            String nextKey;
            try {
                if (!r.hasNext()) {
                    return ao;
                }

                XMLEvent event = r.nextEvent();
                if (event.isStartElement()) {
                    name = event.asStartElement().getName();
                    nextKey = name.toString();
                    ++level;
                    // Text is collected only for the innermost element. Whitespace read between
                    // elements is dropped when the next element opens.
                    rs = "";
                    // 进入子节点时，上一个节点成为新的子BO
                    if (level > 1) {
                        boStack.push(rBO);
                        rBO = new BusiObj(currName);
                        boKey.push(currName);
                        level = 1;
                    }
                    currName = nextKey;
                    continue;
                }

                if (event.isCharacters()) {
                    // Text can arrive as several character events, so the pieces are appended.
                    rs = rs + event.asCharacters().getData();
                    continue;
                }

                if (!event.isEndElement()) {
                    continue;
                }

                --level;
                if (level == 0) {
                    rBO.setString(currName, rs);
                    rs = "";
                    continue;
                }

                // Going below zero means the element for the current object just closed. With an
                // empty stack that element is Data itself.
                if (level < 0) {
                    if (boStack.size() == 0) {
                        break;
                    }

                    BusiObj parentBO = (BusiObj) boStack.pop();
                    parentBO.setBO((String) boKey.pop(), rBO);
                    rBO = parentBO;
                    level = 0;
                    continue;
                }
            } catch (Exception ex) {
                throw new BaseException("convert to BO error:%s", new Object[]{LogCollect.getStackLog(ex)});
            }
        }

        return ao;
    }

    /**
     * Returns an empty string if building the XML fails.
     */
    public static String newReturnMsg(String serName, String retFlag, String retDesc) {
        String retStr = "";

        try {
            retStr = boToXML(newReturnBO(serName, retFlag, retDesc));
            return retStr;
        } catch (BaseException ex) {
            return retStr;
        }
    }

    /**
     * Result objects use the keys ResultFlag and ResultDesc under the given service name.
     */
    public static BusiObj newReturnBO(String serName, String retFlag, String retDesc) {
        BusiObj ao = new BusiObj(serName);
        ao.setString("ResultFlag", retFlag);
        ao.setString("ResultDesc", retDesc);
        return ao;
    }

    /**
     * Copies every source key into targetBO and overwrites existing keys. A list of objects is
     * replaced by a new list holding each element's clone(). Other values are passed to setValue
     * as they are. Returns the same targetBO that was passed in.
     */
    public static BusiObj MergeBO(BusiObj targetBO, BusiObj sourceBO) {
        HashMap sData = sourceBO.getRawData();
        Set sKeys = sData.keySet();
        Iterator keyIterator = sKeys.iterator();

        while (keyIterator.hasNext()) {
            String tKey = (String) keyIterator.next();
            Object boData = sData.get(tKey);
            if (targetBO.checkBoList(boData)) {
                ArrayList boList = new ArrayList();
                Iterator subIter = ((ArrayList) boData).iterator();

                while (subIter.hasNext()) {
                    BusiObj subBO = (BusiObj) subIter.next();
                    boList.add(subBO.clone());
                }

                boData = boList;
            }

            targetBO.setValue(tKey, boData);
        }

        return targetBO;
    }

    /**
     * With the include flag true, the filters act as a list of keys to keep. With no filters,
     * every key is written.
     */
    public static String BO2Json(BusiObj ao, String... filters) {
        return BO2Json(ao, true, filters);
    }

    /**
     * The flag is passed on as BusiObjSerializer's isInclude: true keeps only the listed keys, and
     * false drops them.
     */
    public static String BO2Json(BusiObj ao, boolean is, String... filters) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            SimpleModule module = new SimpleModule();
            module.addSerializer(BusiObj.class, new BusiObjSerializer(null, is, filters));
            mapper.registerModule(module);
            return mapper.writeValueAsString(ao);
        } catch (Exception ex) {
            throw new BaseException("bo2json error:%s", new Object[]{LogCollect.getStackLog(ex)});
        }
    }

    /**
     * Reads the whole file into memory before parsing.
     */
    public static BusiObj JsonFile2BO(String jsonFile) {
        byte[] jsonData = null;

        try {
            jsonData = Files.readAllBytes(Paths.get(jsonFile));
        } catch (IOException ex) {
            throw new BaseException("read json file error:%s", new Object[]{LogCollect.getStackLog(ex)});
        }

        return Json2BO(jsonData);
    }

    /**
     * Only a String or a byte[] is parsed. Any other type returns null without reading anything.
     */
    public static <T> BusiObj Json2BO(T jsonData) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            SimpleModule module = new SimpleModule("BusiObjDeserializer");
            module.addDeserializer(BusiObj.class, new BusiObjDeserializer(BusiObj.class));
            mapper.registerModule(module);
            return jsonData instanceof String ? mapper.readValue((String) jsonData, BusiObj.class) : (jsonData instanceof byte[] ? mapper.readValue((byte[]) jsonData, BusiObj.class) : null);
        } catch (Exception ex) {
            throw new BaseException("json2bo error:%s", new Object[]{LogCollect.getStackLog(ex)});
        }
    }

    /**
     * Turns the object into plain maps by replacing nested objects and lists with their raw maps
     * in place. Every ArrayList element is cast to BusiObj. The put calls only replace values of
     * existing keys, so the key iteration is not disturbed.
     */
    private static HashMap<String, Object> getBoRawJsonData(BusiObj ao) {
        HashMap ret = null;
        if (ao != null) {
            ret = ao.getRawData();
            Iterator keyIterator = ret.keySet().iterator();

            while (keyIterator.hasNext()) {
                String tKey = (String) keyIterator.next();
                Object boData = ret.get(tKey);
                if (boData instanceof ArrayList) {
                    ArrayList list = (ArrayList) boData;
                    ArrayList ar = new ArrayList(list.size());

                    for (int i = 0; i < list.size(); ++i) {
                        ar.add(getBoRawJsonData((BusiObj) list.get(i)));
                    }

                    ret.put(tKey, ar);
                } else if (boData instanceof BusiObj) {
                    ret.put(tKey, getBoRawJsonData((BusiObj) boData));
                } else {
                    ret.put(tKey, boData);
                }
            }
        }

        return ret;
    }

    /**
     * Builds `{flag, desc, result}`, where result holds every non-list value plus totalPage and
     * totalRecord when present, and a data array of the list's rows as raw maps. When more than
     * one key holds a list, boList keeps whichever one the HashMap iterates last. A "data" key
     * from the object is overwritten.
     */
    public static String toRSJson(BusiObj ao) throws BaseException {
        HashMap<String, Object> rawData = ao.getRawData();
        HashMap<String, Object> rsObj = new HashMap<>();
        ArrayList<BusiObj> boList = null;

        Iterator<String> i = rawData.keySet().iterator();
        while (i.hasNext()) {
            String element = i.next();
            Object value = rawData.get(element);
            if (value instanceof ArrayList) {
                boList = (ArrayList<BusiObj>) value;
            } else {
                rsObj.put(element, value);
            }
        }

        ArrayList<HashMap<String, Object>> boJsonList = new ArrayList<>();
        if (boList != null) {
            for (BusiObj item : boList) {
                boJsonList.add(item.getRawData());
            }
        }
        RSJSonObj rsJson = new RSJSonObj();
        rsJson.flag = ao.getString("resultflag");
        rsJson.desc = ao.getString("resultdesc");
        if (ao.existVal("totalPage"))
            rsObj.put("totalPage", ao.getInt("totalPage"));
        if (ao.existVal("totalRecord"))
            rsObj.put("totalRecord", ao.getInt("totalRecord"));
        rsObj.put("data", boJsonList);
        rsJson.result = rsObj;
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.registerModule(new SimpleModule().addSerializer(BusiObj.class, new BusiObjSerializer()));
            return mapper.writeValueAsString(rsJson);
        } catch (Exception ex) {
            throw new BaseException("toRSJson error:%s", new Object[]{LogCollect.getStackLog(ex)});
        }
    }

    /**
     * Returns null when the decoded object is not a BusiObj.
     */
    public static BusiObj isoStrToBo(String isoStr) throws BaseException {
        Object retObj = StringUtil.isoStrToObj(isoStr);
        if (retObj != null && retObj instanceof BusiObj) {
            return (BusiObj) retObj;
        } else {
            return null;
        }
    }

    /**
     * The object must have no connection before it is converted. Otherwise this method throws
     * instead of converting.
     */
    public static String boToIsoStr(BusiObj ao) {
        if (ao.getConnection() != null) {
            throw new BaseException("转换的BO的connection必须为空，否则不能进行序列化");
        } else {
            String retStr = StringUtil.objToIsoStr(ao);
            return retStr;
        }
    }

    /**
     * Sets the connection of the caller's object to null as a side effect, then serializes it with
     * standard Java serialization.
     */
    public static byte[] boSerialize(BusiObj ao) {
        ao.setConnection(null);
        return serialize(ao);
    }

    /**
     * Any IOException is rethrown as a BaseException with the stack trace.
     */
    public static byte[] serialize(Object obj) {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        try {
            ObjectOutputStream oos = new ObjectOutputStream(bout);
            oos.writeObject(obj);
            return bout.toByteArray();
        } catch (IOException ex) {
            throw new BaseException("obj2byte error:{}", new Object[]{LogCollect.getStackLog(ex)});
        }
    }

    /**
     * Returns null when the bytes decode to something other than a BusiObj.
     */
    public static Object deBoSerialize(byte[] objByte) {
        Object retObj = deSerialize(objByte);
        if (retObj instanceof BusiObj) {
            return retObj;
        } else {
            return null;
        }
    }

    public static Object deSerialize(byte[] objByte) {
        try {
            ByteArrayInputStream bin = new ByteArrayInputStream(objByte);
            ObjectInputStream OIS = new ObjectInputStream(bin);
            return OIS.readObject();
        } catch (Exception ex) {
            throw new BaseException("byte2obj error:{}", new Object[]{LogCollect.getStackLog(ex)});
        }
    }

}
