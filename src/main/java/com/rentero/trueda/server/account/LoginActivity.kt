/*
 * Signs the user in with a mobile number and SMS verification code, or with a HUAWEI ID
 * authorization code, then stores the returned token and opens MainActivity. Each button builds a
 * parameter map that CallService sends with BzUtil.callService on a background thread. The reply
 * is tagged with its command and posted to BizHandler on the UI thread, which calls execute to
 * route it to login, bindHwAccount or sendVerifyCode. Those unwrap the reply with
 * getServiceMessage, where only code "200" counts as success. hasClickLogin, hasStartedMain, mCid
 * and mToken are shared between the click listeners, the handlers and the reply methods, and a
 * token already in SharedPreferences skips straight to the main screen.
 */
package com.rentero.trueda.server.account

import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.huawei.hms.common.ApiException
import com.huawei.hms.support.hwid.HuaweiIdAuthManager
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper
import com.huawei.hmssample.IDTokenParser
import com.rentero.rdp.framework.core.BaseException
import com.rentero.rdp.framework.core.BusiObj
import com.rentero.rdp.framework.util.BOHelper
import com.rentero.trueda.server.MainActivity
import com.rentero.trueda.server.R
import com.rentero.trueda.server.hms.common.ICallBack
import com.rentero.trueda.server.service.TSCommands
import com.rentero.trueda.server.util.BzUtil
import com.rentero.trueda.server.util.ServiceField

import java.lang.ref.WeakReference

import org.slf4j.LoggerFactory

class LoginActivity : AppCompatActivity() {

    private lateinit var spf: SharedPreferences
    private val vLogger = LoggerFactory.getLogger(javaClass.name)
    private lateinit var mUserNameView: EditText
    private lateinit var mBtnSignIn: Button
    private lateinit var mBtnTimeLeftText: String
    private  var mTimeCount: TimeCount? = null
    /**
     * Token kept in SharedPreferences under "token"; a non-empty value at startup sends the user
     * straight to MainActivity.
     */
    private var mToken: String? = ""
    private var mUserCode: String? = ""
    private lateinit var mPasswordView: EditText
    private val context = this
    private lateinit var mServAddrView: EditText
    private var mLoginFormView: View? = null
    private var mProgressView: View? = null
    /**
     * Filled from the "captcha" field of a successful SendVerifyCode reply.
     */
    private var mVerifyCode = "";
    /**
     * Client id returned with the verification code and persisted under "cid"; it is sent back as
     * the "cid" parameter of the login request, and is an empty string if no code has been
     * requested yet.
     */
    private var mCid = ""
    /**
     * Key that getServiceMessage adds to the BusiObj it returns: "1" for a "200" reply, "0"
     * otherwise. Callers test it before reading any data fields.
     */
    private val service_return_code = "service_return_code"

    companion object {
        private const val TAG = "login activity"

        // For handle-message
        private lateinit var mHandler: Handler

        // For Listener callback
        private lateinit var mHwHandler: Handler

        /**
         * Exposes the current activity's BizHandler so that code outside this class can post to
         * the same UI-thread dispatcher.
         */
        val handler: Handler
            get() = mHandler

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only the root activity of the task goes on
        if (!isTaskRoot) {
            Log.d(TAG, "====== is task root?...")
            finish()
            return
        }
        // The handlers are created here on the main thread, so their no-argument Handler
        // constructor binds them to the main looper and handleMessage runs on the UI thread.
        mHandler = BizHandler(this)
        mHwHandler = HwHandler(this)

        setContentView(R.layout.activity_login)
        initInstances()

    }

    /**
     * Blocks repeated login clicks while a request is in flight; cleared when input is empty or
     * when BizHandler receives any message.
     */
    private var hasClickLogin = false

    private fun initInstances() {
        showProgress(false)
        mLoginFormView = findViewById(R.id.login_form)
        mProgressView = findViewById(R.id.login_progress)
        mPasswordView = findViewById(R.id.txt_password)
        mUserNameView = findViewById(R.id.txt_user_name)
        mServAddrView = findViewById(R.id.txt_serv_addr)
        spf = BzUtil.getSpf(this)

        mServAddrView.visibility = View.GONE

        // 获得token
        mToken = spf.getString("token", "")
        // If a token is stored, MainActivity starts and this activity finishes, but the rest of
        // the setup below still runs.
        hasStoredToken()

        mUserCode = spf.getString("login_user", "")
        Log.d(TAG, "user code is " + mUserCode + " ; has token: " + !BzUtil.isStrNullOrEmpty(mToken))
        mUserNameView.setText(mUserCode)
        // The stored cid may be null, so it falls back to an empty string.
        mCid = spf.getString("cid", "") ?: ""

        mBtnSignIn = findViewById(R.id.btn_sign_in)
        mBtnSignIn.setOnClickListener {

            // The flag is checked and set in one step, so a second tap before the reply arrives
            // only logs and returns.
            synchronized(hasClickLogin as Any) {
                if (hasClickLogin) {
                    Log.d(TAG, "duplication clicked...")
                    return@setOnClickListener
                }
                hasClickLogin = true
            }

            var userName = mUserNameView.text.toString()
            var vCode = mPasswordView.text.toString()
            if (BzUtil.isStrNullOrEmpty(userName) || BzUtil.isStrNullOrEmpty(vCode)) {
                vLogger.info("mobile or verify code is empty..")
                BzUtil.showMessage("请输入登录信息", context)
                hasClickLogin = false
                return@setOnClickListener
            }
            // The typed mobile number is saved as the remembered user before the request is sent,
            // whatever the outcome.
            changeUserCode(userName)
            val paras: HashMap<String, String> = HashMap()
            paras["action"] = TSCommands.Login.value
            paras["mobile"] = userName
            paras["captcha"] = vCode
            paras["cid"] = mCid

            // The network call runs on a new thread; its reply comes back through mHandler, where
            // execute routes it to login().
            var server = CallService(paras)
            var th1 = Thread(server)
            th1.start()

        }

        this.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        findViewById<ImageButton>(R.id.btn_hw_bind).setOnClickListener {
            findViewById<LinearLayout>(R.id.layout_bind_hw).visibility = View.VISIBLE
        }
        findViewById<Button>(R.id.btn_ok_bind).setOnClickListener {
            findViewById<LinearLayout>(R.id.layout_bind_hw).visibility = View.GONE
            // The progress mask stays up until the sign-in result or a service reply hides it.
            showProgress(true)
            login4HW()
        }
        findViewById<Button>(R.id.btn_cancel_bind).setOnClickListener {
            findViewById<LinearLayout>(R.id.layout_bind_hw).visibility = View.GONE
        }

        // The button's original label is kept so TimeCount can append the countdown to it and
        // restore it when finished.
        mBtnTimeLeftText = findViewById<Button>(R.id.btn_time_left).text.toString()
        // A 60-second countdown ticking once per second; it keeps the send-code button disabled
        // while it runs.
        mTimeCount = TimeCount(60000, 1000)
        findViewById<Button>(R.id.btn_time_left).setOnClickListener {
            var number = mUserNameView.text.toString()
            if(!BzUtil.isMobileNumber(number)) {
                Log.e(TAG, "number is not correct :" + number)
                BzUtil.showMessage("手机号码格式错误",this)
                return@setOnClickListener
            }

            // The countdown starts before the request is sent, so the button is locked even if the
            // request fails.
            mTimeCount!!.start()
            changeUserCode(number)
            val hPara: HashMap<String, String> = HashMap()
            hPara ["mobile"] = number
            hPara["action"] = TSCommands.SendVerifyCode.value
            var local = CallService(hPara)
            var thread = Thread(local)

            thread.start()
        }
    }

    private fun hasStoredToken() {
        // Only a non-empty stored token counts as a prior login.
        if (!BzUtil.isStrNullOrEmpty(mToken))
            startMain()
    }

    override fun onStart() {
        super.onStart()
    }

    private var hasStartedMain = false

    private fun startMain() {
        Log.d(TAG, "being to start main ...")
        // Guards against both the stored-token path and a later login reply opening MainActivity
        // twice.
        synchronized(hasStartedMain as Any) {
            if (hasStartedMain) {
                Log.d(TAG, "has started main...")
                return
            }
            hasStartedMain = true
        }
        startActivity(Intent(context, MainActivity::class.java))
        // Finishing here takes the login screen off the back stack once MainActivity is open.
        finish()

    }

    private fun changeUserCode(newUserCode: String) {
        if (newUserCode != mUserCode) {
            mUserCode = newUserCode
            // The write happens only when the code changes; commit() writes synchronously on the
            // calling thread.
            spf.edit().putString("login_user", mUserCode).commit()
        }
    }

    private fun changeIdToken(newToken: String) {
        // Same write-only-on-change pattern as changeUserCode, for the "token" key.
        if (newToken != mToken) {
            mToken = newToken
            spf.edit().putString("token", mToken).commit()
        }
    }

    /**
     * Dispatches a service reply to the handler of its command.
     *
     * @param bo Service reply
     * @return Result
     */
    fun execute(bo: BusiObj): BusiObj {
        // Any reply reaching this point ends the wait, so the progress mask is hidden first.
        showProgress(false)
        val cmdValue = bo.getString(ServiceField.ss_command.name, "")
        if (BzUtil.isStrNullOrEmpty(cmdValue)) {
            // Replies without a command value get an error object with command "-1" and result
            // "0".
            return genErrorBo("-1", "没找到命令码")
        }

        // Only Login, BindHwAccount and SendVerifyCode are handled; any other known or unknown
        // command falls through to the error below.
        val cmd: TSCommands? = TSCommands.getCommandByValue(cmdValue)
        if (cmd != null)
            when (cmd) {
                TSCommands.Login -> return login(bo)
                TSCommands.BindHwAccount -> return bindHwAccount(bo)
                TSCommands.SendVerifyCode -> return sendVerifyCode(bo)
                else -> {}
            }
        val errorMsg = "cmd :${cmdValue} is not a supported command."
        vLogger.info("=======${errorMsg}")

        return genErrorBo(cmdValue, errorMsg)
    }

    /**
     * Builds a failure reply: the given command, result "0" and the error text under the message
     * field.
     */
    private fun genErrorBo(ss_command: String, error: String): BusiObj {
        val bo = BusiObj()
        bo.setString(ServiceField.ss_command.name, ss_command)
        bo.setString(ServiceField.result.name, "0")
        bo.setString(ServiceField.message.name, error)
        return bo
    }

    private fun getServiceMessage(bo: BusiObj): BusiObj {
        // Any code other than "200" counts as failure. For example, {code:"500", errorMsg:""}
        // shows the default busy text and returns an object marked "0" with no data.
        if (bo.getString("code") != "200") {
            var msg = bo.getString("errorMsg", "")
            if (BzUtil.isStrNullOrEmpty(msg)) {
                msg = "服务器正忙，请稍后重试。"
            }
            Log.d("login activity", "error msg is " + msg)
            BzUtil.showMessage(msg, this)
            val returnType = "0"
            val customerBO = BusiObj()
            customerBO.setString(service_return_code, returnType)
            return customerBO
        }
        // On success the "data" field is parsed as JSON, and that body, not the outer reply, is
        // returned with the "1" marker.
        val bodyBO = BOHelper.Json2BO(bo.getString("data"))
        bodyBO.setString(service_return_code, "1")
        return bodyBO
    }

    private fun login(bo: BusiObj): BusiObj {
        val result = BusiObj()
        vLogger.info("remote call return bo is : $bo")
        val serviceReturnBO = getServiceMessage(bo)
        if (serviceReturnBO.getString(service_return_code) == "0")
            // After a failed reply, getServiceMessage has already shown the message, so an empty
            // result is returned.
            return result

        try {
            val token = serviceReturnBO.getString("token", "")
            // A successful reply without a token is treated as a failed login and the user is
            // asked to sign in again.
            if (BzUtil.isStrNullOrEmpty(token)) {
                vLogger.info("login : id token is empty..")
                BzUtil.showMessage("请重新登录", context)
                val cmdValue = TSCommands.Login.value
                return genErrorBo(cmdValue, "token is empty..")
            }
            // The token is saved before MainActivity starts, so the next launch skips this screen.
            changeIdToken(token)
            result.setString(ServiceField.result.name, "1")
            startMain()
        } catch (e: BaseException) {
            result.setString(ServiceField.result.name, "0")
            result.setString(ServiceField.message.name, e.message)
        }

        return result
    }

    /**
     * Same flow as login for the reply to the HUAWEI ID authorization request, except that
     * failures are caught as any Throwable.
     */
    private fun bindHwAccount(bo: BusiObj): BusiObj {
        val result = BusiObj()
        try {
            Log.d(TAG, "bind hw account  bo is  :" + bo)
            val serviceReturnBO = getServiceMessage(bo)
            if (serviceReturnBO.getString(service_return_code) == "0")
                return result


            val token = serviceReturnBO.getString("token", "")
            if (BzUtil.isStrNullOrEmpty(token)) {
                Log.d(TAG, "bind hw account : id token is empty...")
                BzUtil.showMessage("请重新绑定账号", context)
                // The error object is tagged with the Login command value, not BindHwAccount.
                val cmdValue = TSCommands.Login.value
                return genErrorBo(cmdValue, "token is empty..")
            }
            changeIdToken(token)
            result.setString(ServiceField.result.name, "1")
            startMain()
        } catch (e: Throwable) {
            e.printStackTrace()
            // Errors are reported through BizHandler's -1 branch, which shows the message and
            // hides the progress mask.
            mHandler.obtainMessage(-1, 1, 1, "服务器正忙，请稍后重试").sendToTarget()
        }
        return result
    }

    private fun sendVerifyCode(res: BusiObj): BusiObj {
        val result = BusiObj()

        val serviceReturnBO = getServiceMessage(res)
        if (serviceReturnBO.getString(service_return_code) == "0")
            return result

        // Only a "200" reply reaches here; its body supplies the captcha and the cid that the
        // later login request sends.
        mVerifyCode = serviceReturnBO.getString("captcha")
        mCid = serviceReturnBO.getString("cid")
        spf.edit().putString("cid", mCid).commit()
        vLogger.info("receive verify code ; cid is : " + mCid)
        Log.d(TAG, "It's going to login...")

        return result
    }

    /**
     * Requests the profile and an authorization code through the sign-in intent; the outcome
     * arrives in onActivityResult under request code 1003.
     */
    private fun login4HW() {
        // Create an auth parameters object.
        val params = HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setIdToken()
                .setAccessToken()
                .createParams()
        // Obtain the authorization service object.
        val service = HuaweiIdAuthManager.getService(this, params)
        // Obtain a sign-in authorization object.
        val params2 = HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setProfile()
                .setAuthorizationCode()
                .createParams()
        // Only this second service, built with profile and authorization-code parameters, supplies
        // the sign-in intent.
        val service2 = HuaweiIdAuthManager.getService(this, params2)
        //Create a sign-in intent and start the intent through startActivityForResult.
        startActivityForResult(service2.getSignInIntent(), 1003)
        Log.d(TAG, "===== login4HW is going...")

    }

    /**
     * Handles the results of the HUAWEI ID sign-in.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "===== bind hw is coming... requestCode is :" + requestCode + " ; resultCode is  " + resultCode +
                " ; data is " + data)
        when (requestCode) {
            // ID-token sign-in result: on success the token is passed to validateIdToken, and on
            // failure only the status code is logged.
            1002 -> {
                val authHuaweiIdTask = HuaweiIdAuthManager
                        .parseAuthResultFromIntent(data)
                // Returned signIn success and get AuthHuaweiID successfully.
                if (authHuaweiIdTask.isSuccessful) {
                    val authHuaweiId = authHuaweiIdTask.result
                    Log.d(TAG, authHuaweiId.displayName + " signIn success ")
                    Log.d(TAG, "AccessToken received")
                    validateIdToken(authHuaweiId.idToken)

                } else {
                    val exception = authHuaweiIdTask.exception as ApiException
                    Log.d(TAG, "REQUEST_SIGN_IN_LOGIN signIn failed: " + exception.statusCode)
                }
            }
            // Authorization-code result from login4HW: the code is sent to the server with action
            // "auth" on a background thread.
            1003 -> {
                val authHuaweiIdTaskCode = HuaweiIdAuthManager
                        .parseAuthResultFromIntent(data)
                if (authHuaweiIdTaskCode.isSuccessful) {
                    val authHuaweiId = authHuaweiIdTaskCode.result
                    val serverAuthCode = authHuaweiId.authorizationCode
                    Log.d(TAG, "ServerAuthCode received")
                    val hPara: HashMap<String, String> = HashMap()
                    hPara["action"] = "auth"
                    hPara["code"] = serverAuthCode
                    var local = CallService(hPara)
                    var thread = Thread(local)

                    thread.start()

                } else {
                    val exception = authHuaweiIdTaskCode.exception as ApiException
                    Log.d(TAG, "REQUEST_SIGN_IN_LOGIN_CODE signIn get code failed: " + exception.statusCode)
                    // Only the failure branch hides the mask here; on success it stays up until
                    // the server reply arrives.
                    showProgress(false)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Verifies the ID token with IDTokenParser; every callback and caught error only writes a log
     * entry, so sign-in goes on whatever the result.
     */
    private fun validateIdToken(idToken: String?) {
        if (idToken == null || idToken.length == 0) {
            Log.d(TAG, "ID Token is empty")
            return
        }
        try {
            IDTokenParser().verify(idToken, object : ICallBack {
                override fun onSuccess() {
                    Log.d(TAG, "id Token Validate Success.")
                }

                override fun onSuccess(result: String?) {
                    if (result == null || result.length == 0) {
                        Log.d(TAG, "Id token validate failed: result is null or empty...")
                    } else {
                        Log.d(TAG, "id Token Validate Success, verify signature: $result")
                    }
                }

                override fun onFailed() {
                    Log.d(TAG, "Id token validate failed.")
                }
            })
        } catch (e: Exception) {
            Log.d(TAG, "id Token validate failed. " + e.javaClass.simpleName)

        } catch (e: Error) {
            Log.d(TAG, "id Token validate failed. " + e.javaClass.simpleName)

            // For an Error, devices below Android M also get a log entry naming the SDK level.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Log.d(TAG, "android SDK Version is not support. Current version is: "
                        + Build.VERSION.SDK_INT)
            }
        }

    }

    /**
     * Called on the CallService worker thread; it stores the command value under "ss_command" for
     * execute to read, and posts the reply to BizHandler with what set to the command's direction.
     */
    private fun transformationServiceReturn(bo: BusiObj, command: TSCommands) {
        bo.setString("ss_command", command.value)
        val h_command = command.direction

        mHandler.obtainMessage(h_command.toInt(), 1, 1, bo).sendToTarget()
    }

    /**
     * Returns true only when the "code" field is exactly "200"; a missing or empty code counts as
     * failure.
     */
    private fun isOk4ServiceReturn(bo: BusiObj): Boolean {
        val resultCode = bo.getString("code", "")

        if (BzUtil.isStrNullOrEmpty(resultCode) || resultCode != "200") {
            Log.d(TAG, "service return is not ok : ${BOHelper.BO2Json(bo)}")
            return false
        }
        return true
    }

    // Method for showing progress
    private fun showProgress(show: Boolean) {
        Log.d(TAG, "-----------show progress " + show)
        if (show) {
            findViewById<RelativeLayout>(R.id.layer_mask).visibility = View.VISIBLE
            findViewById<ProgressBar>(R.id.login_progress).visibility = View.VISIBLE
            // On Android, setting a click listener, even a null one, makes the view clickable, so
            // the translucent mask takes the taps meant for the form below.
            findViewById<RelativeLayout>(R.id.layer_mask).setOnClickListener(null)
            findViewById<RelativeLayout>(R.id.layer_mask).alpha = 0.3F
        } else {
            findViewById<RelativeLayout>(R.id.layer_mask).visibility = View.INVISIBLE
            findViewById<ProgressBar>(R.id.login_progress).visibility = View.INVISIBLE
        }
    }

    /**
     * Handler for service replies on the UI thread.
     */
    private inner class BizHandler(activity: LoginActivity) : Handler() {

        /**
         * Held weakly; a cleared reference makes handleMessage drop the message.
         */
        private val reference: WeakReference<LoginActivity>

        init {
            reference = WeakReference(activity)
        }

        override fun handleMessage(msg: Message) {
            if (reference.get() == null) {
                Log.d(TAG, "login handler reference is null,so return..")
                return
            }
            // Every message, success or failure, unlocks the login button.
            hasClickLogin = false
            when (msg.what) {
                -1 -> {
                    Log.d(TAG, "net failure...")
                    BzUtil.showMessage(msg.obj.toString(), context)
                    showProgress(false)
                }
                else -> {
                    super.handleMessage(msg)
                    // The payload can be a JSON string or a BusiObj already built; both reach
                    // execute as a BusiObj.
                    val bo = if (msg.obj is String) BOHelper.Json2BO(msg.obj as String) else msg.obj as BusiObj
                    execute(bo)
                }
            }


        }
    }

    private inner class HwHandler(activity: LoginActivity) : Handler() {

        private val reference: WeakReference<LoginActivity>

        init {
            reference = WeakReference(activity)
        }

        /**
         * Shows the message only for what = -1, and hides the progress mask for every message.
         */
        override fun handleMessage(msg: Message) {
            if (reference.get() == null) {
                Log.d(TAG, "login handler reference is null,so return..")
                return
            }

            when (msg.what) {
                -1 -> {
                     Log.d(TAG, "net failure...")
                    BzUtil.showMessage(msg.obj.toString(), context)
                }
            }
            showProgress(false)
            super.handleMessage(msg)
            Log.d(TAG, "hw handler....")
        }
    }

    /**
     * Back for quit directly
     */
    override fun onBackPressed() {
        // Back on this screen ends the whole process, not just the activity.
        finish()
        android.os.Process.killProcess(android.os.Process.myPid())
        System.exit(0)
    }

    inner class TimeCount(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {//参数依次为总时长,和计时的时间间隔

        override fun onFinish() {//计时完毕时触发
            findViewById<Button>(R.id.btn_time_left).isClickable = true
            findViewById<Button>(R.id.btn_time_left).setEnabled(true);
            findViewById<Button>(R.id.btn_time_left).text = mBtnTimeLeftText
        }

        /**
         * The remaining milliseconds are shown as whole seconds; for example, 42,500 ms left shows
         * the label followed by "(42)".
         */
        override fun onTick(millisUntilFinished: Long) {//计时过程显示
            findViewById<Button>(R.id.btn_time_left).isClickable = false
            findViewById<Button>(R.id.btn_time_left).setEnabled(false);

            val seconds = (millisUntilFinished / 1000).toInt()

            findViewById<Button>(R.id.btn_time_left).text = "${mBtnTimeLeftText}($seconds)"
        }
    }

    /**
     * Remote call class.
     */
     inner class CallService(hParameter: HashMap<String, String>) : Runnable {

        private val hPara: HashMap<String, String> = hParameter

        /**
         * Runs on a worker thread. The reply's command is looked up from the "action" parameter;
         * if none matches, the !! throws and the catch below reports the busy message.
         */
        override fun run() {
            try {
                val rtnObject = BzUtil.callService(hPara)
                val command = TSCommands.getCommandByValue(hPara["action"])

                transformationServiceReturn(rtnObject, command!!)
            } catch (e: Exception) {
                e.printStackTrace()
                // Failures go to BizHandler as what = -1, which shows the text, hides the mask and
                // clears hasClickLogin.
                mHandler.obtainMessage(-1, 1, 1, "服务器正忙，请稍后重试").sendToTarget()
            }
        }
    }
}
