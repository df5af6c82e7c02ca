/*
 * Tests BlePacketSender's chunked writes against a Robolectric BluetoothGatt. sender() builds a
 * GATT with one writable characteristic and a callback that records each written value and passes
 * the test's status back to the sender, which then decides whether to write the next packet. With
 * status left at 0, which is GATT_SUCCESS, 45 bytes go out as three packets. With GATT_FAILURE
 * only the first goes.
 */
package com.ss.bluetooth.blecore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGatt;

import static org.robolectric.Shadows.shadowOf;

/** A command longer than 20 bytes goes out in 20-byte packets, each after the previous write succeeded. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BlePacketSenderTest {
    private final List<byte[]> packets = new ArrayList<>();
    private BlePacketSender sender;
    /**
     * The status handed to the sender after each write; it starts at 0, GATT_SUCCESS.
     */
    private int status;

    private BlePacketSender sender() {
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C1:22:33:44:55:66"));
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(ch);
        // The callback uses the sender field, which the test assigns from this method's result
        // before any write starts.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int s) {
                // Records the characteristic's value at each write, one entry per packet.
                packets.add(c.getValue());
                sender.onCharacteristicWrite(status);
            }
        });
        return new BlePacketSender(gatt, ch);
    }

    @Test
    public void splitsIntoPacketsAndStopsOnFailedWrite() throws Exception {
        // Bytes 0 to 44 are all different, so joining the packets shows any loss or reordering.
        byte[] data = new byte[45];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        sender = sender();
        sender.writeData(data);
        // 45 bytes split as 20 + 20 + 5, so three packets.
        assertEquals(3, packets.size());
        assertEquals(20, packets.get(0).length);
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (byte[] p : packets) joined.write(p);
        // The packets joined in order must equal the input exactly.
        assertArrayEquals(data, joined.toByteArray());

        packets.clear();
        status = BluetoothGatt.GATT_FAILURE;
        sender.writeData(data);
        // The first write reports failure, so the sender sends no further packet and only one is
        // recorded.
        assertEquals(1, packets.size());
    }
}
