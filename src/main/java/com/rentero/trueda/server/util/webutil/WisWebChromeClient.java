package com.rentero.trueda.server.util.webutil;

import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

/**
 * <p>
 *     WebView 的 WebChromeClient
 * </p>
 */
public class WisWebChromeClient extends WebChromeClient {

    private static String TAGChrome = "ChromeWebClient";

    /**
     * 输出 console 消息
     * @param message
     * @return
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        // Only the message text is logged. Source, line and level are dropped.
        Log.i("web console", " " + message.message());
        // Returning true marks the message as handled by this client, so WebView does not log it
        // again.
        return true;
    }


    /**
     * <p>
     *   全屏显示时回调
     * </p>
     * @param view
     * @param callback
     */
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        super.onShowCustomView(view, callback);
        Log.d(TAGChrome, "==================onShowCustomView");
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
    }
}
