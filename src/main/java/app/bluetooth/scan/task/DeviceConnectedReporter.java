/*
 * Runnable that reports a finished connection to the JS side through the adapter's execJsCallback.
 * It first sends a deviceStatus event reading "connected-" plus the connected device's XsId. It
 * then sends a deviceData event with the held device's toString wrapped as {devices:[...]}.
 */
package app.bluetooth.scan.task;

import com.ss.bluetooth.blecore.DCBluetoothDevice;
import com.ss.bluetooth.blecore.scans.BluetoothBaseAdapter;
import com.ss.bluetooth.blecore.scans.BluetoothScanDefault;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.DeviceStatus;

public final class DeviceConnectedReporter implements Runnable {
    public final BluetoothScanDefault adapter;
    public final DCBluetoothDevice device;

    public DeviceConnectedReporter(BluetoothScanDefault adapter, DCBluetoothDevice device) {
        this.adapter = adapter;
        this.device = device;
    }

    @Override
    public final void run() {
        BluetoothBaseAdapter adapter = this.adapter;
        DCBluetoothDevice device = this.device;
        // The check runs when the task runs, not when it is built, so a connectedDevice cleared in
        // between sends neither event.
        if (adapter.connectedDevice != null) {
            // 通知JS回调，连接状态改变
            adapter.execJsCallback(CBType.deviceStatus.name(), DeviceStatus.connected.name() + "-" + adapter.connectedDevice.getXsId());
            // 通知JS回调，连接设备信息
            adapter.execJsCallback(CBType.deviceData.name(), String.format("{devices:[%s]}", device.toString()));
        }
    }
}
