/*
 * Runs a one-shot Bluetooth LE check on an IO coroutine. It reads the Bluetooth status, checks
 * permission, starts the SDK scan and waits the configured duration. It then splits a snapshot of
 * the scan list into devices the SDK can parse and all others, and delivers one formatted result
 * through the callback. An optional child coroutine polls the same scan list to report progress.
 * scanJob and progressJob are shared object state that each call overwrites, and cancel() stops
 * both.
 */
package com.xs.blecheck.check

import android.content.Context
import android.text.TextUtils
import com.ss.bluetooth.blecore.DCBluetoothDevice
import com.ss.bluetooth.callback.ICallback
import com.ss.bluetooth.sscore.SdkPresenter
import com.ss.bluetooth.sscore.XsBluetoothManager
import com.ss.bluetooth.utils.HexUtil
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 改进的蓝牙检测工具类
 * 提供带进度显示、可配置扫描时长的检测
 */
object ImprovedCheckUtils {
    
    /**
     * Holds only the most recent check's job, so after two overlapping calls, cancel() reaches
     * only the second one.
     */
    private var scanJob: Job? = null
    private var progressJob: Job? = null
    /**
     * The scope names no dispatcher, so each launch sets Dispatchers.IO itself, and the nested
     * progress launch inherits it from its parent.
     */
    private val scope = CoroutineScope(Job())
    
    /**
     * 开始带进度显示的完整检测
     * @param context 上下文
     * @param config 扫描配置
     * @param progressCallback 进度回调（可选）
     * @param callback 检测结果回调
     */
    fun checkWithProgress(
        context: Context,
        config: ScanConfig = ScanConfig(),
        progressCallback: ScanProgressCallback? = null,
        callback: ICallback<FormattedCheckResult>
    ) {
        // Everything below runs off the caller's thread, so both callbacks are invoked from an IO
        // worker thread.
        scanJob = scope.launch(Dispatchers.IO) {
            try {
                val startTime = System.currentTimeMillis()
                
                // 1. 获取蓝牙状态摘要
                val bleStatus = BluetoothStatusUtil.getBluetoothStatusSummary(context)
                
                // 2. 检查蓝牙和权限
                val hasPermission = BluetoothStatusUtil.checkBLEAndPermission(context)
                
                // Without permission the SDK is never initialised or started, yet the finally
                // block below still calls stopScan.
                if (!hasPermission) {
                    val deviceInfo = DeviceInfoUtil.getDeviceInfoSummary(context)
                    val result = FormattedCheckResult(
                        checkTime = getCurrentTime(),
                        bleStatus = bleStatus,
                        xsDeviceStats = "无权限扫描",
                        nonXsDeviceStats = "无权限扫描",
                        scanList = emptyList(),
                        nonXsList = emptyList(),
                        deviceInfo = deviceInfo,
                        connectedBluetoothInfo = "无权限获取",
                        scanDuration = "0秒"
                    )
                    callback.onCall(result)
                    return@launch
                }
                
                // 3. 初始化蓝牙管理器
                XsBluetoothManager.instance.initSDK(context)
                
                // 4. 开始扫描
                XsBluetoothManager.instance.startScan()
                progressCallback?.onScanStart()
                
                // 5. 启动进度更新任务（如果启用）
                if (config.enableProgressCallback && progressCallback != null) {
                    // Launched inside scanJob, so it is a child: cancelling scanJob cancels it
                    // too, and scanJob does not complete until this loop ends.
                    progressJob = launch {
                        val progressStartTime = System.currentTimeMillis()
                        while (isActive) {
                            val elapsed = System.currentTimeMillis() - progressStartTime
                            // Progress is measured from the loop's own start time, not the
                            // check's. For example, 2500 ms elapsed of a 10000 ms scan gives 25,
                            // and values past the duration are capped at 100.
                            val percentage = (elapsed.toFloat() / config.scanDuration * 100).toInt().coerceAtMost(100)
                            
                            // 获取当前扫描到的设备
                            val snapshot = SdkPresenter.getInstance().getScanList().toList()
                            val (currentXs, currentNonXs) = processScanResults(snapshot)
                            
                            val progress = ScanProgress(
                                percentage = percentage,
                                elapsedTime = elapsed,
                                totalTime = config.scanDuration,
                                xsDeviceCount = currentXs.size,
                                nonXsDeviceCount = currentNonXs.size,
                                xsAverageRssi = if (currentXs.isEmpty()) 0.0 else currentXs.map { it.rssi }.average(),
                                nonXsAverageRssi = if (currentNonXs.isEmpty()) 0.0 else currentNonXs.map { it.rssi }.average()
                            )
                            
                            progressCallback.onProgressUpdate(progress)
                            
                            // Breaking only after the update is sent means the last report shows
                            // 100 percent.
                            if (percentage >= 100) break
                            delay(config.progressInterval)
                        }
                    }
                }
                
                // 6. 等待扫描完成（使用可配置的时长）
                delay(config.scanDuration)
                
                // 7. 获取扫描结果
                val scanList = SdkPresenter.getInstance().getScanList().toList()
                // Classified again from a fresh snapshot, so the final counts can exceed the last
                // progress report.
                val (xsDevices, nonXsDevices) = processScanResults(scanList)
                
                // 8. 计算扫描时间
                val endTime = System.currentTimeMillis()
                // Integer division truncates, so 10999 ms gives "10秒". The time includes the
                // status check, permission check and SDK init as well as the wait.
                val scanTimeSeconds = (endTime - startTime) / 1000
                val scanTimeStr = "${scanTimeSeconds}秒"
                
                // 9. 格式化设备统计
                val xsDeviceStats = formatXsDeviceStats(xsDevices)
                val nonXsDeviceStats = formatNonXsDeviceStats(nonXsDevices)
                
                // 10. 获取设备信息和连接的蓝牙信息
                val deviceInfo = DeviceInfoUtil.getDeviceInfoSummary(context)
                // A null return from the scanner is replaced with a readable placeholder.
                val connectedBluetoothInfo = EnvironmentScanner.getConnectedBluetoothDevices(context) ?: "无已连接设备"
                
                // 11. 构建最终结果
                val result = FormattedCheckResult(
                    checkTime = getCurrentTime(),
                    bleStatus = bleStatus,
                    xsDeviceStats = xsDeviceStats,
                    nonXsDeviceStats = nonXsDeviceStats,
                    scanList = xsDevices,
                    nonXsList = nonXsDevices,
                    deviceInfo = deviceInfo,
                    connectedBluetoothInfo = connectedBluetoothInfo,
                    scanDuration = scanTimeStr
                )
                
                // onScanEnd fires only on this success path, never after the permission early
                // return or an exception.
                progressCallback?.onScanEnd()
                callback.onCall(result)
                
            } catch (e: Exception) {
                // 发生异常时返回基本信息
                val deviceInfo = DeviceInfoUtil.getDeviceInfoSummary(context)
                // Cancelling during a delay throws CancellationException, which is an Exception,
                // so a cancelled check also reaches this branch and reports this error result.
                val errorResult = FormattedCheckResult(
                    checkTime = getCurrentTime(),
                    bleStatus = "扫描出错: ${e.message}",
                    xsDeviceStats = "扫描失败",
                    nonXsDeviceStats = "扫描失败",
                    scanList = emptyList(),
                    nonXsList = emptyList(),
                    deviceInfo = deviceInfo,
                    connectedBluetoothInfo = "获取失败",
                    scanDuration = "未知"
                )
                callback.onCall(errorResult)
            } finally {
                // The inner try keeps a failing stopScan from throwing out of finally and hiding
                // the outcome already delivered.
                try {
                    XsBluetoothManager.instance.stopScan()
                } catch (e: Exception) {
                    // ignore
                }
            }
        }
    }
    
    /**
     * 取消正在进行的扫描
     */
    fun cancel() {
        // The progress job is a child of scanJob, so the second call matters only when scanJob has
        // already been replaced or cleared.
        scanJob?.cancel()
        progressJob?.cancel()
    }
    
    /**
     * 处理扫描结果，分离香山设备和非香山设备
     */
    private fun processScanResults(
        snapshot: List<Pair<String, DCBluetoothDevice>>
    ): Pair<List<DeviceInfo>, List<DeviceInfo>> {
        val xsDevices = mutableListOf<DeviceInfo>()
        val nonXsDevices = mutableListOf<DeviceInfo>()
        // The set keys on MAC address, so only the first entry per address is classified; later
        // duplicates with other RSSI values are dropped.
        val allSnapshot = snapshot.toMutableList()
        val set = mutableSetOf<String>()
        
        // 过滤重复设备
        for (item in allSnapshot) {
            val device = item.second
            // Entries whose advertisData is null or empty are skipped entirely and appear in
            // neither list.
            if (!TextUtils.isEmpty(device.advertisData) && !set.contains(device.mac)) {
                set.add(device.mac)
                
                // A non-null parse result is the only test for the first list, and its xsId is
                // copied into the DeviceInfo.
                val parsedDevice = XsBluetoothManager.instance.parseDevice(
                    HexUtil.hexStringToBytes(device.advertisData),
                    device.name
                )
                
                // Entries the parser rejects still keep their name, MAC, RSSI and advertising
                // data, with the flag set to false.
                if (parsedDevice != null) {
                    xsDevices.add(
                        DeviceInfo(
                            name = device.name ?: "未知设备",
                            mac = device.mac,
                            rssi = device.rssi,
                            advertisData = device.advertisData,
                            true,
                            xsId = parsedDevice.xsId
                        )
                    )
                } else {
                    nonXsDevices.add(
                        DeviceInfo(
                            name = device.name ?: "未知设备",
                            mac = device.mac,
                            rssi = device.rssi,
                            advertisData = device.advertisData,
                            false
                        )
                    )
                }
            }
        }
        
        return Pair(xsDevices, nonXsDevices)
    }
    
    /**
     * 格式化香山设备统计信息
     */
    private fun formatXsDeviceStats(xsDevices: List<DeviceInfo>): String {
        // Because the empty case returns here, the "?: 0" fallbacks below never apply.
        if (xsDevices.isEmpty()) return "未发现香山设备"
        
        val count = xsDevices.size
        val avgRssi = xsDevices.map { it.rssi }.average()
        val maxRssi = xsDevices.maxOfOrNull { it.rssi } ?: 0
        val minRssi = xsDevices.minOfOrNull { it.rssi } ?: 0
        
        // For RSSI values -50 and -70 this reports a count of 2, an average of -60.0, a strongest
        // signal of -50 and a weakest of -70.
        return "香山设备数量: $count\n" +
               "平均信号强度: ${"%.1f".format(avgRssi)} dBm\n" +
               "最强信号: $maxRssi dBm\n" +
               "最弱信号: $minRssi dBm"
    }
    
    /**
     * 格式化非香山设备统计信息
     */
    private fun formatNonXsDeviceStats(nonXsDevices: List<DeviceInfo>): String {
        // Same computation as the other list; only the labels and the empty message differ.
        if (nonXsDevices.isEmpty()) return "未发现非香山设备"
        
        val count = nonXsDevices.size
        val avgRssi = nonXsDevices.map { it.rssi }.average()
        val maxRssi = nonXsDevices.maxOfOrNull { it.rssi } ?: 0
        val minRssi = nonXsDevices.minOfOrNull { it.rssi } ?: 0
        
        return "非香山设备数量: $count\n" +
               "平均信号强度: ${"%.1f".format(avgRssi)} dBm\n" +
               "最强信号: $maxRssi dBm\n" +
               "最弱信号: $minRssi dBm"
    }
    
    /**
     * 获取当前时间
     */
    private fun getCurrentTime(): String {
        // A new formatter per call avoids sharing one SimpleDateFormat instance between concurrent
        // checks; output uses the device's default locale and time zone.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return sdf.format(Date())
    }
}
