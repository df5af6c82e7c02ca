/*
 * Stand-in for the scale's DFU bootloader, the target that Nordic's DFU library updates: Legacy
 * DFU (bootloader version 0.8, dual bank, applications only), whose service 00001530-1212-EFDE-
 * 1523-785FEABCD123 (control point 1531 write/notify, packet 1532 write without response, version
 * 1534 read) is in the scale's GATT table. It takes Start DFU with the image sizes, the init
 * packet (device type, revision, application version, soft devices, CRC16 of the image), the
 * image in packets (with packet receipt notifications when asked), checks sizes, the init packet
 * and the image CRC as the protocol asks, answers each step on the control point, and on Activate
 * and Reset or Reset drops the link and restarts as the scale. Like the radio, it takes one write
 * a connection interval on its own thread, where the phone's callbacks then run. firmware() builds
 * a package as Nordic's packaging tool does (application.bin and its init packet application.dat).
 */
package standin.scale;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Bootloader {
    private static final UUID SERVICE = dfu(0x1530), CONTROL = dfu(0x1531), PACKET = dfu(0x1532), VERSION = dfu(0x1534),
            CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Response codes: success, invalid state, not supported, data size exceeds limit, CRC error, operation failed. */
    private static final int SUCCESS = 1, INVALID_STATE = 2, NOT_SUPPORTED = 3, DATA_SIZE = 4, CRC_ERROR = 5, FAILED = 6;
    private static final int BANK = 0x1B000, SOFT_DEVICE = 0x0064, ANY_SOFT_DEVICE = 0xFFFE, REVISION = 1;
    private static final ScheduledExecutorService RADIO = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "scale radio");
        t.setDaemon(true);
        return t;
    });
    private final Scale scale;
    // the update in progress: the step reached, whether an application comes and its size, the packet receipts asked for and packets taken, the init packet, the image
    private int step, size, receipts, packets;
    private boolean application;
    private final ByteArrayOutputStream init = new ByteArrayOutputStream(), image = new ByteArrayOutputStream();

    Bootloader(Scale scale) {
        this.scale = scale;
    }

    /** The DFU service in the GATT table the phone discovers. */
    void serve(ShadowBluetoothGatt sg) {
        BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic control = new BluetoothGattCharacteristic(CONTROL, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE);
        control.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic version = new BluetoothGattCharacteristic(VERSION, BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ) {
            @Override public boolean setValue(byte[] value) { // a read gets version 0.8, whatever the phone had cached
                return super.setValue(new byte[]{8, 0});
            }
        };
        version.setValue((byte[]) null);
        s.addCharacteristic(control);
        s.addCharacteristic(new BluetoothGattCharacteristic(PACKET, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        s.addCharacteristic(version);
        sg.addDiscoverableService(s);
        sg.allowCharacteristicNotification(control);
    }

    /** A write by the phone (notification switch, characteristic): false if not to the DFU service; else taken a connection interval later, when the write completes. */
    boolean write(BluetoothGatt g, BluetoothGattDescriptor d, BluetoothGattCallback phone) {
        if (!d.getCharacteristic().getService().getUuid().equals(SERVICE)) return false;
        RADIO.schedule(() -> phone.onDescriptorWrite(g, d, BluetoothGatt.GATT_SUCCESS), 10, TimeUnit.MILLISECONDS);
        return true;
    }

    boolean write(BluetoothGatt g, BluetoothGattCharacteristic c, BluetoothGattCallback phone) {
        if (!c.getService().getUuid().equals(SERVICE)) return false;
        byte[] v = c.getValue().clone();
        RADIO.schedule(() -> {
            phone.onCharacteristicWrite(g, c, BluetoothGatt.GATT_SUCCESS);
            if (c.getUuid().equals(PACKET)) packet(g, phone, v);
            else control(g, phone, v);
        }, 10, TimeUnit.MILLISECONDS);
        return true;
    }

    private void control(BluetoothGatt g, BluetoothGattCallback phone, byte[] v) {
        int op = v[0];
        switch (op) {
            case 1: // Start DFU (a new update): the image sizes follow on the packet characteristic
                step = 1;
                size = receipts = 0;
                application = v.length > 1 && v[1] == 4;
                init.reset();
                image.reset();
                return;
            case 2: // Initialize DFU parameters: 0 starts the init packet, 1 completes it
                if (step != 1 || size == 0) answer(g, phone, op, INVALID_STATE);
                else if (v.length > 1 && v[1] == 1) answer(g, phone, op, initPacket() ? SUCCESS : FAILED);
                return;
            case 8: // packet receipt notification request
                receipts = (v[1] & 0xFF) | (v[2] & 0xFF) << 8;
                return;
            case 3: // receive the image
                if (step != 1 || size == 0 || init.size() == 0) answer(g, phone, op, INVALID_STATE);
                else step = 3;
                packets = 0;
                return;
            case 4: // validate
                if (step != 3 || image.size() != size) answer(g, phone, op, INVALID_STATE);
                else if (crc16(image.toByteArray()) != crc()) answer(g, phone, op, CRC_ERROR);
                else {
                    step = 4;
                    answer(g, phone, op, SUCCESS);
                }
                return;
            case 5: // activate the new image and reset
                if (step != 4) {
                    answer(g, phone, op, INVALID_STATE);
                    return;
                }
            case 6: // reset (the update ends, the old image stays): the link drops, the scale starts
                step = size = 0;
                shadowOf(g).notifyDisconnection(scale.mac);
                return;
            default:
                answer(g, phone, op, NOT_SUPPORTED);
        }
    }

    private void packet(BluetoothGatt g, BluetoothGattCallback phone, byte[] v) {
        if (step == 1 && size == 0 && init.size() == 0) { // the image sizes (soft device, bootloader, application): it takes applications
            ByteBuffer b = ByteBuffer.wrap(v).order(ByteOrder.LITTLE_ENDIAN);
            int softDevice = v.length == 12 ? b.getInt() : 0, bootloader = v.length == 12 ? b.getInt() : 0, app = v.length >= 4 ? b.getInt() : 0;
            boolean fits = app > 0 && app % 4 == 0 && app <= BANK;
            size = application && softDevice == 0 && bootloader == 0 && fits ? app : 0;
            answer(g, phone, 1, !application || softDevice != 0 || bootloader != 0 ? NOT_SUPPORTED : fits ? SUCCESS : DATA_SIZE);
        } else if (step == 1 && size > 0) {
            init.write(v, 0, v.length);
        } else if (step == 3) {
            image.write(v, 0, v.length);
            if (image.size() > size) answer(g, phone, 3, DATA_SIZE);
            else if (image.size() == size) answer(g, phone, 3, SUCCESS);
            else if (receipts > 0 && ++packets % receipts == 0) notify(g, phone, ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x11).putInt(image.size()).array());
        }
    }

    /** Extended init packet: device type, device revision, application version, soft device count and list, CRC16 of the image. */
    private boolean initPacket() {
        ByteBuffer b = ByteBuffer.wrap(init.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        if (b.remaining() < 14) return false;
        int type = b.getShort() & 0xFFFF, revision = b.getShort() & 0xFFFF;
        b.getInt();
        int n = b.getShort() & 0xFFFF;
        if (b.remaining() != 2 * n + 2 || (type != 0xFFFF && type != Integer.parseInt(scale.modelId, 16)) || (revision != 0xFFFF && revision != REVISION)) return false;
        boolean runs = false;
        for (int i = 0; i < n; i++) {
            int sd = b.getShort() & 0xFFFF;
            runs |= sd == ANY_SOFT_DEVICE || sd == SOFT_DEVICE;
        }
        return runs;
    }

    private int crc() {
        byte[] p = init.toByteArray();
        return (p[p.length - 2] & 0xFF) | (p[p.length - 1] & 0xFF) << 8;
    }

    private void answer(BluetoothGatt g, BluetoothGattCallback phone, int op, int status) {
        notify(g, phone, new byte[]{0x10, (byte) op, (byte) status});
    }

    private void notify(BluetoothGatt g, BluetoothGattCallback phone, byte[] v) {
        BluetoothGattCharacteristic control = g.getService(SERVICE).getCharacteristic(CONTROL);
        if (!Arrays.equals(control.getDescriptor(CCC).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) return;
        control.setValue(v);
        phone.onCharacteristicChanged(g, control, v);
    }

    /** CRC-16/CCITT as the bootloader checks the image. */
    static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte x : data) {
            crc ^= (x & 0xFF) << 8;
            for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xFFFF;
    }

    /**
     * A script line {"device":"firmware","kind":K,"zip":path[,"bad":true]}: the maker's firmware
     * package for scale K (a 1 KB application for its model; a bad one's image doesn't match its init packet).
     */
    static String firmware(Scale s, JSONObject line) throws JSONException {
        return s.kind + " firmware package saved at " + firmware(s, new File(line.getString("zip")), !line.optBoolean("bad"));
    }

    public static File firmware(Scale s, File zip, boolean good) {
        byte[] app = new byte[1024];
        new Random(s.xsId.hashCode()).nextBytes(app);
        byte[] init = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN).putShort((short) Integer.parseInt(s.modelId, 16)).putShort((short) 0xFFFF)
                .putInt(0xFFFFFFFF).putShort((short) 1).putShort((short) ANY_SOFT_DEVICE).putShort((short) crc16(app)).array();
        if (!good) app[app.length / 2] ^= 1;
        zip.getParentFile().mkdirs();
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip))) {
            z.putNextEntry(new ZipEntry("application.bin"));
            z.write(app);
            z.putNextEntry(new ZipEntry("application.dat"));
            z.write(init);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return zip;
    }

    private static UUID dfu(int short16) {
        return UUID.fromString(String.format("0000%04x-1212-efde-1523-785feabcd123", short16));
    }
}
