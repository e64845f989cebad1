/*
 * Holds a named record in a HashMap whose values may be plain values, a single nested BusiObj
 * stored by setOnlyBO, or an ArrayList of nested BusiObj built up by setBO. Reads go through
 * getValue, getString and getInt; getInt and the strict getValue throw BaseException with the
 * record name and key filled into the message. clone copies nested records and record lists
 * recursively but shares every other value. toString hands the whole record to BOHelper.BO2Json,
 * so getString on a nested record returns that JSON text.
 */
package com.rentero.rdp.framework.core;

import com.rentero.rdp.framework.util.BOHelper;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 业务对象BO
 * <p>
 * 以名称和字段表组成，字段值可为字符串、数字、子BO或BO列表。
 *
 */
public class BusiObj implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    // BO名称
    private String name = null;
    // 字段数据
    private HashMap<String, Object> data = new HashMap<String, Object>();
    // 数据库连接，序列化前须为空
    private Connection connection = null;

    public BusiObj() {
    }

    public BusiObj(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * 取原始字段表，返回的是BO内部的表本身
     *
     * @return 字段表
     */
    public HashMap<String, Object> getRawData() {
        return this.data;
    }

    /**
     * 取所有字段名
     *
     * @return 字段名集合
     */
    public Set<String> getKeys() {
        // A live view of the map's keys: removing a key from the returned set removes the field
        // from the record.
        return this.data.keySet();
    }

    /**
     * 取字段值
     *
     * @param key 字段名
     * @return 字段值，不存在时返回 null
     */
    public Object getValue(String key) {
        return this.data.get(key);
    }

    /**
     * 取字段值
     *
     * @param key        字段名
     * @param isNullable 字段不存在时是否允许返回 null
     * @return 字段值
     * @throws BaseException isNullable 为 false 且字段不存在时
     */
    public Object getValue(String key, boolean isNullable) throws BaseException {
        // containsKey tells an absent key apart from one mapped to null, so a field stored as null
        // passes this check and null is returned even when isNullable is false.
        if (!isNullable && !this.data.containsKey(key)) {
            throw new BaseException("BO[%s] has no field:%s", new Object[]{this.name, key});
        }
        return this.data.get(key);
    }

    public void setValue(String key, Object value) {
        this.data.put(key, value);
    }

    /**
     * 取字符串值，非字符串的值取其 toString()，子BO即为其JSON文本
     *
     * @param key 字段名
     * @return 字符串，不存在时返回 null
     */
    public String getString(String key) {
        Object value = this.data.get(key);
        return value == null ? null : value.toString();
    }

    /**
     * 取字符串值
     *
     * @param key          字段名
     * @param defaultValue 不存在或为 null 时的默认值
     * @return 字符串
     */
    public String getString(String key, String defaultValue) {
        String value = getString(key);
        return value == null ? defaultValue : value;
    }

    public void setString(String key, String value) {
        this.data.put(key, value);
    }

    /**
     * 取整数值，数字取 intValue，其他按文本解析
     *
     * @param key 字段名
     * @return 整数
     * @throws BaseException 字段不存在或为 null 时
     */
    public int getInt(String key) throws BaseException {
        Object value = getValue(key, false);
        // Needed because the strict getValue above lets through a key stored with a null value.
        if (value == null) {
            throw new BaseException("BO[%s] field %s is null", new Object[]{this.name, key});
        }
        // A Number is narrowed, so 3.9 gives 3. Anything else goes through its text, so "7" gives
        // 7, while "7.0" or " 7" makes parseInt throw NumberFormatException rather than
        // BaseException.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return Integer.parseInt(value.toString());
    }

    /**
     * 字段是否存在且不为 null
     *
     * @param key 字段名
     * @return 是否有值
     */
    public boolean existVal(String key) {
        // Unlike getValue(key, false), a key stored with null counts here as having no value.
        return this.data.get(key) != null;
    }

    /**
     * 判断对象是否为BO列表：ArrayList 且元素全为BO
     *
     * @param value 被检查的对象
     * @return 是否为BO列表
     */
    public boolean checkBoList(Object value) {
        // The test is on the concrete ArrayList class, so a Vector, another List type or null
        // gives false. An empty ArrayList gives true because no item fails the loop.
        if (!(value instanceof ArrayList)) {
            return false;
        }
        for (Object item : (ArrayList<?>) value) {
            if (!(item instanceof BusiObj)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 向字段的BO列表追加子BO，字段不是列表时新建列表
     *
     * @param name 字段名
     * @param bo   子BO
     */
    @SuppressWarnings("unchecked")
    public void setBO(String name, BusiObj bo) {
        Object value = this.data.get(name);
        ArrayList<Object> boList;
        // Any ArrayList under the key is reused, even if it holds non-BO items. Any other value,
        // such as a single child set by setOnlyBO, is replaced, so setOnlyBO("c", a) followed by
        // setBO("c", b) leaves the list [b].
        if (value instanceof ArrayList) {
            boList = (ArrayList<Object>) value;
        } else {
            boList = new ArrayList<Object>();
            this.data.put(name, boList);
        }
        boList.add(bo);
    }

    /**
     * 设置单个子BO
     *
     * @param name 字段名
     * @param bo   子BO
     */
    public void setOnlyBO(String name, BusiObj bo) {
        // Overwrites whatever the key held, including a list built by setBO.
        this.data.put(name, bo);
    }

    public Connection getConnection() {
        return this.connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    /**
     * 深拷贝：子BO和BO列表逐个复制，其他值共用
     *
     * @return 新的BO
     */
    @Override
    public BusiObj clone() {
        BusiObj ret;
        try {
            // Object.clone copies fields as references, so name and connection are shared and data
            // has to be replaced below.
            ret = (BusiObj) super.clone();
        } catch (CloneNotSupportedException ex) {
            // 已实现 Cloneable，不会发生
            throw new BaseException("clone BO error:%s", new Object[]{ex.getMessage()});
        }

        ret.data = new HashMap<String, Object>(this.data.size());
        for (Map.Entry<String, Object> entry : this.data.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof BusiObj) {
                value = ((BusiObj) value).clone();
            } else if (checkBoList(value)) {
                ArrayList<?> srcList = (ArrayList<?>) value;
                ArrayList<Object> boList = new ArrayList<Object>(srcList.size());
                for (Object item : srcList) {
                    boList.add(((BusiObj) item).clone());
                }
                value = boList;
            }
            ret.data.put(entry.getKey(), value);
        }
        return ret;
    }

    /**
     * 以JSON文本表示BO
     */
    @Override
    public String toString() {
        return BOHelper.BO2Json(this);
    }
}
