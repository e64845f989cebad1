/*
 * Collects static helpers for building requests, checking input and opening local storage.
 * callService is the main path: requestParams turns a parameter map into a form-encoded body,
 * joining pairs with & and having processHttpParams strip the trailing one. callService then posts
 * that body to the fixed server address, reads the whole reply and parses it as JSON into a
 * BusiObj. The string checks all start from isStrNullOrEmpty, so null and whitespace-only input
 * are rejected before any regex runs, and isMobileNumber chains isInt with a prefix pattern.
 */
package com.rentero.trueda.server.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.rentero.rdp.framework.core.BusiObj;
import com.rentero.rdp.framework.util.BOHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>
 *      业务工具类
 * </p>
 */
public class BzUtil {

    private static String TAG = "biz util";

    // server url
    private static String serverUrl   
            = "http://service.example/hw/api";

    /**
     * <p>
     *     去除请求参数末尾的 &
     * </p>
     *
     * @param httpPara 原始http请求参数
     * @return
     */
    public static String processHttpParams(String httpPara) {
        // 非空
        if (!BzUtil.isStrNullOrEmpty(httpPara)) {                           // true
            // Only one trailing & is removed, so "a=1&b=2&" becomes "a=1&b=2" while "a=1&&"
            // becomes "a=1&".
            int pos           = httpPara.length() - 1;                      // 最后一个字符的位置
            char lastChar     = httpPara.charAt(pos);                       // 最后一个字符
            if (lastChar == '&') {                                          // 最后一个字符 是 &
                Log.d(TAG, "origin para is " + httpPara.substring(0, pos + 1));
                httpPara = httpPara.substring(0, pos);                      // 调整请求参数
            }
        } else {                                                            // false
            // Null or whitespace-only input yields an empty string rather than null, so callers
            // can use the result without a null check.
            httpPara = "";
        }
        return httpPara;
    }

    /**
     * <p>
     *     显示message
     * </p>
     *
     * @param msg     消息
     * @param context 上下文
     */
    public static void showMessage(String msg, Context context) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * <p>
     *     时间转换
     * </p>
     *
     * @param milliseconds  毫秒
     * @return
     */
    public static LocalDateTime long2DateTime(long milliseconds) {
        // Integer division drops the sub-second part and the nanosecond field is zero, so 1500 ms
        // and 1999 ms give the same second; the result is wall-clock time at a fixed UTC+8 offset,
        // not the device zone.
        return LocalDateTime.ofEpochSecond(milliseconds / 1000, 0, ZoneOffset.ofHours(8));
    }

    /**
     * <p>
     *     是否是BoList集合为空
     * </p>
     *
     * @param boList vo list
     * @return 是否为空
     */
    public static boolean isBolistEmpty(ArrayList<BusiObj> boList) {
        return boList == null || boList.isEmpty();
    }

    /**
     * <p>
     *     判断字符串是否为空
     * </p>
     *
     * @param str 字符串
     * @return 是否
     */
    public static boolean isStrNullOrEmpty(String str) {
        // Trimming first means "   " counts as empty, which every checker below relies on to
        // reject blank input.
        return (str == null || (str.trim().equals("")));
    }


    /**
     * Judge "12345" or "12.34"
     *
     * @param val 值
     *
     * @return
     */
    public static boolean isNumeric(String val) {
        if (BzUtil.isStrNullOrEmpty(val)) {
            return false;
        }
        // matches() requires the whole string to fit, so this first pass accepts signed integers
        // such as "-12345" but not "12a".
        String reg = "-?[0-9]+";        // -12345
        Pattern       pattern = Pattern.compile(reg);
        Matcher       isNum   = pattern.matcher(val);
        if (isNum.matches()) {
            return true;
        }
        // The decimal pattern needs a digit on both sides of the optional point, so "12.34" and
        // "-1.5" pass while ".5" and "3." do not.
        reg = "-?[0-9]+\\.?[0-9]+";
        pattern = Pattern.compile(reg);
        isNum = pattern.matcher(val);
        if (isNum.matches()) {
            return true;
        }
        return false;
    }

    /**
     * Judge "12345"
     *
     * @param val 值
     * @return 返回
     */
    public static boolean isInt(String val) {
        if (BzUtil.isStrNullOrEmpty(val)) {
            return false;
        }
        // No sign is allowed, so "-5" is false, while leading zeros such as "007" are accepted.
        String reg = "[0-9]+";
        Pattern       pattern = Pattern.compile(reg);
        Matcher       isNum   = pattern.matcher(val);
        if (isNum.matches()) {
            return true;
        }
        return false;
    }

    /**
     * <p>
     *     是否是逗号分隔的整数
     * </p>
     *
     * @param value
     * @return
     */
    public static boolean isCommaInt(String value) {
        if (BzUtil.isStrNullOrEmpty(value)) {
            return false;
        }
        // Accepts digit groups joined by single commas, such as "1,22,333"; an empty group as in
        // "1,,2" or a trailing comma fails.
        String reg = "^[0-9]+(,[0-9]+)*";
        Pattern       pattern = Pattern.compile(reg);
        Matcher       isNum   = pattern.matcher(value);
        if (isNum.matches()) {
            return true;
        }
        return false;
    }

    /**
     * <p>
     *     数字或者字符
     * </p>
     *
     * @param value
     * @return
     */
    public static boolean isNumberOrChar(String value) {
        if (BzUtil.isStrNullOrEmpty(value)) {
            return false;
        }
        // Requires 6 to 10 ASCII letters or digits: "abc123" passes, "abc12" is too short and
        // "abc_123" contains a disallowed character.
        String reg = "^[0-9a-zA-Z]{6,10}$";
        Pattern       pattern = Pattern.compile(reg);
        Matcher       isNum   = pattern.matcher(value);
        if (isNum.matches()) {
            return true;
        }
        return false;
    }


    /**
     * <p>
     *     是否是 电话号码
     * </p>
     *
     * @param mobile 电话
     * @return
     */
    private static boolean isChinaPhoneLegal(String mobile) {
        // 正则
        String       regExp  = "^((13[0-9])|(14[5,7,9])|(15[0-3,5-9])|(166)|(17[3,5,6,7,8])|(18[0-9])|(19[8,9]))\\d{8}$";
        // Called only from isMobileNumber after trimming and the digit check, so a null number
        // never reaches the pattern; a match needs a three-digit prefix from the listed ranges
        // followed by exactly eight digits, eleven in all.
        Pattern      p       = Pattern.compile(regExp);
        Matcher      matcher = p.matcher(mobile);
        return matcher.matches();
    }

    /**
     * <p>
     *     是否是电话号
     * </p>
     *
     * @param mobile 电话
     * @return
     */
    public static boolean isMobileNumber(String mobile) {
        if (BzUtil.isStrNullOrEmpty(mobile)) {
            Log.d(TAG, "mobile number can't be empty...");
            return false;
        }

        // Trimming before isInt tolerates surrounding spaces, and the trimmed value is the one
        // that gets logged and matched.
        mobile = mobile.trim();                   // 去除空格
        if (!BzUtil.isInt(mobile)) {
            Log.d(TAG, "mobile number must be int...");
            return false;
        }
        boolean result = isChinaPhoneLegal(mobile);
        Log.d(TAG, String.format("check mobile : %s is a legal mobile number ? %s ...", mobile, result));
        return result;
    }


    // 获取 Shared preferences
    public static SharedPreferences getSpf(Context ctx) {
        return getSpf("", ctx);
    }

    /**
     * <p>
     *     获取SharedPreferences 的私有变量
     * </p>
     *
     * @param spfname  名字
     * @param ctx      上下文
     * @return
     */
    public static SharedPreferences getSpf(String spfname, Context ctx) {
        if (BzUtil.isStrNullOrEmpty(spfname)) {
            // Blank names fall back to a fixed default, so getSpf(ctx) and getSpf("", ctx) open
            // the same private preference file.
            spfname = "trueda";
        }
        return ctx.getSharedPreferences(spfname, Context.MODE_PRIVATE);
    }

    public static String safeUrlEncode(String v) {
        // Maps the standard Base64 characters + and / to the URL-safe - and _ and drops = padding,
        // so "ab+/cd==" becomes "ab-_cd".
        v = v.replace('+', '-');        // 转换 符号为 - 号
        v = v.replace('/', '_');        // 转换 斜线为 下划线
        v = v.replaceAll("=", "");
        return v;
    }

    public static String safeUrlDecode(String v) {
        v = v.replace('-', '+');
        v = v.replace('_', '/');

        // Restores the padding that safeUrlEncode stripped: a length of 6 gives remainder 2, and
        // "====".substring(2) appends "=="; remainder 3 appends one "=", and a multiple of 4
        // appends nothing.
        int mod = v.length() % 4;
        if (mod > 0) {                    // 余数 大于 0，证明不对称
            String pending = "====".substring(mod);         // 需要拼接的填充
            v += pending;
        }
        return v;
    }


    /**
     * <p>
     *     访问 远程服务
     * </p>
     *
     * @param para http请求的参数
     * @return
     * @throws IOException
     */
    public static BusiObj callService(HashMap<String, String> para) throws IOException {
        // Each call opens a new connection, and setDoOutput must be set before getOutputStream so
        // the form body can be written as a POST.
        URL                u   = new URL(serverUrl);                           // ulr 网址
        HttpURLConnection  con = (HttpURLConnection) u.openConnection();      // 打开请求
        con.setDoOutput(true);                                                // post reply 允许
        con.setRequestMethod("POST");                                         // 请求方式
        con.setRequestProperty(
                "Content-Type",
                "application/x-www-form-urlencoded"
        );                                                                    // 请求内容类型
        // The body is written as UTF-8, matching the UTF-8 percent-encoding done in requestParams.
        OutputStreamWriter writer = new OutputStreamWriter(
                con.getOutputStream(),
                "UTF-8"
        );                                                                    // 服务器端数据输出流

        // 提交 请求
        writer.write(requestParams(para));
        writer.flush();
        writer.close();

        // The reader uses the platform default charset, and getInputStream throws IOException on
        // an HTTP error status, which propagates to the caller.
        InputStream      is     = con.getInputStream();                             // 输入流
        BufferedReader   reader = new BufferedReader(new InputStreamReader(is));    // 在流外再套一层用于读取
        Log.d(TAG, String.format("response reader is %s", reader));

        String line     = "";
        String response = "";
        while (true) {
            line = reader.readLine();
            if (line == null) {
                Log.d(TAG, "read line is null");
                break;
            }
            Log.d(TAG, String.format("line is %s", line));
            // readLine strips line terminators, so a multi-line reply is joined into one string
            // with no line breaks before parsing.
            response += line;
        }
        reader.close();
        Log.d(TAG, String.format("----------response... %s", response));
        // The joined text goes to the JSON parser, and the resulting BusiObj is returned to the
        // caller as is.
        BusiObj vo = BOHelper.Json2BO(response);
        System.out.println(response);

        return vo;
    }


    // 获取 请求参数
    private static String requestParams(HashMap<String, String> para) throws IOException {
        StringBuilder url = new StringBuilder();                          // 字符转换
        // HashMap order is not fixed, so parameter order varies. Keys and values are URL-encoded
        // as UTF-8, and a null value is sent as "key=null".
        for (String key : para.keySet()) {
            url.append(String.format("%s=%s&", URLEncoder.encode(key, "UTF-8"),
                    URLEncoder.encode(String.valueOf(para.get(key)), "UTF-8")));      // 循环 拼接
        }
        String httpPara = url.toString();                                 // 请求参数
        // Each pair was written with a trailing &, so processHttpParams removes the last one:
        // {a=1, b=2} yields "a=1&b=2" or "b=2&a=1", and an empty map yields an empty body.
        httpPara = processHttpParams(httpPara);
        Log.d(TAG, String.format("----http para is %s ..", httpPara));

        return httpPara;
    }

}
