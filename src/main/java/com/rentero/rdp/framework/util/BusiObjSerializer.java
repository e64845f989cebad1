/*
 * A Jackson serializer that writes a BusiObj's raw data map as a JSON object, with optional key
 * filtering. The filter list is a keep-list or a drop-list, depending on the include flag. Each
 * value is written according to its runtime type, and nested objects and lists of objects go back
 * through the generator's codec. Values of any type not handled in serialize are left out of the
 * output.
 */
package com.rentero.rdp.framework.util;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import com.rentero.rdp.framework.core.BusiObj;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 系统对象BO序列化JSON
 *
 */
public class BusiObjSerializer extends StdSerializer<BusiObj> {
   private static Logger vLogger = LoggerFactory.getLogger(BusiObjSerializer.class);
   /**
    * Stays null when no filter names are given, and then every key is written.
    */
   private HashSet<String> vFilters = null;
   private boolean vIncludeFlag = true;

   /**
    * 自定义BO序列化转换对象
    * 
    * @param t
    * @param isInclude
    *           过滤器中的字段是否为需要保留的字段
    * @param boFilter
    *           BO中需要过滤的字段
    */
   public BusiObjSerializer(Class<BusiObj> t, boolean isInclude, String... boFilter) {
      super(t);
      if (boFilter.length > 0) {
         this.vFilters = new HashSet<String>();
         for (int i = 0; i < boFilter.length; i++) {
            this.vFilters.add(boFilter[i]);
         }
      }
      this.vIncludeFlag = isInclude;
   }

  /**
   * No filters and include mode, so every key is serialized.
   */
  public BusiObjSerializer() {
     this(null, true);
  }

   @Override
   public void serialize(BusiObj bo, JsonGenerator jg, SerializerProvider sp) throws IOException, JsonProcessingException {
      jg.writeStartObject();
      HashMap<String, Object> rawData = bo.getRawData();
      for (String key : rawData.keySet()) {
         // isFilter returning true means the key is skipped.
         if(this.vFilters==null || !isFilter(key)) {
            Object obj = rawData.get(key);
            if (obj instanceof String) {
               jg.writeStringField(key, (String) obj);
            } else if (obj instanceof Date) {
               // Dates are written as "yyyy-MM-dd HH:mm:ss" strings.
               jg.writeStringField(key, DateFormat.DateToString("yyyy-MM-dd HH:mm:ss", (Date) obj));
            } else if (obj instanceof Integer) {
               jg.writeNumberField(key, ((Integer) obj).intValue());
            } else if (obj instanceof Long) {
               jg.writeNumberField(key, ((Long) obj).longValue());
            } else if (obj instanceof Short) {
               jg.writeNumberField(key, ((Short) obj).shortValue());
            } else if (obj instanceof Float) {
               jg.writeNumberField(key, ((Float) obj).floatValue());
            } else if (obj instanceof Double) {
               jg.writeNumberField(key, ((Double) obj).doubleValue());
            } else if (obj instanceof ArrayList<?>) {
               ArrayList<BusiObj> boList = (ArrayList<BusiObj>) obj;
               // An empty list writes nothing at all, not even the key. For a non-empty list, the
               // type of the first element decides which loop runs.
               if (boList.size() > 0) {
                  if (boList.get(0) instanceof BusiObj) {
                     jg.writeArrayFieldStart(key);
                     for (BusiObj tempObj : boList) {
                        // Goes through the generator's codec. In BOHelper's mappers this instance
                        // is registered for BusiObj, so the same filters apply to nested objects.
                        jg.writeObject(tempObj);
                     }
                     jg.writeEndArray();
                  } else {
                     jg.writeArrayFieldStart(key);
                     for(Object tmpObj:boList) {
                        jg.writeObject(tmpObj);
                     }
                     jg.writeEndArray();
                  }
               }
            } else if (obj instanceof BusiObj) {
               jg.writeObjectField(key, obj);
            } else if (obj instanceof Vector<?>) {
               // A Vector becomes a JSON array of escaped strings. For example, [a, b"c] gives
               // ["a","b\"c"], and the trailing comma is removed. It is written only under the key
               // "list_value", and Vectors under any other key are left out.
               Vector<?> vList  = (Vector<?>)obj;
               StringBuilder vStr = new StringBuilder();
               vStr.append("[");
               if(vList.size()>0) {
                  vList.forEach(tmpValue -> {
                     vStr.append("\"");
                     vStr.append(JsonStringEncoder.getInstance().quoteAsString(String.valueOf(tmpValue)));
                     vStr.append("\",");
                  });
                  vStr.deleteCharAt(vStr.length()-1);
               }
               vStr.append("]");

               if(key.equals("list_value")) {
                  jg.writeFieldName(key);
                  jg.writeRawValue(vStr.toString());
               }
            }
         }
      }
      jg.writeEndObject();
   }

   /**
    * With vIncludeFlag true, vFilters lists the keys to keep, so a key not in the set is skipped.
    * With the flag false, a listed key is skipped.
    */
   private boolean isFilter(String fieldName) {
      if(this.vIncludeFlag) {
         // 如果属性不在过滤器里返回true,在过滤器里返回false
         return !this.vFilters.contains(fieldName);
      }else {
         return this.vFilters.contains(fieldName);
      }
   }
}
