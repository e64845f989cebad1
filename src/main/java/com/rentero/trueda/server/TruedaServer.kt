/*
 * Installs a process-wide handler for uncaught exceptions and exposes the application context
 * through a static that only this class can set. On any crash the handler calls AppManager's exit
 * routine with that context and then kills the process. Activity lifecycle callbacks are also
 * registered with the same AppManager instance.
 */
package com.rentero.trueda.server

import android.app.Application
import android.content.Context
import android.os.Process
import android.util.Log

import com.rentero.trueda.server.util.AppManager

import kotlin.system.exitProcess

class TruedaServer: Application(){

    private val TAG = "TruedaServer"

    override fun onCreate() {
        super.onCreate()

        //获取全局的异常类
        Thread.setDefaultUncaughtExceptionHandler(MyUnCaughtExceptionHandler())
        // context is null only if a crash happens before this line runs, and the handler then
        // skips AppExit.
        context = applicationContext
        registerActivityLifecycleCallbacks(AppManager.getAppManager())

        Log.d("Message", "====================MyUnCaughtExceptionHandler is coming!====================")

    }

    //全局异常捕获类
    inner class MyUnCaughtExceptionHandler: Thread.UncaughtExceptionHandler{
        override fun uncaughtException(thread: Thread, ex: Throwable) {
            ex.printStackTrace()
            Log.d("Message", "====================Now, UnCaughtException is being caught here!!!!====================")
            //退出程序
            if (context != null) {
                AppManager.getAppManager()?.let { it.AppExit(context!!) }
            }

            Process.killProcess(Process.myPid())
            // Exit status 2 is reached only if killProcess has not already ended the process.
            exitProcess(2)
        }
    }



    companion object{
        var context:Context? = null
            private set
    }
}
