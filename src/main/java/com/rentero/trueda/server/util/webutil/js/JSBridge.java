package com.rentero.trueda.server.util.webutil.js;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.rentero.rdp.framework.core.BusiObj;

import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 *     JS 与 WebView 交互
 * </p>
 */
public class JSBridge {

    // 调用Js 方法名
    public static final String InvokeJsName = "rentero";

    // 调用 成功 / 失败 标志
    private static String flagNode     = "code";
    // 回调标记
    public static  String callbackNode = "callback";

    // 调用 成功节点
    private static String successInfoNode = "data";
    // 调用 失败节点
    private static String errorInfoNode   = "message";

    // 调用 成功 / 失败 编码
    private static String failureFlag = "0";
    private static String successFlag = "1";

    private static String TAG = "wis bridge";

    // 调用 JS 方法
    private static String callJsFuncName = String.format("window.%s.fireEvent", InvokeJsName);
    // 返回类型占位符
    private static String callResponsePlaceHolder = "function (result)";

    // 定义调用 js
    private static String jsBodySchema = "javascript: %s ('%s')";


    // 消息集合
    private static ConcurrentHashMap<String, BusiObj> vMsgList   = new ConcurrentHashMap<>();
    private static boolean isReady = false;

    private ICallJs vParent;		// parent webview
    private String mToken = ""; // parent token;
    private Handler mHandler;

    /**
     * @param token  页面 token
     * @param handle token 失效时通知的 handler
     * @param parent 承载 webview 的页面
     */
    public JSBridge(String token, Handler handle, ICallJs parent) {
        mToken = token;
        mHandler = handle;
        vParent = parent;
    }

    /**
     * @return 根据页面的 token 来判断释放具有有效性
     */
    @JavascriptInterface
    public  String getToken(){
        // @JavascriptInterface methods are callable from page script and run on a WebView
        // background thread, not the UI thread.
        return this.mToken;
    }

    /**
     * 当token 失效后调用的方法
     */
    @JavascriptInterface
    public void notifyTokenFailure() {
        // mHandler must be non-null. It receives an empty message with what 0 and no detail about
        // the failure.
        Message msg = mHandler.obtainMessage();
        msg.sendToTarget();
    }

    /**
     * 在 webview 中调用 js 的 fireEvent 方法
     * @param bo    业务对象
     * @param view  webview
     * @return      "success"
     */
    public static String callJs(BusiObj bo, WebView view) {
        // 转义后放入单引号字符串
        String data = bo.toString().replace("\\", "\\\\").replace("'", "\\'");
        // Backslashes are doubled before quotes are escaped, because the reverse order would
        // double each added backslash. The result looks like javascript:
        // window.rentero.fireEvent('...').
        String js = String.format("javascript: %s('%s')", callJsFuncName, data);
        Log.d("calljs", "call bo is :" + bo.toString());
        // evaluateJavascript must run on the UI thread. The script's return value is only logged.
        view.evaluateJavascript(js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Log.i("call js : get value ", value);
            }
        });
        // "success" is returned before the script runs, whatever its outcome.
        return "success";
    }

    /**
     * 调用 js 所有方法
     * @param bo  业务对象
     */
    public void callJs(BusiObj bo){
        // Any Throwable from the parent call is printed and swallowed, so the caller never sees a
        // failure.
        try {
            vParent.wvInvoke(bo);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
