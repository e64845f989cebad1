package com.rentero.util.webutil;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * <p>
 *     WebView 的 WebViewClient
 * </p>
 * <p>
 *     Keeps the portal's navigation inside the WebView and logs page loading.
 * </p>
 */
public class WisWebViewClient extends WebViewClient {

    private static String TAGClient = "WisWebViewClient";

    /**
     * <p>
     *     在 WebView 内部打开链接
     * </p>
     *
     * @param view    WebView
     * @param request 请求
     * @return false : the WebView loads the url itself
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Log.d(TAGClient, "load url : " + request.getUrl());
        return false;
    }

    /**
     * 页面开始加载
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.d(TAGClient, "==================onPageStarted : " + url);
    }

    /**
     * 页面加载完成
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        Log.d(TAGClient, "==================onPageFinished : " + url);
    }

    /**
     * <p>
     *     加载出错
     * </p>
     *
     * @param view    WebView
     * @param request 请求
     * @param error   错误
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        Log.e(TAGClient, "onReceivedError : " + request.getUrl()
                + " ; code is " + error.getErrorCode()
                + " ; description is " + error.getDescription());
    }
}
