/*
 * Runnable that sends one deviceFound event to the JS side through the scanner's execJsCallback,
 * carrying the held device.
 */
package app.bluetooth.scan.task;

import com.ss.bluetooth.blecore.DCBluetoothDevice;
import com.ss.bluetooth.blecore.scans.BluetoothBaseAdapter;
import com.ss.bluetooth.blecore.scans.BluetoothScanDefault;
import com.ss.bluetooth.ssenum.CBType;

import java.util.Objects;

//DeviceFoundReporter通过JS回调报告发现的设备。
public final class DeviceFoundReporter implements Runnable {
    public final BluetoothScanDefault adapter;
    public final DCBluetoothDevice device;

    //DeviceFoundReporter通过构造函数接收BluetoothScanDefault适配器和DCBluetoothDevice对象
    //并在创建实例时存储这些对象以供后续使用。
    public DeviceFoundReporter(BluetoothScanDefault adapter, DCBluetoothDevice device) {
        this.adapter = adapter;
        this.device = device;
    }

    //在run方法中执行JavaScript回调，将设备信息以JSON字符串格式报告。
    @Override
    public final void run() {
        BluetoothBaseAdapter adapter = this.adapter;
        DCBluetoothDevice device = this.device;
        // A null adapter throws NullPointerException here, before any callback is sent.
        Objects.requireNonNull(adapter);
        // The device text is inserted as is: a device printing {id:1} yields {devices:[{id:1}]},
        // so the payload's shape depends on device.toString().
        adapter.execJsCallback(CBType.deviceFound.name(), String.format("{devices:[%s]}", device.toString()));
    }
}
