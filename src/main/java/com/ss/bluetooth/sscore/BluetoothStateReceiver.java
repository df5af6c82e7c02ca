/*
 * Reacts to Bluetooth adapter power broadcasts by updating the shared SDK context, publishing
 * power and disconnect events and restarting scanning. onReceive skips a repeat of the last state
 * and passes each new state to the switch handler. The turning-off step enables recording of the
 * off time, and the later on step compares that time with now to detect a quick restart. After a
 * restart, delayed Handler callbacks start a scan and then verify or retry it.
 */
package com.ss.bluetooth.sscore;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import app.bluetooth.scanguard.HealthCheckTask;
import app.bluetooth.scanguard.RetryScanTask;
import app.bluetooth.scanguard.ScanVerifyTask;

import com.ss.bluetooth.blecore.scans.BluetoothBaseAdapter;
import com.ss.bluetooth.blecore.scans.BluetoothScanDefault;
import com.ss.bluetooth.sscore.blestate.BluetoothContext;
import com.ss.bluetooth.sscore.blestate.ScanContext;
import com.ss.bluetooth.sscore.blestate.SimulateConnectionContext;
import com.ss.bluetooth.sscore.blestate.StopScanContext;
import com.ss.bluetooth.ssenum.BluetoothStateEnum;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.DeviceStatus;

/**
 * 蓝牙改变状态接收广播
 *
 */
public class BluetoothStateReceiver extends BroadcastReceiver {

    private static final String TAG = "BluetoothStateReceiver";
    /**
     * 防抖动时间间隔（毫秒）
     */
    private static final long STATE_CHANGE_DEBOUNCE_MS = 500;

    /**
     * -1001 matches none of the adapter states handled below, so the first broadcast is always
     * processed. After that, a repeated state, such as two STATE_ON in a row, is ignored.
     */
    public int lastState = -1001;
    public long time;

    /**
     * 状态变化处理标志
     */
    private volatile boolean isHandlingStateChange = false;

    /**
     * 蓝牙重启检测：记录蓝牙关闭的时间戳
     */
    private long bluetoothOffTime = 0;
    
    /**
     * 蓝牙正在关闭标志：用于避免错误判断为重启
     */
    private boolean isBluetoothTurningOff = false;

    /**
     * 蓝牙重启检测时间阈值（毫秒），小于此值认为是重启
     */
    private static final long BLUETOOTH_RESTART_THRESHOLD_MS = 5000; // 5秒

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // The context is fetched once, so every branch works on the state object that was current
        // when the broadcast arrived.
        BluetoothContext bluetoothContext = SdkPresenter.getInstance().getContext();

        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            
            // 简单防抖：避免重复处理相同状态
            if (state == lastState) {
                return;
            }
            // lastState is updated before handling, so if handling throws, that state still counts
            // as seen and its repeat is skipped.
            lastState = state;
            
            try {
                handleBluetoothStateChange(state, bluetoothContext);
            } finally {
                // 延迟重置防抖标志
                new Handler().postDelayed(() -> {
                    isHandlingStateChange = false;
                }, 200); // 200ms防抖间隔
            }
        }
    }

    /**
     * 检测是否是蓝牙重启
     * 根据蓝牙关闭到开启的时间间隔判断
     */
    private boolean detectBluetoothRestart() {
        // Only a positive off time counts; one is recorded only when STATE_OFF follows
        // STATE_TURNING_OFF. The time is cleared after each check. Example: off at 10000 ms and on
        // at 13200 ms gives 3200 < 5000, a restart, while on at 16000 ms gives 6000, which is not.
        if (bluetoothOffTime > 0) {
            long restartDuration = System.currentTimeMillis() - bluetoothOffTime;
            boolean isRestart = restartDuration < BLUETOOTH_RESTART_THRESHOLD_MS;
            
            EventCenter.log("蓝牙关闭间隔：" + restartDuration + "ms，是否重启：" + isRestart);
            
            // 清理记录
            bluetoothOffTime = 0;
            return isRestart;
        }
        return false;
    }

    /**
     * 处理蓝牙重启的特殊逻辑
     */
    private void handleBluetoothRestart(BluetoothContext bluetoothContext) {
        // The restart mark is applied only when the current context is a ScanContext; any other
        // type gets just this log line.
        EventCenter.log("执行蓝牙重启处理逻辑");
        
        // 如果当前正在扫描上下文中，需要特殊处理
        if (bluetoothContext instanceof ScanContext) {
            ((ScanContext) bluetoothContext).markBluetoothRestart();
            EventCenter.log("标记ScanContext为蓝牙重启状态");
        }
    }

    /**
     * 处理蓝牙状态变化
     */
    private void handleBluetoothStateChange(int state, BluetoothContext bluetoothContext) {
        switch (state) {
            // The flag lets STATE_OFF record the off time only after an orderly shutdown.
            // STATE_OFF always resets the flag afterwards, so one turning-off step enables
            // recording only once.
            case BluetoothAdapter.STATE_TURNING_OFF:
                EventCenter.log("蓝牙正在关闭");
                // 设置蓝牙正在关闭标志
                isBluetoothTurningOff = true;
                break;

            case BluetoothAdapter.STATE_OFF:
                EventCenter.log("蓝牙已关闭，停止所有扫描任务");

                bluetoothContext.setBleEnable(false);
                
                // 仅在经历过正在关闭状态时记录关闭时间
                if (isBluetoothTurningOff) {
                    bluetoothOffTime = System.currentTimeMillis();
                    EventCenter.log("记录蓝牙关闭时间，用于重启检测");
                }
                
                isBluetoothTurningOff = false;

                // 清除环境检测缓存
                SdkPresenter.getInstance().clearEnvCheckCache();

                EventCenter.sendEvent(CBType.bleState.name(), BluetoothStateEnum.powerOff.name());
                // Announces a disconnect on every power-off, whatever the prior device status was.
                EventCenter.sendEvent(CBType.deviceStatus.name(), DeviceStatus.disconnect.name(), 0, true, true);

                // A scanning context is replaced by StopScanContext, which is exactly the type the
                // delayed restart scan checks for.
                if (bluetoothContext instanceof ScanContext) {
                    // 重置为停止扫描上下文，停止所有扫描任务
                    SdkPresenter.getInstance().setState(new StopScanContext(bluetoothContext.getContext()));
                }

                break;

            case BluetoothAdapter.STATE_ON:
                EventCenter.log("蓝牙已开启，恢复正常状态");

                // Restart detection runs before the scanner is reinitialised so it reads the off
                // time recorded at power-off. The powerOn event goes out last, after reconnect and
                // any scan scheduling.
                bluetoothContext.setBleEnable(true);
                
                // 检测是否是蓝牙重启
                boolean isRestart = detectBluetoothRestart();
                if (isRestart) {
                    EventCenter.log("检测到蓝牙重启，执行特殊处理");
                    handleBluetoothRestart(bluetoothContext);
                }

                // 清除环境检测缓存，确保重新检测
                SdkPresenter.getInstance().clearEnvCheckCache();
                
                // 强制重新初始化扫描器
                forceReinitializeScanner();

                // 检查是否需要重连
                if (bluetoothContext.isReConnect()) {
                    EventCenter.log("检测到重连需求，执行重连逻辑");
                    bluetoothContext.reconnect();
                }

                // 如果是蓝牙重启，延迟一段时间后再启动扫描
                if (isRestart) {
                    scheduleDelayedScan();
                }
                
                EventCenter.sendEvent(CBType.bleState.name(), BluetoothStateEnum.powerOn.name());
                break;

            case BluetoothAdapter.STATE_TURNING_ON:
                EventCenter.log("蓝牙正在开启");
                // Only a SimulateConnectionContext starts scanning this early, before STATE_ON
                // arrives.
                if (bluetoothContext instanceof SimulateConnectionContext) {
                    EventCenter.log("模拟连接上下文，自动启动扫描");
                    SdkPresenter.getInstance().doScan();
                }
                break;
        }
    }
    
    /**
     * 强制重新初始化扫描器
     */
    private void forceReinitializeScanner() {
        // Exceptions are caught and logged, so the STATE_ON branch still goes on to reconnect and
        // send events if reopening the adapter fails.
        try {
            EventCenter.log("强制重新初始化扫描器");
            
            // 尝试获取并重新初始化扫描器
            BluetoothBaseAdapter bluetoothF = SdkPresenter.getInstance().getBluetoothF();
            if (bluetoothF != null) {
                // 触发重新初始化
                bluetoothF.openBluetoothAdapter();
                EventCenter.log("扫描器重新初始化完成");
                
                // The health check runs 1000 ms later and only for the BluetoothScanDefault
                // implementation.
                if (bluetoothF instanceof BluetoothScanDefault) {
                    BluetoothScanDefault scanDefault = 
                        (BluetoothScanDefault) bluetoothF;
                    
                    // 延迟1秒对扫描器执行检查任务
                    new Handler().postDelayed(new HealthCheckTask(scanDefault), 1000);
                }
            }
        } catch (Exception e) {
            EventCenter.log("扫描器重新初始化失败：" + e.getMessage());
        }
    }
    
    /**
     * 安排延迟扫描
     */
    private void scheduleDelayedScan() {
        EventCenter.log("安排延迟扫描，确保蓝牙完全就绪");
        
        // Restart timeline: a scan attempt at 1500 ms; if that succeeds, verification follows 2000
        // ms later (about 3500 ms in); if doScan throws, a retry is posted 3000 ms after the
        // failure.
        final int DELAY_MS = 1500; // 延迟1.5秒
        
        // 使用Handler延迟执行扫描
        new Handler().postDelayed(() -> {
            try {
                BluetoothContext context = SdkPresenter.getInstance().getContext();
                // Scans only if the context is still StopScanContext when the delay ends;
                // otherwise nothing starts and no verification is queued.
                if (context instanceof StopScanContext) {
                    EventCenter.log("蓝牙重启后首次尝试启动扫描");
                    SdkPresenter.getInstance().doScan();
                    
                    // 添加扫描验证机制，确保扫描真正启动
                    scheduleScanVerification();
                }
            } catch (Exception e) {
                EventCenter.log("首次扫描启动失败：" + e.getMessage());
                // 失败后安排重试机制
                scheduleRetryScan();
            }
        }, DELAY_MS);
    }
    
    /**
     * 安排扫描重试机制
     */
    private void scheduleRetryScan() {
        new Handler().postDelayed(RetryScanTask.instance, 3000);
    }
    
    private void scheduleScanVerification() {
        new Handler().postDelayed(ScanVerifyTask.instance, 2000);
    }
}
