/*
 * Base state for the Bluetooth state machine: each subclass reports a DeviceStatus and may
 * override the scan, connect and timer hooks, while all of them read and write one shared
 * BaseCoreContext. A state change is made by building a new subclass around the same context and
 * passing it to SdkPresenter.setState, mostly from update. doConnect records the target device,
 * starts a broadcast or GATT connection, then calls update(doConnect) to install the matching
 * connection state. A disconnect status in a connection state leads to reconnect, which retries
 * through SdkPresenter up to a fixed attempt limit. Most other methods are thin accessors onto the
 * shared context.
 */
package com.ss.bluetooth.sscore.blestate;

import android.util.Log;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.data.XsUserInfo;
import com.ss.bluetooth.sscore.EventCenter;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.operation.ScaleOperation;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.DeviceConType;
import com.ss.bluetooth.ssenum.DeviceStatus;
import com.ss.bluetooth.ssenum.OpType;
import com.ss.bluetooth.ssenum.ParseType;
import com.ss.bluetooth.ssenum.SSdkCode;
import com.xshq.sdk.model.DeviceInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BluetoothContext {
    /**
     * Every state built from this object shares it, so device, info, bleOption and the flags
     * written here stay visible after a state switch.
     */
    public BaseCoreContext context;
    private static final String TAG = "BluetoothContext";

    // 重连状态控制
    private final AtomicBoolean isReconnecting = new AtomicBoolean(false);
    /**
     * Held by this state instance only, not by the shared context, so a newly built state object
     * starts at 0; the reconnect callback and resetReconnectState set it back to 0.
     */
    private final AtomicInteger reconnectAttempts = new AtomicInteger(0);
    /**
     * Once reconnectAttempts reaches 5, reconnect returns without trying again.
     */
    private static final int MAX_RECONNECT_ATTEMPTS = 5;

    public BluetoothContext(BaseCoreContext context) {
        this.context = context;
    }

    public abstract DeviceStatus getDeviceStatus();


    /**
     * Timer hook, empty here; ScanContext overrides it to start its once-per-second check loop.
     */
    public void handler() {

    }

    /**
     * Sets isAutoReconnect and connectingXsId before connecting, so a later disconnect status can
     * reconnect to this device. Broadcast devices turn off found-callbacks and use
     * broadcastConnect; other devices stop scanning first and then open a GATT connection. The
     * final update call swaps in the matching connection state.
     */
    public void doConnect(DeviceInfo deviceInfo) {
        EventCenter.log( "doConnect");
        context.setBleOption(new BleOption(deviceInfo.getImpMac(), BleOption.Option.doConnect));
        context.isAutoReconnect = true;
        context.connectingXsId = deviceInfo.getXsId();
        if (deviceInfo.getConType() == DeviceConType.bleBroadcast) {
            SdkPresenter.getInstance().removeFoundFromCalls();
            SdkPresenter.getInstance().broadcastConnect(deviceInfo, false);
        } else {
            SdkPresenter.getInstance().doStopScan();
            SdkPresenter.getInstance().createBLEConnection(deviceInfo);
        }
        registerOperation(deviceInfo);
        update(deviceInfo, DeviceStatus.doConnect);
    }

    /**
     * Reports doDisconnect to listeners, then clears bleOption and closes the link; this method
     * does not change the state itself.
     */
    public void doDisconnect() {
        EventCenter.sendEvent(CBType.deviceStatus.name(), DeviceStatus.doDisconnect.name(), 0, true, true);
        context.setBleOption(null);
        SdkPresenter.getInstance().closeBLEConnection();

    }

    public int doStartScan() {
        return SdkPresenter.getInstance().doScan();
    }

    public void doStopScan() {
        SdkPresenter.getInstance().doStopScan();
    }

    public void switchStateIfNeeded(ParseType type) {

    }

    /**
     * Picks the next state from a status. Only BleConnectionContext and SimulateConnectionContext
     * act on doDisconnect and disconnect; other states just log doDisconnect and only clear info
     * on disconnect. Statuses with no case here leave the state unchanged.
     */
    public void update(DeviceInfo device, DeviceStatus status) {
        switch (status) {
            case doDisconnect:
                if (this instanceof BleConnectionContext || this instanceof SimulateConnectionContext) {
                    // isAutoReconnect is cleared first, so isReConnect and reconnect both decline
                    // and a user-requested disconnect is not followed by an automatic reconnect.
                    resetReconnect();
                    context.setBleOption(null);
                    this.setAuto(true);
                    SdkPresenter.getInstance().broadcastDisconnect();
                    SdkPresenter.getInstance().closeBLEConnection();
                    SdkPresenter.getInstance().setState(new StopScanContext(context));
                    SdkPresenter.getInstance().bleStopDiscovery();
                    // Runs after the switch to StopScanContext, but the new state shares this
                    // context, so its device, info, operations and opType are cleared as well.
                    release();
                } else {
                    EventCenter.log("设备已断开");
                }
                EventCenter.log("当前上下文："+context.toString() );
                break;
            case disconnect:
                this.context.info=null;
                if (this instanceof BleConnectionContext || this instanceof SimulateConnectionContext) {
                    context.info=null;
                    // Unexpected link loss: try an automatic reconnect to connectingXsId.
                    reconnect();
                }
                break;
            case connected:
                EventCenter.log( "当前上下文："+ toString());
                // Only broadcast devices need a state change on connected; GATT devices already
                // got BleConnectionContext during doConnect.
                if(device.getConType() == DeviceConType.bleBroadcast) {
                    EventCenter.log( "simulateConnectionState");
                    SimulateConnectionContext simulateConnectionContext = new SimulateConnectionContext(context);
                    simulateConnectionContext.setDevice(device);
                    SdkPresenter.getInstance().setState(simulateConnectionContext);
                    EventCenter.log("当前上下文：simulateConnectionState");
                }
                break;
            case doConnect:
                EventCenter.log( "开始执行 主动连接");
                // Broadcast devices have no GATT link, so a SimulateConnectionContext with its own
                // timeout stands in for the connection; all other devices get a
                // BleConnectionContext.
                if(device.getConType() == DeviceConType.bleBroadcast) {
                    EventCenter.log( "doConnect simulateConnectionState");
                    SimulateConnectionContext simulateConnectionContext = new SimulateConnectionContext(context);
                    simulateConnectionContext.setDevice(device);
                    SdkPresenter.getInstance().setState(simulateConnectionContext);
                    simulateConnectionContext.startTimer();
                    EventCenter.log("当前上下文：simulateConnectionState");
                } else {
                    BleConnectionContext bleConnectionContext = new BleConnectionContext(context);
                    bleConnectionContext.setDevice(device);
                    bleConnectionContext.startTimer();
                    SdkPresenter.getInstance().setState(bleConnectionContext);
                    EventCenter.log("当前上下文：bleConnectionState");
                }
                break;
            case scanning://执行扫描
                SdkPresenter.getInstance().setState(new ScanContext(context));
                EventCenter.log("当前上下文：ScanState");
                break;
            case ready:
                SdkPresenter.getInstance().setState(new StopScanContext(context));
                EventCenter.log( "当前上下文：StopScanState");
                break;
        }
    }

    public void onDestroy() {

    }


    public List<ScaleOperation> getOperationList() {
        return context.getOperationList();
    }

    public OpType getOpType() {
        return context.getOpType();
    }

    public XsUserInfo getInfo() {
        return context.getInfo();
    }

    public DeviceInfo getDevice() {
        return context.getDevice();
    }


    public void registerOperation(DeviceInfo deviceInfo) {
        context.registerOperation(deviceInfo);
    }

    public void setDevice(DeviceInfo deviceInfo) {
        context.setDevice(deviceInfo);
    }

    public void setInfo(XsUserInfo user) {
        context.setInfo(user);
    }


    public void setAuto(boolean auto) {
        context.isAuto = auto;
    }

    public boolean isAuto() {
        return context.isAuto;
    }

    /**
     * True only while a doConnect has turned on auto-reconnect and left a target id;
     * resetReconnect clears the first condition.
     */
    public boolean isReConnect() {
        boolean shouldReconnect = context.isAutoReconnect && context.connectingXsId != null;
        Log.i(TAG, "isReConnect: " + shouldReconnect);
        return shouldReconnect;
    }

    /**
     * connectingXsId is kept; only the flags are cleared.
     */
    public void resetReconnect() {
        this.context.isAutoReconnect = false;
        this.context.isRepeatAuto = false;
    }

    /**
     * Ends the session on the shared context; the operation list is emptied in place rather than
     * replaced.
     */
    public void release() {
        this.context.info = null;
        this.context.device = null;
        context.operationList.clear();
        context.opType = null;
    }

    public BleOption getBleOption() {
        return context.bleOption;
    }

    public void setBleEnable(boolean enable) {
        context.bleEnable = enable;
        EventCenter.log("蓝牙状态:" + enable);
    }

    public BaseCoreContext getContext() {
        return context;

    }

    public String getHardwareInfo() {

        return this.context.wareInfo;
    }

    public void setHardwareInfo(String hardwareInfo) {
        this.context.wareInfo = hardwareInfo;
    }

    /**
     * compareAndSet lets only one caller through while isReconnecting is set. Each early exit
     * clears the flag except the attempt-limit exit. On a started attempt, only the connect
     * callback clears it, so further calls are skipped until that callback runs.
     */
    public void reconnect() {
        // 防止重复重连的原子操作
        if (!isReconnecting.compareAndSet(false, true)) {
            Log.w(TAG, "reconnect: 重连已在进行中，跳过本次重连");
            return;
        }

        try {
            if (this.context == null || this.context.connectingXsId == null) {
                Log.i(TAG, "reconnect: 重连已中断了 context.connectingXsId=null");
                isReconnecting.set(false);
                return;
            }

            // 重连次数限制检查
            if (reconnectAttempts.get() >= MAX_RECONNECT_ATTEMPTS) {
                Log.w(TAG, "reconnect: 已达到最大重连次数 " + MAX_RECONNECT_ATTEMPTS + "，停止重连");
                return;
            }

            // Looked up before the isAutoReconnect check so that the callback can register
            // operations for this device.
            DeviceInfo reconnectDevice = SdkPresenter.getInstance().parseXsId(this.context.connectingXsId);

            if (this.context.isAutoReconnect) {
                reconnectAttempts.incrementAndGet();

                EventCenter.log("开始重连：" + this.context.toString() + "，尝试次数：" + reconnectAttempts.get());
                EventCenter.log( "当前上下文："+ toString());

                // The callback resets attempts and registers operations whatever SSdkCode value t
                // it receives.
                SdkPresenter.getInstance().connectWithoutOverTime(this.context.connectingXsId, new ICallback<SSdkCode>() {
                    @Override
                    public void onCall(SSdkCode t) {
                        try {
                            // 重连成功，重置计数和状态
                            reconnectAttempts.set(0);
                            registerOperation(reconnectDevice);
                            Log.i(TAG, "reconnect: 重连成功，设备已注册");
                        } catch (Exception e) {
                            Log.e(TAG, "reconnect: 注册操作失败: " + e.getMessage(), e);
                        } finally {
                            // 确保重置重连状态
                            isReconnecting.set(false);
                        }
                    }
                });
            } else {
                Log.i(TAG, "reconnect: 重连已中断了 context.isRepeatAuto" + this.context.isAutoReconnect + " context.bleEnable" + this.context.bleEnable);
                isReconnecting.set(false);
            }
        } catch (Exception e) {
            Log.e(TAG, "reconnect: 重连过程中发生异常: " + e.getMessage(), e);
            isReconnecting.set(false);
        }
    }

    /**
     * 重置重连状态
     */
    public void resetReconnectState() {
        // Also clears the single-caller flag, the only way out after the attempt-limit exit.
        isReconnecting.set(false);
        reconnectAttempts.set(0);
        Log.d(TAG, "resetReconnectState: 重连状态已重置");
    }

    /**
     * 获取当前重连尝试次数
     */
    public int getReconnectAttempts() {
        return reconnectAttempts.get();
    }

}
