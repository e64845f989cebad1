package com.rentero.rdp.framework.util;

import java.nio.charset.StandardCharsets;

/**
 * 字符串工具类
 *
 */
public class StringUtil {

    public StringUtil() {
    }

    /**
     * 对象序列化后的字节按 ISO-8859-1 转为字符串
     * <p>
     * ISO-8859-1 一个字节对应一个字符，转换不丢失数据。
     *
     * @param obj 可序列化对象
     * @return 字符串
     */
    public static String objToIsoStr(Object obj) {
        byte[] objByte = BOHelper.serialize(obj);
        return new String(objByte, StandardCharsets.ISO_8859_1);
    }

    /**
     * 将 objToIsoStr 生成的字符串还原为对象
     *
     * @param isoStr ISO-8859-1 字符串
     * @return 对象，字符串为 null 时返回 null
     */
    public static Object isoStrToObj(String isoStr) {
        if (isoStr == null) {
            return null;
        }
        return BOHelper.deSerialize(isoStr.getBytes(StandardCharsets.ISO_8859_1));
    }
}
