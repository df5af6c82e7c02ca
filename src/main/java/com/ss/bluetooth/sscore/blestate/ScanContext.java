/*
 * Scanning state that detects scans which find nothing. A java.util.Timer ticks every second, and
 * if no device packet has arrived (switchStateIfNeeded clears fakeScan) by the time countDown
 * reaches zero, the scan is stopped and restarted, at most three times, with check periods of 10,
 * 15 and 30 seconds. A separate 60-second guard restarts through ScanStartTask on the main looper.
 * Timer ticks and switchStateIfNeeded lock the same object because the timer runs on its own
 * thread. Stopping is delayed 2 seconds through a main-looper Handler, and onDestroy cancels both
 * the timer and any pending stop.
 */
package com.ss.bluetooth.sscore.blestate;

import android.os.Handler;
import android.os.Looper;

import app.bluetooth.scanguard.state.ScanStartTask;
import app.bluetooth.scanguard.state.StopScanTask;

import com.ss.bluetooth.sscore.EventCenter;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.ssenum.DeviceStatus;
import com.ss.bluetooth.ssenum.ParseType;
import com.ss.bluetooth.ssenum.SSdkCode;
import com.xshq.sdk.model.DeviceInfo;

import java.util.Timer;
import java.util.TimerTask;

public class ScanContext extends BluetoothContext {

    /**
     * Replaced on each handler call; the old timer is cancelled first so only one tick loop runs.
     */
    public Timer timer;
    /**
     * Seconds left before the next no-result check; one tick subtracts 1.
     */
    private int countDown = 10;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted with a 2 s delay by doStopScan; doStartScan, doConnect and onDestroy remove it so a
     * pending stop cannot cut short a new scan or a connection.
     */
    private Runnable stopScan = new StopScanTask(this);
    /**
     * True means no packet has been seen since the last check; switchStateIfNeeded sets it false,
     * and each check at zero sets it back to true.
     */
    private boolean fakeScan = true;
    private static final int DEFAULT_COUNT = 10;
    
    // 重启计数器，最多重启3次
    private int restartCount = 0;

    // 假扫描检测间隔（秒），按重启次数递增
    private static final int[] FAKE_SCAN_CHECK_INTERVALS = {10, 15, 30}; // 10秒, 15秒, 30秒
    /**
     * One cap shared by both restart paths, the no-result check and the 60 s timeout, since each
     * of them increments restartCount.
     */
    private static final int MAX_RESTART_COUNT = 3;
    
    // 快速重启间隔：蓝牙重启时使用
    private static final int BLUETOOTH_RESTART_FAST_CHECK = 5; // 蓝牙重启后5秒检测
    
    // 扫描超时检测相关
    private long scanStartTime = System.currentTimeMillis(); // 扫描开始时间
    private static final long SCAN_TIMEOUT_MS = 60000; // 60秒超时阈值
    private boolean isTimeoutHandled = false; // 超时处理标志，避免重复处理
    
    /**
     * Set by markBluetoothRestart; while it is set every check interval is 5 s, and the first
     * device packet clears it.
     */
    private boolean isBluetoothRestart = false; // 蓝牙重启标志

    public ScanContext(BaseCoreContext context) {
        super(context);
    }

    @Override
    public DeviceStatus getDeviceStatus() {
        return DeviceStatus.scanning;
    }

  /**
   * Drops any pending delayed stop so it cannot fire after the connection state has taken over.
   */
  @Override
  public void doConnect(DeviceInfo deviceInfo) {
    if (stopScan != null) {
      mHandler.removeCallbacks(stopScan);
    }
    super.doConnect(deviceInfo);
  }

  /**
   * Restarts the watchdog from scratch: fakeScan, restartCount and the timeout clock are reset,
   * then handler starts a new tick loop. Example: a normal start has restartCount 0, so countDown
   * becomes intervals[0] = 10; after a Bluetooth restart it becomes 5. Returns the code from
   * check_env.
   */
  @Override
  public int doStartScan() {
        mHandler.removeCallbacks(stopScan);
        EventCenter.log("doStartScan");
        // 假扫描判断
        SdkPresenter.getInstance().addFoundFromCalls();
        SSdkCode ssdkCode = SdkPresenter.getInstance().check_env();
        fakeScan = true;
        // 重置重启计数器
        restartCount = 0;
        // 记录扫描开始时间
        scanStartTime = System.currentTimeMillis();
        isTimeoutHandled = false;
        
        // 如果是蓝牙重启，使用快速检测；否则使用分级检测
        if (isBluetoothRestart) {
            countDown = BLUETOOTH_RESTART_FAST_CHECK;
        } else {
            countDown = getNextCheckInterval();
        }
        EventCenter.log( "设置检测周期：" + countDown + "秒");
        handler();
        return ssdkCode.getCode();
    }

    @Override
    public void doStopScan() {
      SdkPresenter.getInstance().removeFoundFromCalls();
      mHandler.postDelayed(stopScan, 2000);
      if (timer != null) {
        timer.cancel();
        timer = null;
      }

      EventCenter.log("当前状态为：ScanState,扫描4秒后停止");
    }

    /**
     * The task runs at once (delay 0) and then every 1000 ms.
     */
    @Override
    public void handler() {
        if (timer != null) {
          timer.cancel();
          timer = null;
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
              synchronized (ScanContext.this) {
                // 计算扫描已运行的时间
                long currentTime = System.currentTimeMillis();
                long scanDuration = currentTime - scanStartTime;
                
                // 检测扫描超时：超过60秒没有收到数据且没有处理过超时
                if (scanDuration > SCAN_TIMEOUT_MS && !isTimeoutHandled) {
                    // scanStartTime is reset on each packet and each restart, so this fires only
                    // after 60 s with neither.
                    EventCenter.log("扫描超时 (" + (scanDuration / 1000) + "秒)，尝试强制重启");
                    isTimeoutHandled = true;
                    
                    // 检查重启次数
                    if (restartCount < MAX_RESTART_COUNT) {
                        // The restart is posted to the main looper 1 s later. Once restartCount
                        // reaches 3, isTimeoutHandled stays true, so this timeout branch is
                        // skipped on every later tick.
                        EventCenter.log("扫描超时，执行第" + (restartCount + 1) + "次重启");
                        SdkPresenter.getInstance().doStopScan();
                        mHandler.postDelayed(ScanStartTask.instance, 1000);
                        restartCount++;
                        // 重置扫描开始时间，为新一轮扫描计时
                        scanStartTime = System.currentTimeMillis();
                        isTimeoutHandled = false;
                    } else {
                        EventCenter.log("扫描超时且重启次数已达上限，停止自动重启");
                    }
                }
                
                // At zero with no packet, the scan is restarted in place. restartCount is
                // incremented before the next interval is picked, so after restarts 1, 2 and 3 the
                // next interval is 15, 30 and 30 seconds.
                if (countDown <= 0) {
                    if (fakeScan && restartCount < MAX_RESTART_COUNT) { //未搜索结果 尝试重启扫描
                        String logMsg = isBluetoothRestart ? "蓝牙重启后" : "假扫描";
                        EventCenter.log(logMsg + "，尝试重启扫描 (第" + (restartCount + 1) + "次)");

                        SdkPresenter.getInstance().doStopScan();
                        SdkPresenter.getInstance().doScan();
                        restartCount++;
                        // 重置扫描开始时间
                        scanStartTime = System.currentTimeMillis();
                        // 设置下一次检测间隔
                        countDown = getNextCheckInterval();
                        EventCenter.log( "设置下一次检测周期：" + countDown + "秒");
                    } else if (restartCount >= MAX_RESTART_COUNT) {
                        // 如果重启次数已达上限，停止重启
                        EventCenter.log( "扫描重启次数已达上限，停止自动重启");
                        countDown = getNextCheckInterval(); // 重置倒计时
                    }
                    // If a packet did arrive and the cap is not reached, countDown stays at 0, so
                    // the check runs again on the next tick one second later.
                    fakeScan = true;
                } else {
                    countDown--;
                }
              }
            }
        };
        timer.schedule(task, 0, 1000);
    }

    /**
     * 获取下一次检测间隔
     */
    private int getNextCheckInterval() {
        // 如果是蓝牙重启，使用快速检测间隔
        if (isBluetoothRestart) {
            return BLUETOOTH_RESTART_FAST_CHECK;
        }
        
        // 否则根据重启次数选择间隔，避免数组越界
        int index = Math.min(restartCount, FAKE_SCAN_CHECK_INTERVALS.length - 1);
        // A restartCount past the array end is clamped to the last entry, e.g. 3 gives index 2 and
        // 30 s.
        return FAKE_SCAN_CHECK_INTERVALS[index];
    }
    
    /**
     * 标记蓝牙重启状态
     */
    public void markBluetoothRestart() {
        // Also shortens the current countdown so the next check comes within 5 s.
        isBluetoothRestart = true;
        countDown = BLUETOOTH_RESTART_FAST_CHECK;
        EventCenter.log("检测到蓝牙重启，启用5秒快速检测");
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer=null;
        }
        if (null != mHandler) {
            mHandler.removeCallbacks(stopScan);
        }
        EventCenter.log("stopScan callback 已经移除");
    }

    @Override
    public synchronized void switchStateIfNeeded(ParseType parseType) {
        this.countDown = DEFAULT_COUNT;
        this.fakeScan = false;
        this.restartCount = 0; // 重置重启计数器
        // 重置扫描开始时间
        this.scanStartTime = System.currentTimeMillis();
        // 重置蓝牙重启标志
        if (isBluetoothRestart) {
            isBluetoothRestart = false;
            EventCenter.log("收到设备广播包，扫描恢复正常，清除蓝牙重启标志");
        }
        EventCenter.log("收到设备广播包，重置扫描计时器");
    }
}
