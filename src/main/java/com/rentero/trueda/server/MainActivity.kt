/*
 * Hosts a floating toolbar whose three items open a privacy web view, a logout confirmation or an
 * exit confirmation. Both confirmations go through showLoginOutDialog, which either ends the
 * process or clears the stored token and hands off to the login screen. The back key works through
 * a fixed order: hide the privacy view, then hide the toolbar, then step back in a web view
 * supplied through setWebView, and only then ask to exit. mHeight must be filled by getMetrics
 * before the privacy item can size its view.
 */
package com.rentero.trueda.server

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.rentero.trueda.server.account.LoginActivity
import com.rentero.trueda.server.util.BzUtil
import com.rentero.trueda.server.util.widget.dfab.DragFloatActionButton
import com.rentero.trueda.server.util.widget.ftb.FloatingToolbar
import com.rentero.trueda.server.util.widget.ftb.FloatingToolbarMenuBuilder

class MainActivity : AppCompatActivity() {

    /**
     * Display height in pixels, read once in onCreate and used as the privacy web view's height.
     */
    private var mHeight:Int = 0
    private var mContext:Context? = null
    private var dialog: AlertDialog? = null
    /**
     * Set true each time a dialog is shown; only the confirm button clears it, so cancelling
     * leaves it true.
     */
    private var mDialogFlag:Boolean = false
    /**
     * Stays null until setWebView is called, and back presses then skip in-page history.
     */
    private var mWebView: WebView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "main activity on create....")

        setContentView(R.layout.activity_main)

        mContext = this

        // Runs before the toolbar listener is registered, so mHeight is ready when the privacy
        // item is tapped.
        getMetrics()

        val toolbar = findViewById<FloatingToolbar>(R.id.floatingToolbar)
        toolbar.setMenu(FloatingToolbarMenuBuilder(this)
                .addItem(R.id.action_privacy, R.drawable.ic_privacy_foreground, "隐私政策")
                .addItem(R.id.action_relogin, R.drawable.ic_relogin_foreground, "退出登录")
                .addItem(R.id.action_exit, R.drawable.ic_exit_foreground, "退出")
                .build())
        val fab = findViewById<DragFloatActionButton>(R.id.fabtoolbar_fab)
        toolbar.attachFab(fab)
        toolbar.setClickListener(object : FloatingToolbar.ItemClickListener{
            override fun onItemClick(item: MenuItem) {
                when(item.itemId){
                    R.id.action_exit -> exit()
                    R.id.action_privacy -> {
                        val privacy_webView = findViewById<WebView>(R.id.wv_privacy)
                        val params = privacy_webView.layoutParams
                        val height = params.height
                        val toolbar = findViewById<FloatingToolbar>(R.id.floatingToolbar)
                        Log.d(TAG, "wv_privacy height is $height ; toolbar height is ${toolbar.height}")
                        // Stretches the privacy view to the height read at creation, e.g. 1920 on
                        // a 1080x1920 portrait screen. The value is not read again after rotation.
                        params.height = mHeight
                        privacy_webView.layoutParams = params
                        findViewById<WebView>(R.id.wv_privacy).loadUrl("http://www.vendor.example/secret.html?p=1")
                        // onBackPressed checks this visibility to decide whether back closes the
                        // privacy view first.
                        findViewById<WebView>(R.id.wv_privacy).visibility = View.VISIBLE
                    }
                    R.id.action_relogin -> reLogin()
                }
            }

            override fun onItemLongClick(item: MenuItem) {

            }
        })
    }

    private fun getMetrics(){
        val dm = DisplayMetrics()
        // The metrics from defaultDisplay can leave out system bars, so the height may be smaller
        // than the physical panel.
        window.windowManager.defaultDisplay.getMetrics(dm)
        mHeight = dm.heightPixels//得到高度
    }

    override fun onMenuOpened(featureId: Int, menu: Menu?): Boolean {
        Log.d(TAG, "menu is $menu")
        menu?.let {
            Log.d(TAG,"menu.javaClass.simpleName is  ${it.javaClass.simpleName}")
            // Reflection is tried only when the menu's class is named MenuBuilder. The hidden
            // setOptionalIconsVisible call makes item icons show, and any failure is only printed.
            if (menu.javaClass.simpleName == "MenuBuilder") {
                try {
                    val method = menu.javaClass.getDeclaredMethod("setOptionalIconsVisible", Boolean::class.java)
                    method.isAccessible = true
                    method.invoke(menu, true)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        return super.onMenuOpened(featureId, menu)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        return when (item.itemId) {
            // The settings item is consumed and nothing else happens.
            R.id.action_settings -> true
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * type picks what confirm does: 1 ends the process, 2 clears the token and opens login, and
     * any other value only dismisses. Each call builds a new dialog and overwrites the field.
     */
    private fun showLoginOutDialog(title:String, type:Int){
        if( mDialogFlag && dialog!= null) Log.d(TAG,"dialog is $dialog")
        //加载一个dialog
        dialog = AlertDialog.Builder(this).create()
        //dialog 的xml布局
        val inflate = View.inflate(this, R.layout.dialog_layout, null)
        dialog!!.setCancelable(true)
        dialog!!.setView(inflate)
        val window = dialog!!.getWindow()!!


        // A transparent background lets the custom layout's own shape show instead of the default
        // dialog frame.
        window.setBackgroundDrawable(ColorDrawable(0))
        val cancel = inflate.findViewById<TextView>(R.id.cancel_btn)
        val confirm = inflate.findViewById<TextView>(R.id.confirm_btn)
        inflate.findViewById<TextView>(R.id.warn_text).text = title
        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog!!.dismiss()
            }
        })
        confirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                when(type){
                    // finish alone would leave the process running; killProcess and System.exit
                    // end it at once.
                    1 -> {this@MainActivity.finish()
                        android.os.Process.killProcess(android.os.Process.myPid())
                                                    System.exit(0) }
                    2 -> {
                        val pref = BzUtil.getSpf(this@MainActivity)
                        // commit writes synchronously, so the empty token is stored before the
                        // login screen starts.
                        pref.edit().putString("token","").commit()
                        this@MainActivity.tokenHasFailure() }
                }
                dialog!!.dismiss()
                mDialogFlag = false
            }
        })
        if (!(dialog!!.isShowing())) {
            dialog!!.show()
        }
        // The width is set to 80% of one screen dimension. Division happens first, so 1080 becomes
        // 1080/10*8 = 864.
        val p = window.attributes
        // In landscape the height is used instead, e.g. 1080 on a 1920x1080 screen, which also
        // gives 864.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            p.width = getScreenHeight(getApplicationContext()) / 10 * 8
        } else {
            p.width = getScreenWidth(getApplicationContext()) / 10 * 8
        }
        window.attributes = p

        mDialogFlag = true
    }
    // 获取屏幕高度
    fun getScreenHeight(context: Context): Int {
        return context.getResources().getDisplayMetrics().heightPixels
    }

    // 获取屏幕宽度
    fun getScreenWidth(context: Context): Int {
        return context.getResources().getDisplayMetrics().widthPixels
    }

    /**
     * Each press closes only the topmost layer; the exit dialog appears only when nothing else is
     * left to close.
     */
    override fun onBackPressed() {
        Log.d(TAG, "dialog flag is $mDialogFlag")
        if ( findViewById<WebView>(R.id.wv_privacy).visibility == View.VISIBLE ) {
            findViewById<WebView>(R.id.wv_privacy).visibility = View.INVISIBLE
        }else if( findViewById<FloatingToolbar>(R.id.floatingToolbar).isShowing ) {
            findViewById<FloatingToolbar>(R.id.floatingToolbar).hide()
        }else {
            // Navigates back only when a web view was supplied and has history.
            if (mWebView != null && mWebView!!.canGoBack()) {
                mWebView!!.goBack()
            } else {
                exit()
            }
        }
    }

    private fun exit(){
        showLoginOutDialog("您确认退出吗？",1)
    }
    private fun reLogin(){
        showLoginOutDialog("您要退出当前登录吗？",2)
    }

    /**
     * Finishing here means pressing back from the login screen does not return to this one.
     */
    fun tokenHasFailure(){
        val intent = Intent(this, LoginActivity::class.java)
        startActivity( intent )
        finish()
    }
    /**
     * Gives back-press handling a web view whose history it can step through.
     */
    fun setWebView(webView: WebView){
        mWebView = webView
    }

    companion object {
        private val TAG = "main"
    }

}
