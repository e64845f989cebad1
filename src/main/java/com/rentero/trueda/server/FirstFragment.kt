/*
 * Hosts a WebView that loads a web page and links it to native code through a JavaScript
 * interface. onCreateView inflates the layout and opens the shared preferences. onViewCreated then
 * configures the WebView, loads the page, binds the bridge and hands the WebView to the hosting
 * MainActivity. This order matters because the stored token is read from those preferences before
 * the bridge is created. Messages from the bridge arrive on mHandler, which reports a token
 * failure to MainActivity unless the message marks a network failure, and the ICallJs methods let
 * other code push script into the same WebView.
 */
package com.rentero.trueda.server

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.rentero.rdp.framework.core.BusiObj
import com.rentero.trueda.server.util.BzUtil
import com.rentero.trueda.server.util.webutil.WisWebChromeClient
import com.rentero.trueda.server.util.webutil.js.ICallJs
import com.rentero.trueda.server.util.webutil.js.JSBridge
import com.rentero.util.webutil.WisWebViewClient

/**
 * A simple [Fragment] subclass.
 */
class FirstFragment : Fragment(), ICallJs {
    var url = "http://cc.portal.example/ccApp?p=2"
    lateinit var fragmentView: View
    lateinit var webView: WebView
    var TAG = "web view"

    private lateinit var vMainActivity : MainActivity
    private lateinit var spf : SharedPreferences
    lateinit var token: String
    val DESKTOP_USER_AGENT =
        "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/37.0.2049.0 Safari/537.36"

    /**
     * Set in initWebViewSetting, but bindJsBridge then assigns a new WisWebViewClient to the
     * WebView, so this field and the WebView's active client are different objects.
     */
    var mWebViewClient : WisWebViewClient? = null

    /**
     * Receives messages from the JSBridge created in bindJsBridge and turns them into calls on the
     * host activity.
     */
    private val mHandler:Handler = object: Handler() {
        override fun handleMessage(msg:Message){
            // A what value of -1 marks a network failure, which is only logged; any other value,
            // such as 0 or 1, goes on to tokenHasFailure.
            if( msg.what == -1 )
            {
                Log.d(TAG, "net failure...")
                return
            }
            super.handleMessage(msg)
            // Relies on vMainActivity, which is assigned only at the end of onViewCreated.
            vMainActivity.tokenHasFailure()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_first, container, false)
        Log.d(TAG, "fragment is loading...")
        fragmentView = view
        // Must happen before onViewCreated, because initWebViewSetting reads the token from spf.
        spf = BzUtil.getSpf(requireContext())
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        webView = view.findViewById(R.id.wv_webview)
        // Loads the page and binds the bridge before vMainActivity is assigned below.
        initWebViewSetting(webView, url)

        view.findViewById<Button>(R.id.button_first).setOnClickListener {
            val mainIntent = Intent(
                this@FirstFragment.context,
                HwLoginActivity::class.java
            )
            this@FirstFragment.startActivity(mainIntent)
        }

        // The cast throws ClassCastException if the fragment is hosted by any other activity, and
        // both mHandler and setWebView depend on this host.
        vMainActivity = getActivity() as MainActivity
        vMainActivity.setWebView(webView)
    }

    fun initWebViewSetting(webView: WebView, uri: String) {

        Log.d(TAG, "===========start web view : initWebViewSetting   ")

        // Each storage permission is requested on its own, and both use request code 0.
        requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)


        val webSettings = webView.settings
        webSettings.useWideViewPort = true;
        webSettings.loadWithOverviewMode = true
        //是否开启本地DOM存储
        webSettings.domStorageEnabled = true
        webSettings.defaultTextEncodingName = "UTF-8"

        webSettings.allowContentAccess = true;
        webSettings.allowFileAccess = true;
        webSettings.allowFileAccessFromFileURLs = false;
        webSettings.setAllowUniversalAccessFromFileURLs(false)
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true)
        //这个函数决定了是否使用缓存。默认的cache模式为LOAD_DEFAULT，这意味着在前进后退时我们将使用缓存
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        //开启 Application Caches 功能
        webSettings.setAppCacheEnabled(true)
        //允使用插件
        webSettings.setPluginState(WebSettings.PluginState.ON)

        //允许混合内容；在Andriod>=5.，系统默认阻止了混合模式，https里面是不可以有http链接,所以我们需要开启 其设置模式有三种：
//        MIXED_CONTENT_ALWAYS_ALLOW：允许从任何来源加载内容，即使起源是不安全的；
//        MIXED_CONTENT_NEVER_ALLOW：不允许Https加载Http的内容，即不允许从安全的起源去加载一个不安全的资源；
//        MIXED_CONTENT_COMPATIBILITY_MODE：当涉及到混合式内容时，WebView 会尝试去兼容最新Web浏览器的风格。
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        //这个函数是WebView控件提供的一个实用功能。
        // 当设为true时，页面的web页面会有放大或缩小的按钮[+][-]
        // 【注意】：如果控件的大小对于其容纳的页面来说过于局促，该按钮仍然会显示。 对于WebView大小和页面正好相同的大小，该接口没有任何作用。
        webSettings.setBuiltInZoomControls(true)
        //支持缩放，默认为true
        webSettings.setSupportZoom(true)

        webSettings.javaScriptEnabled = true

        mWebViewClient = WisWebViewClient()
        webView.webViewClient = (mWebViewClient as WisWebViewClient)
        webView.webChromeClient = WisWebChromeClient()
        // 调试webview
        WebView.setWebContentsDebuggingEnabled(true)

        // The mixed content mode is already set unconditionally above.
        if (Build.VERSION.SDK_INT >= 21) {
            Log.d(TAG, "===========web view : setMixedContentMode   ")
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        val window = activity?.window
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )

        Log.d(TAG, "===============硬件加速模式 second："+webView.isHardwareAccelerated.toString()+"  ; activity is :"+activity+" ;window is "+activity?.window)

        // A missing or null token becomes an empty string. It is read here because bindJsBridge
        // passes it into the JSBridge constructor.
        token = spf.getString("token", "") ?: ""

        webView.loadUrl(uri)

        bindJsBridge()
    }

    private fun bindJsBridge()
    {
        // Exposes the bridge to page scripts under the name rentero, giving it the token, mHandler
        // for reporting back, and this fragment as the ICallJs target.
        webView.addJavascriptInterface(JSBridge(token,mHandler,this), "rentero") // 绑定JS接口
        webView.webViewClient = WisWebViewClient()
    }

    /**
     * Both ICallJs methods need webView to be initialized, so onViewCreated must already have run.
     */
    override fun wvInvoke(bo: BusiObj) {
        JSBridge.callJs(bo, webView)
    }

    override fun wvCall(data: String) {
        // Runs the string as script in the current page, and the null callback discards the
        // result.
        webView.evaluateJavascript(data, null)
    }

    /**
     * Sends a request only when the permission is not already granted.
     */
    fun requestPermission(permission: String) {
        val context = context
        if (context == null || ContextCompat.checkSelfPermission(
                context,
                permission
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(activity as Activity, arrayOf(permission), 0)
        }
    }
}
