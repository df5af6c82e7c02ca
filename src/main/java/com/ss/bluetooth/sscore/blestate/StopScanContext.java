/*
 * Idle state of the Bluetooth state machine: it reports the status ready, and when a foundDevice
 * parse event arrives it calls the base update with the status scanning.
 */
package com.ss.bluetooth.sscore.blestate;

import com.ss.bluetooth.ssenum.DeviceStatus;
import com.ss.bluetooth.ssenum.ParseType;

/**
 * 停止扫描状态（空闲）：扫描与停止走基类；收到第一条设备广播时切换到 ScanContext
 */
public class StopScanContext extends BluetoothContext {

    public StopScanContext(BaseCoreContext context) {
        super(context);
    }

    @Override
    public DeviceStatus getDeviceStatus() {
        return DeviceStatus.ready;
    }

    @Override
    public void switchStateIfNeeded(ParseType type) {
        if (type == ParseType.foundDevice) {
            update(null, DeviceStatus.scanning);
        }
    }
}
