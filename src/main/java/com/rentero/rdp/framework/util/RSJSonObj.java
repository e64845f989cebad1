package com.rentero.rdp.framework.util;

/**
 * 返回结果的JSON对象
 * <p>
 * 字段为 public，由 Jackson 直接序列化。
 *
 */
public class RSJSonObj {

    // 结果标志
    public String flag;

    // 结果描述
    public String desc;

    // 结果数据
    public Object result;

    public RSJSonObj() {
    }
}
