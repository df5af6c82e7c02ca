/*
 * Runs the Nordic DFU process as an Android service and sends notification taps to the Activity
 * named in DFUManager.name. A new DFUServiceRunningObserver is flagged as running from onCreate
 * until onDestroy.
 */
package com.xs.dfu

import android.app.Activity
import android.util.Log
import no.nordicsemi.android.dfu.DfuBaseService

//升级系统
class DFUService : DfuBaseService() {

    //服务运行状态观察者
    lateinit var runningObserver: DFUServiceRunningObserver

    private val TAG = "DFUService"

    override fun getNotificationTarget(): Class<out Activity> {
        // Class.forName throws if DFUManager.name names no loadable class, and the cast fails if
        // that class is not an Activity.
        return Class.forName(DFUManager.name) as Class<out Activity>
    }

    override fun onCreate() {
        super.onCreate()
        runningObserver = DFUServiceRunningObserver()
        runningObserver.isRunning = true
        Log.i(TAG, "onCreate: ")
    }

    override fun onDestroy() {
        super.onDestroy()
        runningObserver.isRunning = false
    }

    override fun isDebug(): Boolean {
        return true
    }

}
