/*
 * A Jackson deserializer that builds BusiObj trees from JSON by walking the token stream itself,
 * using a stack of StackInfo frames instead of recursion. Scalar fields become strings via
 * setString. A nested object is attached to its parent with setOnlyBO, and objects inside an array
 * are attached with setBO under the array's name. Scalar array elements are collected as strings
 * in a list on the array's owner. A wrapping root object is stripped at the end, so a top-level
 * JSON object yields that object directly.
 */
package com.rentero.rdp.framework.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.rentero.rdp.framework.core.BusiObj;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BusiObjDeserializer extends StdDeserializer<BusiObj> {
   private static Logger vLogger = LoggerFactory.getLogger(BusiObjDeserializer.class);
   private static final int OBJ_MODE = 1;
   private static final int ARRAY_MODE = 2;
   private static final int FIELD_MODE = 3;
   private static final int END_OBJ_MODE = 4;
   private static final int END_ARRAY_MODE = 5;

   public BusiObjDeserializer(Class<?> vc) {
      super(vc);
   }

   @Override
   public BusiObj deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
      BusiObj rdo = new BusiObj();
      Stack<StackInfo> boStack = new Stack<>();
      // "root" names the top-level object, which is first stored in rdo under this key and then
      // unwrapped at return time.
      String currName = "root";
      BusiObj rBO = rdo;
      JsonToken jt = null;
      boolean emptyObj = false;
      StackInfo stInfo = null;
      // 读到自身的结束括号或输入结束时停止
      boolean done = false;

      while(true) {
         while(true) {
            if (done || jp.isClosed()) {
               // 根节点只有一个子BO时直接返回该子BO
               if (rdo.getRawData().size() == 1 && rdo.getName() == null) {
                  Object ret = rdo.getRawData().values().iterator().next();

                  if (ret instanceof BusiObj) {
                     rdo = (BusiObj)ret;
                  }
               }

               return rdo;
            }

            JsonToken token = null;
            if (jt != null) {
               // A struct-start token held back in jt by the field-name branch is replayed here,
               // so it is handled with currName already set to its field.
               token = jt;
               jt = null;
            } else {
               token = jp.nextToken();
            }
            done = token == null;

            if (JsonToken.FIELD_NAME.equals(token)) {
               currName = jp.getCurrentName();
               token = jp.nextToken();
               if (token.isStructStart()) {
                  // 结构开始标记留到下一轮处理
                  jt = token;
                  continue;
               }

               // Every scalar field value, including numbers, booleans and null, is stored through
               // getValueAsString.
               String vString = jp.getValueAsString();
               if (rBO != null) {
                  rBO.setString(currName, vString);
               }
            } else {
               String objName;
               if (JsonToken.START_OBJECT.equals(token)) {
                  // An object directly inside an array takes the array's name and is built against
                  // the array's owner. For `"items":[{...},{...}]`, both entries are named items
                  // and get attached to the object that holds items.
                  if (boStack.size() > 0 && boStack.peek().objMode == ARRAY_MODE) {
                     objName = boStack.peek().objName;
                     rBO = boStack.peek().parentObj;
                  } else {
                     objName = currName;
                  }

                  stInfo = new StackInfo(rBO, OBJ_MODE, objName);
                  boStack.push(stInfo);
                  rBO = new BusiObj(objName);
               } else if (JsonToken.END_OBJECT.equals(token)) {
                  // An END_OBJECT with nothing on the stack ends the read.
                  if (boStack.size() == 0) {
                     done = true;
                     continue;
                  }

                  stInfo = boStack.pop();
                  objName = stInfo.objName;
                  if (boStack.size() > 0) {
                     if (boStack.peek().objMode == ARRAY_MODE) {
                        String parentName = boStack.peek().objName;
                        boStack.peek().haveMember = true;
                        if (boStack.size() == 1 && boStack.peek().objName.equals(parentName)) {
                           boStack.peek().parentObj.setBO(parentName, rBO);
                        } else {
                           stInfo.parentObj.setBO(parentName, rBO);
                        }

                        rBO = boStack.peek().parentObj;
                     } else {
                        // A plain nested object is attached as a single child, and its parent
                        // becomes current again.
                        stInfo.parentObj.setOnlyBO(objName, rBO);
                        rBO = stInfo.parentObj;
                     }
                  } else {
                     // When the stack empties, the frame just popped is the top-level one and its
                     // parent is rdo.
                     if (stInfo.objMode == OBJ_MODE) {
                        stInfo.parentObj.setOnlyBO(stInfo.objName, rBO);
                     } else {
                        stInfo.parentObj.setBO(stInfo.objName, rBO);
                     }

                     rBO = stInfo.parentObj;
                  }
               } else if (JsonToken.START_ARRAY.equals(token)) {
                  stInfo = new StackInfo(rBO, ARRAY_MODE, currName);
                  boStack.push(stInfo);
                  rBO = new BusiObj(currName);
               } else if (JsonToken.END_ARRAY.equals(token)) {
                  stInfo = boStack.pop();
                  String arrayName = stInfo.objName;
                  // An array with neither object members nor scalar values is stored as one empty
                  // BusiObj under the array's name. So `"tags":[]` gives tags as an empty object.
                  if (!stInfo.haveMember && !emptyObj) {
                     stInfo.parentObj.setBO(arrayName, rBO);
                  }

                  rBO = stInfo.parentObj;
                  emptyObj = false;
               } else if (JsonToken.VALUE_STRING.equals(token) || JsonToken.VALUE_NUMBER_INT.equals(token) || JsonToken.VALUE_NUMBER_FLOAT.equals(token)
                     || JsonToken.VALUE_TRUE.equals(token) || JsonToken.VALUE_FALSE.equals(token) || JsonToken.VALUE_NULL.equals(token)) {
                  // 数组中的简单值放入父BO的列表
                  Object ao = stInfo.parentObj.getValue(currName, true);
                  ArrayList vList;
                  if (ao == null) {
                     vList = new ArrayList();
                     stInfo.parentObj.setValue(currName, vList);
                  } else {
                     vList = (ArrayList)ao;
                  }

                  vList.add(jp.getValueAsString());
                  emptyObj = true;
               }
            }
         }
      }
   }

   /**
    * One open object or array. It records the object to attach to when it closes, whether it is an
    * object or an array, its name, and, for arrays, whether an object member has been attached.
    */
   private class StackInfo {
      BusiObj parentObj = null;
      int objMode = 0;
      String objName = null;
      boolean haveMember = false;

      public StackInfo(BusiObj pObj, int pm, String pName) {
         this.parentObj = pObj;
         this.objMode = pm;
         this.objName = pName;
      }
   }
}
