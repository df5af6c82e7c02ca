/*
 * Holds the firmware ZIP source and the DFU controller as process-wide state, and runs Nordic DFU
 * updates through DFUService. A caller sets the ZIP with setZip, by path or URI, and may set the
 * notification activity class name. It then calls startUpgradeDfu, which registers the listener,
 * configures a DfuServiceInitiator and keeps the returned controller. pauseDevice, abortDevice and
 * dispose act on that controller only while DFUService appears among the running services. dispose
 * must get the same listener instance that was given to startUpgradeDfu.
 */
package com.xs.dfu

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Log
import no.nordicsemi.android.dfu.DfuProgressListener
import no.nordicsemi.android.dfu.DfuServiceController
import no.nordicsemi.android.dfu.DfuServiceInitiator
import no.nordicsemi.android.dfu.DfuServiceListenerHelper

//通过升级系统所对应的类名进行解耦
@SuppressLint("StaticFieldLeak", "StaticFieldLeak")
object DFUManager {

    private val TAG = "DFUManager"
    /**
     * filePath and fileUri are never cleared here, so if both are set, startUpgradeDfu passes both
     * to the initiator, the path first and then the URI.
     */
    private var filePath: String? = null
    private var fileUri: Uri? = null

    /**
     * DFUService.getNotificationTarget loads this with Class.forName, so it must be the fully
     * qualified name of an Activity class in the app.
     */
    var name = "com.xs.smartlink.MainActivity"
    fun setClassName(name: String) {
        this.name = name
    }

    /**
     * 使用URI设置压缩文件
     * @param uri ZIP file uri
     */
    fun setZip(uri: Uri) {
        DFUManager.fileUri = uri
    }

    /**
     * Set the ZIP file using file path
     *
     * 使用文件路径设置压缩文件路径
     * @param filePath ZIP file path
     */
    fun setZip(filePath: String) {
        this.filePath = filePath
    }

    private var dfuController: DfuServiceController? = null

    /**
     * 检查DFU服务运行状态
     */
    private fun runIfDfuServiceRunning(
        context: Context,
        action: () -> Unit
    ) {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // The action runs once for each running-service entry whose class name matches DFUService;
        // with no match, nothing happens.
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DFUService::class.java.name == service.service.className) {
                action.invoke()
            }
        }
    }

    /**
     * 开发升降级
     * @param context
     * @param mac mac地址
     * @param name 升级目标设备名
     * @param callback 回调
     */
    fun startUpgradeDfu(
        context: Context,
        mac: String,
        name: String,
        callback: DfuProgressListener
    ) {
        Log.i("DFUManager", "DFUManager: ")
        // Notification channels exist only from API 26, so the channel is created only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            DfuServiceInitiator.createDfuNotificationChannel(context)
        }

        // The listener is registered before the service starts, so the earliest events reach it.
        DfuServiceListenerHelper.registerProgressListener(context, callback)



        val dfuServiceInitiator = DfuServiceInitiator(mac)
            .apply {
                setDeviceName(name)
                setKeepBond(false)
                setForceDfu(false)
                disableMtuRequest()
                setPacketsReceiptNotificationsEnabled(false)
                setUnsafeExperimentalButtonlessServiceInSecureDfuEnabled(true)
                filePath?.let {
                    setZip(it)
                    Log.i("DFUManager", "filePath: $filePath")
                }
                fileUri?.let {
                    setZip(it)
                }
            }
        // start launches DFUService with this configuration; the controller is kept for pause,
        // abort and dispose.
        dfuController = dfuServiceInitiator.start(context, DFUService::class.java)
    }

    /**
     * pause dfu service
     * 暂停DFU升级
     * @param context
     */
    fun pauseDevice(context: Context){
        runIfDfuServiceRunning(context, action = {
            dfuController?.pause()
        })
    }

    /**
     * abort dfu service
     * 中止DFU升级
     * @param context
     * */
    fun abortDevice(context: Context){
        runIfDfuServiceRunning(context, action = {
            dfuController?.abort()
        })
    }

    /**
     * unregister the listener and pause a running dfu service
     * 释放监听并暂停DFU升级
     *
     * @param context
     * @param callback
     */
    fun dispose(context: Context, callback: DfuProgressListener) {
        DfuServiceListenerHelper.unregisterProgressListener(context, callback)
        runIfDfuServiceRunning(context, action = {
            dfuController?.apply {
                // pauseDevice repeats the running-service check before pausing; nulling the
                // controller afterwards turns later pause and abort calls into no-ops until the
                // next start.
                pauseDevice(context)
                dfuController = null
            }
        })
    }

}
