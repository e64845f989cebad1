/*
 * Shows a screen whose single button starts a Huawei ID sign-in that asks for an authorization
 * code. onActivityResult handles the result by logging either the code or the failure status code.
 * The click path and the result handler are tied together by request code 8888. signIn separately
 * asks for an ID token and an access token under request code 1002. validateIdToken checks an ID
 * token through IDTokenParser and reports each outcome only through printLog.
 */
package com.rentero.trueda.server

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.ImageButton
import androidx.appcompat.app.AppCompatActivity
import com.huawei.hms.common.ApiException
import com.huawei.hms.support.hwid.HuaweiIdAuthManager
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParams
import com.huawei.hms.support.hwid.request.HuaweiIdAuthParamsHelper
import com.huawei.hms.support.hwid.result.AuthHuaweiId
import com.huawei.hms.support.hwid.service.HuaweiIdAuthService
import com.huawei.hmssample.IDTokenParser
import com.rentero.trueda.server.hms.common.ICallBack

class HwLoginActivity : AppCompatActivity() {

    private lateinit var mAuthManager: HuaweiIdAuthService
    private lateinit var mAuthParam: HuaweiIdAuthParams

    companion object {
        const val TAG = "HwLoginActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hwlogin)

        findViewById<ImageButton>(R.id.btn_hw).setOnClickListener{
            click()
        }
    }

    //authorization code 
    private fun click() {
        // setAuthorizationCode asks the sign-in to return an authorization code, which
        // onActivityResult reads from the result.
        val authParams = HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setAuthorizationCode().createParams()
        val service = HuaweiIdAuthManager.getService(this, authParams)
        // The request code 8888 must match the check in onActivityResult.
        startActivityForResult(service.signInIntent, 8888)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results under any other request code, including 1002 from signIn, pass through here
        // without further handling.
        if (requestCode == 8888) {
            val authAccountTask = HuaweiIdAuthManager.parseAuthResultFromIntent(data)
            if (authAccountTask.isSuccessful()) {
                // The sign-in is successful, and the authorization code is obtained.
                val authAccount: AuthHuaweiId = authAccountTask.getResult()
                Log.i(TAG, "Authorization code:" + authAccount.getAuthorizationCode())

            } else {
                // The sign-in failed.
                Log.e(TAG, "sign in failed : " + (authAccountTask.getException() as ApiException).getStatusCode())
            }
        }
    }



    //ID Token Validate 
    private fun validateIdToken(idToken: String?) {
        // A null or empty token stops here and never reaches the parser.
        if (idToken == null || idToken.isEmpty()) {
            printLog("ID Token is empty")
            return
        }
        try {
            val parser = IDTokenParser()
            // Every callback only logs; the overload that receives a message treats a null or
            // empty message as a failure.
            parser.verify(idToken, object : ICallBack {
                //The query public key server request processing completed
                override fun onSuccess() {
                    printLog("id Token Validate Success.")
                }

                //Processing query public key server request is completed
                override fun onSuccess(msg: String?) {
                    if (msg == null || msg.isEmpty()) {
                        printLog("Id token validate failed.")
                    } else {
                        printLog("id Token Validate Success, verify signature: $msg")
                    }
                }

                //An exception occurred during processing
                override fun onFailed() {
                    printLog("Id token validate failed.")
                }
            })
        } catch (e: Exception) {
            printLog("id Token validate failed. ${e.javaClass.simpleName}")
        } catch (e: Error) {
            printLog("id Token validate failed. ${e.javaClass.simpleName}")
            if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
                printLog("android SDK Version is not support. Current version is: ${android.os.Build.VERSION.SDK_INT}")
            }
        }
    }

    private fun signIn() {
        val authParamsHelper = HuaweiIdAuthParamsHelper(HuaweiIdAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
        authParamsHelper.setIdToken()
        authParamsHelper.setAccessToken()
        mAuthParam = authParamsHelper.createParams()

        // The params and service are kept in fields here, whereas click() uses only local values.
        mAuthManager = HuaweiIdAuthManager.getService(this, mAuthParam)
        startActivityForResult(mAuthManager.signInIntent, 1002)
    }



    private fun printLog(info: String) {
        Log.d(TAG, info)
    }

}
