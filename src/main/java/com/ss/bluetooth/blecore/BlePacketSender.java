/*
 * Sends one long command over a GATT characteristic in slices of at most 20 bytes, writing each
 * slice only after the previous write is reported done. writeData resets the buffer and offset and
 * writes the first slice. The owner must pass each write completion to onCharacteristicWrite,
 * which writes the next slice or ends the command. Both entry points are synchronized because they
 * share data and offset.
 */
package com.ss.bluetooth.blecore;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.ss.bluetooth.sscore.EventCenter;

import java.util.Arrays;

/**
 * 长指令分包发送：每包 20 字节（默认 MTU），上一包写成功后再写下一包
 */
public class BlePacketSender {
    private static final int PACKET_SIZE = 20;
    private final BluetoothGatt gatt;
    private final BluetoothGattCharacteristic characteristic;
    private byte[] data;
    private int offset;

    public BlePacketSender(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        this.gatt = gatt;
        this.characteristic = characteristic;
    }

    /** 开始发送一条指令，返回首包是否写出 */
    public synchronized boolean writeData(byte[] data) {
        this.data = data;
        this.offset = 0;
        return writeNext();
    }

    /** 每次写特征值完成时调用 */
    public synchronized void onCharacteristicWrite(int status) {
        // A null buffer means no command is in flight, either finished or aborted, so any extra
        // completion is ignored.
        if (data == null) return;
        if (status != BluetoothGatt.GATT_SUCCESS) {
            EventCenter.log("分包发送失败 status=" + status);
            data = null;
            return;
        }
        if (offset >= data.length) {
            data = null;
            return;
        }
        writeNext();
    }

    private boolean writeNext() {
        // Example: a 45-byte command goes out as bytes 0–20, 20–40 and 40–45; offset then equals
        // the length, so the next completion clears data.
        int end = Math.min(offset + PACKET_SIZE, data.length);
        characteristic.setValue(Arrays.copyOfRange(data, offset, end));
        offset = end;
        if (!gatt.writeCharacteristic(characteristic)) {
            EventCenter.log("分包发送失败");
            data = null;
            return false;
        }
        return true;
    }
}
