/*
 * Runnable that logs a health-check message to EventCenter and then calls performHealthCheck on
 * the scanner it was built with.
 */
package app.bluetooth.scanguard;

import com.ss.bluetooth.blecore.scans.BluetoothScanDefault;
import com.ss.bluetooth.sscore.EventCenter;

/**
 * 检查扫描器健康状态的任务
 */
public final class HealthCheckTask implements Runnable {
    public final BluetoothScanDefault scanner;

    public HealthCheckTask(BluetoothScanDefault scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void run() {
        EventCenter.log("执行扫描器健康检查");
        this.scanner.performHealthCheck();
    }
}
