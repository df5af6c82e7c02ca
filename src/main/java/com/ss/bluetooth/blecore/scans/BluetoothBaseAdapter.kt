/*
 * Connects this app to one BLE peripheral at a time and moves data both ways through a single
 * shared GATT callback. openBluetoothAdapter must run first, because createBLEConnection and
 * writeBLECharacteristicValue both check isInit. After a connect, control passes through several
 * steps: onConnectionStateChange checks the link, onServicesDiscovered picks the write
 * characteristic and queues the notify characteristics, and onDescriptorWrite subscribes them one
 * at a time before completeConnection runs. completeConnection reports status, may send a first
 * protocol command, and builds BlePacketSender. Coroutines run in adapterScope on the main
 * dispatcher, while the GATT callbacks arrive on other threads, and both read the same fields.
 */
package com.ss.bluetooth.blecore.scans

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.util.Log

import com.ss.bluetooth.blecore.BlePacketSender
import com.ss.bluetooth.blecore.DCBluetoothDevice
import com.ss.bluetooth.blecore.NotifyConnectStatus
import com.ss.bluetooth.callback.Task
import com.ss.bluetooth.sscore.EventCenter
import com.ss.bluetooth.sscore.SdkPresenter
import com.ss.bluetooth.sscore.blestate.BleConnectionContext
import com.ss.bluetooth.sscore.blestate.BleOption
import com.ss.bluetooth.sscore.blestate.BluetoothContext
import com.ss.bluetooth.sscore.command.CommandUtils
import com.ss.bluetooth.ssenum.CBType
import com.ss.bluetooth.ssenum.DeviceStatus
import com.ss.bluetooth.ssenum.ProductType
import com.ss.bluetooth.ssenum.SSdkCode
import com.ss.bluetooth.utils.HexUtil
import com.xshq.sdk.model.DeviceInfo

import java.util.Locale
import java.util.UUID

import kotlin.jvm.JvmField

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * 蓝牙基础适配器类
 *
 * 功能说明：
 * 1. 管理蓝牙连接、扫描、数据传输等核心功能
 * 2. 提供蓝牙状态管理和回调处理
 *
 * 使用说明：
 * 1. 初始化时调用 openBluetoothAdapter() 打开蓝牙适配器
 * 2. 使用 startBluetoothDevicesDiscovery() 开始扫描设备
 * 3. 通过 createBLEConnection() 建立设备连接
 * 4. 使用 writeBLECharacteristicValue() 进行数据传输
 *
 * 线程安全性：
 * - 标记有 @Synchronized 的方法是线程安全的
 * - 回调方法可能在子线程中执行，需要注意线程同步
 */
open class BluetoothBaseAdapter {
    
    /**
     * Shared by the Log calls of both this class and the inner callback, which resolves TAG
     * through its outer instance.
     */
    private val TAG = "BluetoothBaseAdapter"

    /**
     * GATT_SUCCESS is compared against callback status codes in handleConnectedState and
     * onCharacteristicRead; onDescriptorWrite uses the platform constant instead.
     */
    companion object {
        /** GATT 操作成功的状态码 */
        private const val GATT_SUCCESS = 0

        /** 蓝牙设备断开连接状态 */
        private const val STATE_DISCONNECTED = BluetoothProfile.STATE_DISCONNECTED

        /** 蓝牙设备连接中状态 */
        private const val STATE_CONNECTING = BluetoothProfile.STATE_CONNECTING

        /** 蓝牙设备已连接状态 */
        private const val STATE_CONNECTED = BluetoothProfile.STATE_CONNECTED

        private const val CONNECTION_TIMEOUT_MS = 10000L // 10秒连接超时
        /**
         * The wait between the post-connection command check and creating BlePacketSender. Until
         * the sender exists, any write longer than 20 bytes returns false.
         */
        private const val BLE_PACKET_SENDER_DELAY_MS = 200L // BLE数据包发送器初始化延迟
        /**
         * The wait between the "connected" status event and the post-connection command check.
         * With a known connectedDevice, the packet sender is therefore ready about 2000 + 200 =
         * 2200 ms after the last descriptor write.
         */
        private const val POST_CONNECTION_DELAY_MS = 2000L // 连接完成后延迟
    }

    // === 成员变量 ===

    /**
     * 是否已初始化蓝牙适配器
     * 在openBluetoothAdapter()中设置为true
     */
    @JvmField
    var isInit: Boolean = false

    /** 当前已连接的蓝牙设备 */
    @JvmField
    var connectedDevice: DeviceInfo? = null

    /** 正在连接的蓝牙设备 */
    @JvmField
    var connectingDevice: DeviceInfo? = null

    /** 是否正在搜索蓝牙设备 */
    @JvmField
    var isSearchBTDevice: Boolean = false

    /** JavaScript回调函数模板，用于格式化回调数据 */
    @JvmField
    val _JS_FUNCTION: String = "{code:%d,message:'%s'}"

    /** 广播状态更新的Intent Action */
    @JvmField
    val STATUS_ACTION: String = "io.dcloud.bluetooth.sendsearch"

    /**
     * 打开蓝牙适配器
     * 必须在使用其它蓝牙方法前调用
     */
    open fun openBluetoothAdapter() {
        // enable() only asks the system to turn the radio on, and isInit is set on the next line
        // without waiting for the adapter state to change.
        BluetoothAdapter.getDefaultAdapter().enable()
        this.isInit = true
    }

    /**
     * 开始搜索附近的蓝牙外围设备
     * @param context 上下文
     */
    open fun startBluetoothDevicesDiscovery(context: Context) {
        // 子类可重写此方法
    }

    /**
     * 停止搜寻附近的蓝牙外围设备
     * 需要先调用 startBluetoothDevicesDiscovery
     * @param context 上下文
     */
    open fun stopBluetoothDevicesDiscovery(context: Context) {
        // 子类可重写此方法
    }

    /**
     * 关闭与设备的BLE连接
     * @param device 要断开连接的设备
     * @param context 上下文
     */
    fun closeBLEConnection(device: DeviceInfo?, context: Context) {
        // The device and context arguments are ignored, and only the client stored in
        // mBluetoothGatt is torn down. If it is null, no disconnect event is sent.
        mBluetoothGatt?.apply {
            try {
                // 更新设备连接状态
                execJsCallback(CBType.deviceStatus.name, DeviceStatus.disconnect.name)
                // The disconnect event is sent manually before close(), because once the client is
                // closed Android stops delivering its state callbacks to gattCallback.
                close()
                disconnect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Cleared even when close or disconnect throws, so the next createBLEConnection starts
        // without a stale client.
        mBluetoothGatt = null
    }


    /**
     * 广播蓝牙连接状态
     * @param context 上下文
     * @param deviceInfo 目标设备
     * @param isConnect 是否连接
     */
    open fun broadcastConnection(context: Context, deviceInfo: DeviceInfo, isConnect: Boolean) {
        // 子类可重写此方法
    }

    /**
     * 广播蓝牙断开连接
     */
    open fun broadcastDisconnection() {
        // 子类可重写此方法
    }

    /**
     * 获取扫描到的设备列表
     * @return 设备列表
     */
    open fun getScanList(): MutableMap<String, DCBluetoothDevice>? = null

    /**
     * 停止所有扫描任务
     * @param context 上下文
     */
    open fun stopAllScanTasks(context: Context) {
        // 子类可重写此方法
    }

    /**
     * BLE数据包发送器
     */
    private var blePacketSender: BlePacketSender? = null

    /**
     * 创建与低功耗蓝牙设备的连接
     * @param task 任务对象
     * @param deviceInfo 目标设备
     */
    @Synchronized
    fun createBLEConnection(task: Task<Any>, deviceInfo: DeviceInfo) {
        Log.i("status","createBLEConnection")
        // Without openBluetoothAdapter having run, the call only logs and no connection is
        // attempted.
        if (this.isInit) {
            // Remembered here so that onServicesDiscovered can promote it to connectedDevice once
            // the link is usable.
            this.connectingDevice = deviceInfo
            val deviceMac = deviceInfo.impMac
            val mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            try {
                // getRemoteDevice throws on a malformed address; that exception lands in the catch
                // below, which only logs.
                val mBluetoothDevice: BluetoothDevice = mBluetoothAdapter.getRemoteDevice(deviceMac)
                // Any earlier client is closed first, so that only one GATT client at a time uses
                // the shared gattCallback.
                mBluetoothGatt?.apply {
                    close()
                    disconnect()
                }
                mBluetoothGatt = null
                // autoConnect false makes a direct connection attempt, and TRANSPORT_LE forces LE
                // on dual-mode devices. The outcome arrives later in onConnectionStateChange, not
                // through this return value.
                mBluetoothGatt  = mBluetoothDevice.connectGatt(task.context, false, gattCallback,BluetoothDevice.TRANSPORT_LE)
                EventCenter.log("GATT:${mBluetoothGatt} 开始等待蓝牙设备开启....")
            } catch (e: Exception) {
                EventCenter.log("not device")
            }
        } else {
            EventCenter.log("not init")
        }
    }

    /**
     * Every status, data and hardware event in this file funnels through here to
     * EventCenter.sendEvent, with the same fixed trailing arguments each time.
     */
    fun execJsCallback(type: String, msg: String) {
        EventCenter.sendEvent(type, msg, 0, true, true)
    }


    fun readHardware() {
        // Asynchronous: the result is reported later as a deviceHardware event, not returned.
        gattCallback.readWareInfo()
    }


    /**
     * 向低功耗蓝牙设备特征值中写入二进制数据
     * @param value 要写入的数据
     * @return 是否写入成功
     */
    fun writeBLECharacteristicValue(value: ByteArray?): Boolean {
        // Returns false without touching the GATT when the adapter is not initialised or the value
        // is null; otherwise it returns sendCommand's result, which only means the write was
        // accepted for sending.
        return if (this.isInit && value != null) {
            gattCallback.sendCommand(value)
        } else {
            false
        }
    }

    fun release() {
        // The scope is never recreated, so coroutines that readWareInfo or completeConnection
        // launch after this are cancelled before their bodies run.
        adapterScope.cancel()
    }

    /**
     * SupervisorJob keeps one failed child from cancelling the others. Main means the coroutine
     * bodies run on the main thread, while they share readCount and hardwareRead with
     * binder-thread callbacks.
     */
    private val adapterScope: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    /**
     * The client created by createBLEConnection. The callback keeps its own reference, mGatt,
     * which is set only after service discovery and is the one that sendCommand writes through.
     */
    private var mBluetoothGatt: BluetoothGatt? = null

    /**
     * One instance serves every connection, so its fields keep their values from one connection to
     * the next until they are overwritten.
     */
    private val gattCallback: BTBluetoothGattCallback = BTBluetoothGattCallback()

    /**
     * Declared inner so that it can read and write the outer adapter's connectedDevice,
     * blePacketSender, mBluetoothGatt and adapterScope.
     */
    inner class BTBluetoothGattCallback : BluetoothGattCallback() {
        // Chosen in serviceFound and used by sendCommand for short writes and by
        // completeConnection to build BlePacketSender.
        private var mWriteCharacteristic: BluetoothGattCharacteristic? = null

        private var mNOTIFYCharacteristic: BluetoothGattCharacteristic? = null
        private var mGatt : BluetoothGatt? = null

        var connectStatus: NotifyConnectStatus? = null
        private var hardwareService: BluetoothGattService? = null
        // Shared between the readWareInfo loop and onCharacteristicRead. Setting it to maxRetries
        // from the read callback is what ends the loop early.
        private var readCount: Int = 0 // 重试次数计数器
        private var hardwareRead: Boolean = false

        /**
         * 蓝牙数据特征uuid
         */
        @Suppress("ConstPropertyName")
        val SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")

        @Suppress("ConstPropertyName")
        val CHARACTERISTIC_WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")
        @Suppress("ConstPropertyName")
        val CHARACTERISTIC_NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")
        val TAP_SERVICE_UUID: UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7")
        @Suppress("ConstPropertyName")
        val TAP_CHARACTERISTIC_NOTIFY_WRITE_UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb8")

        /**
         * 蓝牙硬件信息uuid
         */
        @Suppress("ConstPropertyName")
        val SERVICE_UPDATE_UUID = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb")

        // onCharacteristicRead recognises this characteristic by an uppercase string prefix rather
        // than by comparing against this UUID.
        @Suppress("ConstPropertyName")
        val CHARACTERISTIC_UPDATE_UUID = UUID.fromString("00002A28-0000-1000-8000-00805f9b34fb")
        // A queue of the characteristics still to subscribe. Its head is the one whose descriptor
        // write is in progress, because a GATT client handles one operation at a time.
        private val notifyList = mutableListOf<BluetoothGattCharacteristic>()

        // 重试机制配置
        private val maxRetries = 3
        // Both the wait per read attempt and, multiplied by maxRetries, the overall budget: 500 ×
        // 3 = 1500 ms.
        private val timeoutMs = 500L // 延迟设置


        // Turns on local delivery, then writes the configuration descriptor of the characteristic.
        // When both properties are present, NOTIFY is chosen over INDICATE. Exceptions are
        // swallowed.
        private fun setCharacteristicNotification(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            try {
                gatt.setCharacteristicNotification(characteristic, true)
                val descriptor = characteristic.getDescriptor(
                    UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
                )
                if (descriptor != null) {
                    when {
                        (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0 ->
                            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0 ->
                            descriptor.value = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                    }
                    // Asynchronous: completion arrives in onDescriptorWrite, which continues the
                    // subscription chain.
                    gatt.writeDescriptor(descriptor)
                }
            } catch (e: Exception) {
            }
        }


        private fun serviceFound(gatt: BluetoothGatt) {
            // Without the expected service, nothing is queued and mWriteCharacteristic keeps
            // whatever it already held.
            val service = gatt.getService(SERVICE_UUID) ?: run {
                Log.i(TAG, "serviceFound: null")
                return
            }
            Log.i(TAG, "serviceFound: $service")

            for (characteristic in service.characteristics) {

                // UUID.toString() yields lowercase text, so these lowercase prefixes match on the
                // characteristic's short id.
                if (characteristic.uuid.toString().startsWith("0000fff3")
                    ||characteristic.uuid.toString().startsWith("0000fff1")
                    ||characteristic.uuid.toString().startsWith("0000ffb2")
                ) {
                    // Infix and binds tighter than !=, so this tests (properties and mask) != 0.
                    if (characteristic.properties and (BluetoothGattCharacteristic.PROPERTY_NOTIFY or BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                        EventCenter.log("mNOTIFYCharacteristic ${characteristic.uuid}")
                        notifyList.add(characteristic)
                    }
                }
                // When a characteristic supports both write kinds, the second check runs last and
                // wins. For example, properties 0x0C (WRITE 0x08 plus WRITE_NO_RESPONSE 0x04) end
                // with WRITE_TYPE_DEFAULT, that is, writes with response.
                if (characteristic.uuid.toString().startsWith("0000fff2")) {
                    if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE != 0) {
                        mWriteCharacteristic = characteristic
                        mWriteCharacteristic?.writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                    }
                    if (characteristic.properties and BluetoothGattCharacteristic.PROPERTY_WRITE != 0) {
                        mWriteCharacteristic = characteristic
                        mWriteCharacteristic?.writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                    }
                }

            }
        }

        // Every state change resets the hardware-read counter. States other than connecting,
        // connected and disconnected are handled the same way as a disconnect.
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            Log.i(TAG, "onConnectionStateChange - status: $status, newState: $newState, device: ${gatt.device.address}")
            readCount = 0
            when (newState) {
                BluetoothProfile.STATE_CONNECTING -> {

                    handleConnectingState(gatt)
                }

                BluetoothProfile.STATE_CONNECTED -> {
                    handleConnectedState(gatt, status)
                }

                BluetoothProfile.STATE_DISCONNECTED -> {
                    handleDisconnectedState(gatt)
                }
                else -> {
                    Log.w(TAG, "Unknown connection state: $newState")
                    handleDisconnectedState(gatt)
                }
            }
        }

        // Each pass looks up the hardware service, requests one read and waits timeoutMs. A
        // successful onCharacteristicRead sets readCount to maxRetries, so the loop exits after
        // that wait. Example: the read succeeds during the second wait, so readCount becomes 3 and
        // then 4 after the increment, the loop ends, and hardwareRead suppresses the empty-result
        // event.
        fun readWareInfo() {
            // 使用协程进行读取操作
            adapterScope.launch {
                readCount = 0 // 重置计数器
                hardwareRead = false
                val totalTimeout = timeoutMs * maxRetries
                try {
                    withTimeout(totalTimeout) {
                        // The loop also stops when the outer client has been cleared by
                        // closeBLEConnection. If fewer than maxRetries passes were made, this
                        // coroutine then sends no deviceHardware event.
                        while (readCount < maxRetries && mBluetoothGatt != null) {
                            hardwareService = mBluetoothGatt?.getService(SERVICE_UPDATE_UUID)
                            hardwareService?: run {
                                EventCenter.log("hardwareService 为 null，停止读取")
                                execJsCallback(CBType.deviceHardware.name, "")
                                // Leaves only the timeout block. Because readCount is still below
                                // maxRetries, the check after the try does not send a second empty
                                // event.
                                return@withTimeout
                            }
                            EventCenter.log("正在读取通道.... (第${readCount + 1}次)")
                            val updateCharacteristic = hardwareService?.getCharacteristic(CHARACTERISTIC_UPDATE_UUID)
                            // If the characteristic is missing, no read is issued but the pass
                            // still waits and counts. After three passes the empty result is
                            // reported.
                            updateCharacteristic?.let { mBluetoothGatt?.readCharacteristic(it) }
                            // 等待延迟
                            delay(timeoutMs)
                            readCount++
                        }
                    }
                } catch (e: TimeoutCancellationException) {
                    EventCenter.log("读取总超时")
                    execJsCallback(CBType.deviceHardware.name, "")
                }
                // 重试次数用尽或者超时
                if (readCount >= maxRetries && !hardwareRead) {
                    EventCenter.log("读取重试次数用尽")
                    execJsCallback(CBType.deviceHardware.name, "")
                }
            }
        }

        // Writes issued directly by sendCommand also land here, and the status is passed to
        // blePacketSender whenever one exists.
        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            Log.i(TAG, "指令:${HexUtil.bytesToHexString(characteristic.value)}")
            blePacketSender?.onCharacteristicWrite(status)
        }

        // Each notification or indication becomes a deviceData event. The address, service UUID
        // and characteristic UUID are uppercased, and the value is the hex text from HexUtil.
        override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            execJsCallback(
                CBType.deviceData.name,
                String.format(
                    "{deviceId:'%s',serviceId:'%s',characteristicId:'%s',value:'%s'}",
                    gatt.device.address.uppercase(Locale.getDefault()),
                    characteristic.service.uuid.toString().uppercase(Locale.getDefault()),
                    characteristic.uuid.toString().uppercase(Locale.getDefault()),
                    HexUtil.bytesToHexString(characteristic.value)
                )
            )
        }

        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            EventCenter.log("onCharacteristicRead 读取")
            // Uppercased because UUID.toString() is lowercase and the prefix below is written in
            // uppercase.
            val characteristicUuid = characteristic.uuid.toString().uppercase(Locale.getDefault())
            when {
                characteristicUuid.startsWith("00002A28") && status == GATT_SUCCESS -> {
                    // The raw bytes are converted to hex and then read back as ASCII. The
                    // resulting text is stored in SdkPresenter and sent as the deviceHardware
                    // payload.
                    val versionInfo = HexUtil.hexToAscii(HexUtil.bytesToHexString(characteristic.value))
                    SdkPresenter.getInstance().setHardwareInfo(versionInfo)
                    execJsCallback(CBType.deviceHardware.name, versionInfo)
                    hardwareRead = true
                    readCount = maxRetries // 设置为最大值以退出读取循环
                }
                else -> { }
            }
        }

        /** gatt服务与通道发现回调*/
        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
            // The discovery status is not checked. mGatt is set here, so short writes through
            // sendCommand can only start after discovery.
            mGatt = gatt
            connectedDevice = connectingDevice
            // Cleared before serviceFound refills it, so characteristics left over from an earlier
            // connection are not subscribed again.
            notifyList.clear()
            serviceFound(gatt)
            Log.i("status","onServicesDiscovered")
            if (notifyList.isNotEmpty()) {
                // Only the first subscription starts here; onDescriptorWrite chains the rest.
                setCharacteristicNotification(gatt,notifyList[0])
            }
        }

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            super.onDescriptorWrite(gatt, descriptor, status)
            
            // 记录描述符写入结果
            EventCenter.log("onDescriptorWrite: ${descriptor.uuid}, status=$status")
            
            // 检查写入状态
            if (status != BluetoothGatt.GATT_SUCCESS) {
                EventCenter.log("onDescriptorWrite: 描述符写入失败，status=$status，但继续处理下一个特征值")
                // 即使失败也继续处理下一个特征值
            }
            
            // Example: with the queue [fff1, fff3], the first callback removes fff1 and subscribes
            // fff3. The second callback sees size 1 and finishes the connection, leaving the last
            // entry in the queue. A failed write still advances the chain.
            if (notifyList.size > 1) {
                notifyList.removeAt(0)
                setCharacteristicNotification(gatt,notifyList[0])
            } else {
                EventCenter.log("onDescriptorWrite: 所有通知特征值配置完成，开始完成连接")
                // 所有特征值都处理完成后，完成连接流程
                completeConnection(gatt)
            }
        }

        /**
        发送指令
         */
        fun sendCommand(data: ByteArray): Boolean {
            // 20 bytes is the payload that fits the default ATT MTU of 23. A 20-byte command is
            // written directly, while a 21-byte command goes to BlePacketSender and fails with
            // false until completeConnection has created it.
            return if (data.size > 20) {
                blePacketSender?.let {
                    it.writeData(data)
                } ?: kotlin.run {
                    EventCenter.log("error:blePacketSender  null")
                    return@run false
                }
            } else {
                mWriteCharacteristic?.let {
                    it.value =  data
                    // This return leaves sendCommand itself, through the inline let. The Boolean
                    // only says the write request was queued.
                    return mGatt?.writeCharacteristic(it)?:false
                } ?: kotlin.run {
                    EventCenter.log("error:mWriteCharacteristic  null")
                    return@run false
                }
            }
        }

        /**
         * 处理连接断开状态
         */
        private fun handleDisconnectedState(gatt: BluetoothGatt) {
            Log.i(TAG, "设备已断开连接")
            // The SDK context gets its doBeforeDisconnect hook before the client delivered with
            // the callback is closed and the disconnect event is sent.
            val context = SdkPresenter.getInstance().context
            context?.context?.doBeforeDisconnect()
            cleanupGattConnection(gatt)
            execJsCallback(CBType.deviceStatus.name, DeviceStatus.disconnect.name)
        }

        /**
         * 处理连接中状态
         */
        private fun handleConnectingState(gatt: BluetoothGatt) {
            Log.i(TAG, "设备连接中...")
        }

        /**
         * 处理已连接状态
         * @param gatt GATT客户端
         * @param status 连接状态码
         */
        private fun handleConnectedState(gatt: BluetoothGatt, status: Int) {
            // 检查连接状态码是否表示成功
            if (status != GATT_SUCCESS) {
                // A connected state that carries a non-zero status counts as a failed connection.
                Log.w(TAG, "Connection failed with status: $status")
                handleConnectionFailure(gatt, status)
                return
            }

            Log.i(TAG, "设备已连接，开始验证连接有效性")

            // 验证当前连接是否是用户期望的连接
            val context = SdkPresenter.getInstance().context
            // The link is kept only if the SDK context's bleOption equals a doConnect option for
            // this address, compared with BleOption's equals. A null context never matches.
            val targetConnection = BleOption(gatt.device.address, BleOption.Option.doConnect)
            
            if (!isConnectionValid(context, targetConnection)) {
                Log.w(TAG, "连接无效，执行断开操作")
                // No disconnect event is sent on this path.
                forceDisconnect(gatt)
                return
            }

            Log.i(TAG, "连接验证通过，开始服务发现")
            // Only a successful and expected link reaches service discovery.
            proceedWithConnection(gatt, context)
        }

        /**
         * 处理连接失败
         */
        private fun handleConnectionFailure(gatt: BluetoothGatt, status: Int) {
            // Also reached with status -1 when proceedWithConnection throws.
            Log.w(TAG, "连接失败，状态码: $status")
            cleanupGattConnection(gatt)
            execJsCallback(CBType.deviceStatus.name, DeviceStatus.disconnect.name)
        }

        /**
         * 验证连接是否有效
         */
        private fun isConnectionValid(context: BluetoothContext?, targetConnection: BleOption): Boolean {
            if (context?.bleOption != targetConnection) {
                EventCenter.log("GATT连接选项不匹配，可能是意外的连接")
                return false
            }
            return true
        }

        /**
         * 继续连接流程
         */
        private fun proceedWithConnection(gatt: BluetoothGatt, context: BluetoothContext?) {
            try {
                // The Boolean result of discoverServices is not checked. The connect SUCCESS event
                // below marks only that the link is up; the deviceStatus "connected" event comes
                // later, from completeConnection.
                gatt.discoverServices()
                if (context is BleConnectionContext) {
                    // Only a BleConnectionContext has a connection timer to stop.
                    context.cancelTimer()
                }
                EventCenter.sendEvent(CBType.connect.name, SSdkCode.SUCCESS.name)
                EventCenter.log("GATT连接成功，服务发现已启动")
            } catch (e: Exception) {
                Log.e(TAG, "继续连接流程时发生异常", e)
                handleConnectionFailure(gatt, -1)
            }
        }

        /**
         * 强制断开连接
         */
        private fun forceDisconnect(gatt: BluetoothGatt) {
            EventCenter.log("执行强制断开连接")
            try {
                // Disconnect is requested before close here, unlike closeBLEConnection, which
                // closes first.
                gatt.disconnect()
                gatt.close()
            } catch (e: Exception) {
                Log.e(TAG, "强制断开连接时发生异常", e)
            }
        }

        /**
         * 清理GATT连接
         */
        private fun cleanupGattConnection(gatt: BluetoothGatt) {
            try {
                EventCenter.log("清理GATT连接: ${gatt.device.address}")
                // Only closes the client; the adapter's mBluetoothGatt field is left as it is.
                gatt.close()
            } catch (e: Exception) {
                Log.e(TAG, "清理GATT连接时发生异常", e)
            }
        }

        /**
         * 完成连接流程
         *
         * 在所有通知特征值配置完成后调用，负责：
         * 1. 发送连接状态更新
         * 2. 触发指令启动逻辑
         * 3. 初始化BLE数据包发送器
         */
        private fun completeConnection(gatt: BluetoothGatt) {
            // Runs on the main dispatcher in this order: status event, 2000 ms wait, command
            // check, 200 ms wait, then sender creation. If there is no connectedDevice, only the
            // sender step runs. Cancelling the scope during a delay throws CancellationException,
            // which the outer catch logs.
            adapterScope.launch {
                EventCenter.log("completeConnection: 开始完成连接流程")
                
                try {
                    connectedDevice?.let { device ->
                        EventCenter.log("completeConnection: 设备信息 - xsId=${device.xsId}, version=${device.version}, productType=${device.productType}")
                        
                        // 通知连接状态已更新
                        execJsCallback(CBType.deviceStatus.name, "${DeviceStatus.connected.name}-${device.xsId}")
                        EventCenter.log("completeConnection: 连接状态回调已发送 - ${DeviceStatus.connected.name}-${device.xsId}")
                        
                        // 连接完成后延迟
                        delay(POST_CONNECTION_DELAY_MS)
                        
                        // 检查是否需要手动触发指令启动
                        try {
                            EventCenter.log("completeConnection: 检查是否需要手动触发指令启动")
                            checkAndTriggerPostConnectionCommands()
                        } catch (e: Exception) {
                            EventCenter.log("completeConnection: 检查指令启动失败 - ${e.message}")
                            // 不抛出异常
                        }
                    } ?: run {
                        EventCenter.log("completeConnection: connectedDevice 为 null")
                    }
                    
                    // 初始化发送器前延迟
                    delay(BLE_PACKET_SENDER_DELAY_MS)
                    
                    // 初始化BLE数据包发送器
                    mWriteCharacteristic?.let { characteristic ->
                        blePacketSender = BlePacketSender(gatt, characteristic)
                        EventCenter.log("completeConnection: BlePacketSender 初始化成功")
                    } ?: run {
                        EventCenter.log("completeConnection: mWriteCharacteristic 为 null")
                    }
                    
                } catch (e: Exception) {
                    EventCenter.log("completeConnection: 异常 - ${e.message}")
                }
            }
        }

        /**
         * 检查并触发连接后的指令执行
         *
         * 该方法负责：
         * 1. 检查是否已有指令在执行
         * 2. 如果没有活跃指令，根据设备版本执行相应的指令发送逻辑
         * 3. 避免指令冲突和重复执行
         */
        private fun checkAndTriggerPostConnectionCommands() {
            try {
                // Nothing is sent when the SDK context or its device is missing, or when a
                // random-code exchange has already started.
                val context = SdkPresenter.getInstance().context
                
                // 基础检查
                if (context?.device == null) {
                    EventCenter.log("checkAndTriggerPostConnectionCommands: 蓝牙上下文或设备信息为空")
                    return
                }
                
                // 检查是否已有指令在执行
                if (checkForActiveCommands()) {
                    EventCenter.log("checkAndTriggerPostConnectionCommands: 检测到已有指令在执行，跳过手动触发")
                    return
                }
                
                EventCenter.log("checkAndTriggerPostConnectionCommands: 未检测到活跃指令，执行手动触发")
                executePostConnectionCommands(context)
                
            } catch (e: Exception) {
                EventCenter.log("checkAndTriggerPostConnectionCommands: 执行异常 - ${e.message}")
            }
        }
        
        /**
         * 检查是否有活跃的指令在执行
         *
         * @return true表示有指令在执行，false表示没有
         */
        private fun checkForActiveCommands(): Boolean {
            // A non-empty random value on the inner context means the random-code branch below
            // already ran for this context. A null or empty value, or an exception while checking,
            // counts as idle.
            return try {
                // 随机数已设置即视为已有指令在执行
                val context = SdkPresenter.getInstance().context
                val randomCheck = context?.context?.random
                
                if (!randomCheck.isNullOrEmpty()) {
                    EventCenter.log("checkForActiveCommands: 检测到随机数已设置，randomCheck已执行")
                    true
                } else {
                    EventCenter.log("checkForActiveCommands: 未检测到活跃的指令执行")
                    false
                }
            } catch (e: Exception) {
                EventCenter.log("checkForActiveCommands: 检查异常 - ${e.message}")
                false
            }
        }
        
        /**
         * 执行连接后的指令发送逻辑
         *
         * 版本 >= 0x1e 时执行RED认证流程，否则执行时间同步流程
         *
         * @param context Bluetooth上下文
         */
        private fun executePostConnectionCommands(context: BluetoothContext) {
            // Only the four body-fat product types get a first command here. For those, the branch
            // depends on the device's version string read as hex.
            EventCenter.log("executePostConnectionCommands: 开始执行指令启动逻辑")
            EventCenter.log("executePostConnectionCommands: 检查设备版本 - ${context.device?.version}")
            
            val device = context.device ?: return
            val productType = device.productType
            
            // 检查产品类型是否在目标范围内
            if (productType != ProductType.SPBODYFAT.value &&
                productType != ProductType.BODYFAT.value &&
                productType != ProductType.BODYFATPRO.value &&
                productType != ProductType.DOUBLEFAT.value) {
                EventCenter.log("executePostConnectionCommands: 设备类型不在目标范围内，跳过执行 - productType=$productType")
                return
            }
            
            try {
                val version = context.device?.version?.let {
                    // Worked values: "1E" parses to 30, so the random-code branch runs; "1d"
                    // parses to 29, so the time-sync branch runs. A null version becomes 0 and
                    // also gets time sync.
                    Integer.parseInt(it, 16)
                } ?: 0
                
                if (version >= 0x1e) {
                    EventCenter.log("executePostConnectionCommands: 版本 >= 30，启动RED认证流程")
                    val randomCode = SdkPresenter.getInstance().protocol.getRandomString()
                    // Stored before the command is sent, so a later checkForActiveCommands on the
                    // same context sees an exchange in progress.
                    context.context?.random = randomCode
                    EventCenter.log("executePostConnectionCommands: 生成随机数 - $randomCode")
                    
                    val randomRequest = CommandUtils.randomCode(randomCode)
                    // Parsed only so its result can be logged. The command that is actually sent
                    // is randomRequest, and it is sent whether or not parsing returned bytes.
                    val cmdData = randomRequest.parse(SdkPresenter.getInstance().protocol, context.device?.xsId)
                    
                    if (cmdData == null || cmdData.isEmpty()) {
                        EventCenter.log("executePostConnectionCommands: ⚠️ 指令解析失败！这可能是真正的问题根源！")
                        EventCenter.log("executePostConnectionCommands: cmdData=${if (cmdData == null) "null" else "empty"}, xsId=${context.device?.xsId}")
                    } else {
                        EventCenter.log("executePostConnectionCommands: 指令解析正常，长度=${cmdData.size}")
                    }
                    
                    SdkPresenter.getInstance().sendCommand(randomRequest)
                    EventCenter.log("executePostConnectionCommands: 已发送D_BF_RANDOM_CODE指令")
                } else {
                    EventCenter.log("executePostConnectionCommands: 版本 < 30，启动时间同步流程")
                    val syncDateCmd = CommandUtils.createSyncDateCommand()
                    SdkPresenter.getInstance().sendCommand(syncDateCmd)
                    EventCenter.log("executePostConnectionCommands: 已发送时间同步指令")
                }
            } catch (e: NumberFormatException) {
                // A version string that is not hex, such as "v2", lands here and falls back to the
                // time-sync command.
                EventCenter.log("executePostConnectionCommands: 版本解析失败，尝试默认流程 - ${e.message}")
                // 版本解析失败时，尝试时间同步
                try {
                    val syncDateCmd = CommandUtils.createSyncDateCommand()
                    SdkPresenter.getInstance().sendCommand(syncDateCmd)
                    EventCenter.log("executePostConnectionCommands: 已发送默认时间同步指令")
                } catch (e1: Exception) {
                    EventCenter.log("executePostConnectionCommands: 默认流程也失败 - ${e1.message}")
                }
            } catch (e: Exception) {
                EventCenter.log("executePostConnectionCommands: 执行异常 - ${e.message}")
            }
        }
    }

}
