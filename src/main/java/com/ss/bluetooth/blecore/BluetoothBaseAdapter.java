/*
 * Manages one BLE GATT connection for the SDK, with the inner callback driving each stage after
 * createBLEConnection opens the link. openBluetoothAdapter must run first, since connecting and
 * writing check isInit. On connect, the callback checks the pending BleOption and discovers
 * services. It then collects notify or indicate characteristics plus a write characteristic, and
 * enables notifications one at a time through descriptor-write callbacks. Only after that does it
 * report the device connected and create the packet sender. Outgoing bytes go out directly or
 * through BlePacketSender depending on length, while incoming notifications and hardware reads are
 * forwarded as EventCenter events.
 */
package com.ss.bluetooth.blecore;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ss.bluetooth.callback.Task;
import com.ss.bluetooth.sscore.EventCenter;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.blestate.BleConnectionContext;
import com.ss.bluetooth.sscore.blestate.BleOption;
import com.ss.bluetooth.sscore.blestate.BluetoothContext;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.DeviceStatus;
import com.ss.bluetooth.ssenum.SSdkCode;
import com.ss.bluetooth.utils.HexUtil;
import com.xshq.sdk.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.json.JSONArray;

public class BluetoothBaseAdapter {
    /**
     * Set only by openBluetoothAdapter; until then createBLEConnection only logs and
     * writeBLECharacteristicValue drops its bytes.
     */
    public boolean isInit = false;
    public boolean isSearchBTDevice = false;
    public final String _JS_FUNCTION = "{code:%d,message:'%s'}";
    public String STATUS_ACTION = "io.dcloud.bluetooth.sendsearch";
    /**
     * Set when a connection starts and copied into connectedDevice in onServicesDiscovered;
     * connectedDevice's XsId goes into the connected event.
     */
    public DeviceInfo connectingDevice;
    public DeviceInfo connectedDevice;
    private static final String TAG = "BluetoothBaseAdapter";
    /**
     * One callback instance serves every connection, so its fields outlive a connection;
     * notifyList is cleared in onServicesDiscovered, but the write characteristic and read counter
     * are not cleared there.
     */
    private BTBluetoothGattCallback gattCallback = new BTBluetoothGattCallback();
    /**
     * Replaced on each createBLEConnection and nulled by closeBLEConnection; readWareInfo reads
     * through this field, not through the callback's mGatt.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Created only after the last notification descriptor write; until then sendCommand drops
     * payloads longer than 20 bytes.
     */
    private BlePacketSender blePacketSender;

    public Map<String, DCBluetoothDevice> getScanList() {
        return null;
    }

    // 开始蓝牙搜索
    public void startBluetoothDevicesDiscovery(Context context) {
    }

    // 关闭蓝牙搜索
    public void stopBluetoothDevicesDiscovery(Context context) {
    }

    public void stopAllScanTasks(Context context) {
    }

    // 断开连接
    public void closeBLEConnection(DeviceInfo deviceInfo, Context context) {
        // With no GATT this does nothing. The disconnect event goes out before close, and the
        // field is cleared even if close or disconnect throws.
        if (mBluetoothGatt != null) {
            try {
                execJsCallback(CBType.deviceStatus.name(), DeviceStatus.disconnect.name());
                mBluetoothGatt.close();
                mBluetoothGatt.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mBluetoothGatt = null;
        }
    }

    public void broadcastConnection(Context context, DeviceInfo deviceInfo, boolean isAutoConnect) {
    }

    public void broadcastDisconnection() {
    }

    public void getBLEDeviceServices(Task task, JSONArray array) {
    }

    public void getBLEDeviceCharacteristics(Task task, JSONArray array) {
    }

    /**
     * Synchronized, so two callers cannot interleave replacing mBluetoothGatt. getRemoteDevice
     * throws on a malformed MAC, which lands in the catch and logs "not device". Connection
     * results arrive asynchronously on gattCallback.
     */
    public synchronized void createBLEConnection(Task task, DeviceInfo loopDevice) {
        Log.i("status", "createBLEConnection");
        if (isInit) {
            connectingDevice = loopDevice;
            String deviceId = loopDevice.getImpMac();
            BluetoothAdapter mbtBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            try {
                BluetoothDevice mDeviceByAddress = mbtBluetoothAdapter.getRemoteDevice(deviceId);
                // Any earlier link is closed before a new one is opened, so at most one GATT is
                // held here.
                if (mBluetoothGatt != null) {
                    mBluetoothGatt.close();
                    mBluetoothGatt.disconnect();
                    mBluetoothGatt = null;
                }
                // autoConnect false makes a direct connection attempt; TRANSPORT_LE forces LE on
                // dual-mode devices.
                mBluetoothGatt = mDeviceByAddress.connectGatt(task.getContext(), false, gattCallback, BluetoothDevice.TRANSPORT_LE);
                EventCenter.log("GATT:" + mBluetoothGatt.toString() + " 开始等待蓝牙设备开启....");
            } catch (Exception e) {
                EventCenter.log("not device");
            }
        } else {
            EventCenter.log("not init");
        }
    }

    private BluetoothGatt getBluetoothGatt(String impMac) {
        return null;
    }

    /**
     * Every event from this class goes through EventCenter.sendEvent with the same fixed arguments
     * 0, true, true.
     */
    public void execJsCallback(String type, String data) {
        EventCenter.sendEvent(type, data, 0, true, true);
    }

    /**
     * enable() only requests the radio to turn on; isInit becomes true without waiting for the
     * adapter to be ready.
     */
    public void openBluetoothAdapter() {
        BluetoothAdapter mbtBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mbtBluetoothAdapter.enable();
        isInit = true;
    }

    public void readHardware() {
        gattCallback.readWareInfo();
    }

    public void writeBLECharacteristicValue(byte[] bytes) {
        if (isInit && bytes != null) {
            gattCallback.sendCommand(bytes);
        }
    }

    /**
     * Non-static inner class, so it reads and writes the outer mBluetoothGatt, blePacketSender,
     * connectingDevice and connectedDevice.
     */
    public class BTBluetoothGattCallback extends BluetoothGattCallback {
        public NotifyConnectStatus connectStatus = null;
        private BluetoothGatt mGatt;
        private BluetoothGattCharacteristic mNOTIFYCharacteristic;
        private BluetoothGattCharacteristic mWriteCharacteristic;
        public final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
        public final UUID CHARACTERISTIC_WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
        public final UUID CHARACTERISTIC_NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
        public final UUID TAP_SERVICE_UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7");
        public final UUID TAP_CHARACTERISTIC_NOTIFY_WRITE_UUID = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb8");
        public final UUID SERVICE_UPDATE_UUID = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
        public final UUID CHARACTERISTIC_UPDATE_UUID = UUID.fromString("00002A28-0000-1000-8000-00805f9b34fb");
        /**
         * Queue of characteristics still waiting for notifications to be enabled; the head is the
         * one whose descriptor write is in flight.
         */
        public List<BluetoothGattCharacteristic> notifyList = new ArrayList<>();
        private BluetoothGattService hardwareService;
        /**
         * Bound to the main looper, so the read-timeout runnable runs on the main thread whatever
         * thread armed it.
         */
        private Handler handler;
        private Runnable timeoutRunnable;
        private final static long TIMEOUT_MS = 500;
        /**
         * Counts read timeouts; reset on a successful read, on any connection state change, and
         * after giving up.
         */
        private int readCount = 0;

        private void cancelTimeout() {
            if (timeoutRunnable != null) {
                handler.removeCallbacks(timeoutRunnable);
                timeoutRunnable = null;
            }
        }

        private BTBluetoothGattCallback() {
            handler = new Handler(Looper.getMainLooper());
        }

        /**
         * Looks only inside SERVICE_UUID and picks characteristics by UUID prefix. If that service
         * is absent, nothing is collected, so no descriptor writes follow.
         */
        private void serviceFound(BluetoothGatt gatt) {
            BluetoothGattService mGattService = gatt.getService(SERVICE_UUID);
            if (mGattService == null) {
                Log.i(TAG, "serviceFound: null");
                return;
            }
            Log.i(TAG, "serviceFound: " + mGattService);
            List<BluetoothGattCharacteristic> characteristicList = mGattService.getCharacteristics();
            for (BluetoothGattCharacteristic characteristic : characteristicList) {
                // UUID.toString yields lower-case hex, so these lower-case prefixes match; a
                // candidate is queued only if it has notify or indicate.
                if (characteristic.getUuid().toString().startsWith("0000fff3") || characteristic.getUuid().toString().startsWith("0000fff1") || characteristic.getUuid().toString().startsWith("0000ffb2")) {
                    if ((characteristic.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
                        EventCenter.log("mNOTIFYCharacteristic " + characteristic.getUuid().toString());
                        notifyList.add(characteristic);
                    }
                }
                if (characteristic.getUuid().toString().startsWith("0000fff2")) {
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0) {
                        mWriteCharacteristic = characteristic;
                        mWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    }
                    // When a characteristic has both write properties, this later check wins and
                    // leaves WRITE_TYPE_DEFAULT.
                    if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
                        mWriteCharacteristic = characteristic;
                        mWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    }
                }
            }
        }

        /**
         * setCharacteristicNotification only enables local delivery; writing the descriptor asks
         * the peripheral to send. If the descriptor is missing, no write is issued and
         * onDescriptorWrite does not fire for it. Exceptions are swallowed.
         */
        private void setCharacteristicNotification(BluetoothGatt gatt, BluetoothGattCharacteristic mNotifyCharacteristic) {
            try {
                gatt.setCharacteristicNotification(mNotifyCharacteristic, true);
                BluetoothGattDescriptor descriptor = mNotifyCharacteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                if (descriptor == null) return;
                // Notify takes precedence when a characteristic supports both notify and indicate.
                if ((mNotifyCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                } else if ((mNotifyCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                }
                // Android allows one outstanding GATT operation at a time, which is why the next
                // characteristic is enabled from onDescriptorWrite instead of in a loop.
                gatt.writeDescriptor(descriptor);
            } catch (Exception e) {
            }
        }


        @Override
        public void onCharacteristicChanged(@NonNull BluetoothGatt gatt, @NonNull BluetoothGattCharacteristic characteristic, @NonNull byte[] value) {
            // Passes straight to the superclass; the deviceData event is built in the two-argument
            // overload below.
            super.onCharacteristicChanged(gatt, characteristic, value);

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            EventCenter.log("onCharacteristicRead 读取");
            // Matches case-insensitively by upper-casing the UUID, and only a successful read of
            // this characteristic is handled.
            if (characteristic.getUuid().toString().toUpperCase().startsWith("00002A28") && status == BluetoothGatt.GATT_SUCCESS) {
                // Raw bytes go to a hex string, then to ASCII text, which is stored in
                // SdkPresenter and sent as the deviceHardware event.
                String hardwareString = HexUtil.hexToAscii(HexUtil.bytesToHexString(characteristic.getValue()));
                SdkPresenter.getInstance().setHardwareInfo(hardwareString);
                execJsCallback(CBType.deviceHardware.name(), hardwareString);
                // A successful read stops the pending retry timer; failed reads and reads of other
                // characteristics leave it running.
                readCount = 0;
                cancelTimeout();
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.i(TAG, "指令:" + HexUtil.bytesToHexString(characteristic.getValue()));
            // Each write result goes to BlePacketSender once it exists, including results of
            // direct short writes made by sendCommand.
            if (blePacketSender != null) {
                blePacketSender.onCharacteristicWrite(status);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            BluetoothContext context = SdkPresenter.getInstance().getContext();
            Log.i("status", "onConnectionStateChange status:" + status + "  newState:" + newState);

            // Any connect or disconnect resets the read counter, so a retry sequence does not
            // carry its count into a new connection.
            readCount = 0;
            // Every state other than STATE_CONNECTED goes to the teardown branch.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i("status", "onConnectionStateChange status == 0 && newState == 2");
                BleOption bleOption = new BleOption(gatt.getDevice().getAddress(), BleOption.Option.doConnect);
                EventCenter.log("GATT:" + gatt.toString() + "已连接上，当前连接有效");
                // Keeps the link only if the current option is a doConnect for this exact address,
                // as judged by BleOption equality. Otherwise the link is closed as one the app no
                // longer wants.
                if (Objects.equals(context.getBleOption(), bleOption)) {
                    // Service discovery leads to onServicesDiscovered, which starts the
                    // notification chain.
                    gatt.discoverServices();
                    if (context instanceof BleConnectionContext) {
                        ((BleConnectionContext) context).cancelTimer();
                    }
                    EventCenter.sendEvent(CBType.connect.name(), SSdkCode.SUCCESS.name());
                } else {
                    EventCenter.log("GATT:" + gatt.toString() + "执行回避断开");
                    gatt.close();
                    gatt.disconnect();
                }
            } else {
                // Any state other than connected ends up here, including disconnecting: the
                // context is notified first, then the GATT is closed and a disconnect event is
                // sent.
                context.getContext().doBeforeDisconnect();
                EventCenter.log("GATT:" + gatt.toString() + " 执行销毁");
                gatt.close();
                execJsCallback(CBType.deviceStatus.name(), DeviceStatus.disconnect.name());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            // Advances the queue on each completion without checking status. For example, with A,
            // B and C queued, A's write completes at size 3 and B is written. B's completes at
            // size 2 and C is written. C's completes at size 1, which reports connected.
            if (notifyList.size() > 1) {
                notifyList.remove(0);
                setCharacteristicNotification(gatt, notifyList.get(0));
            } else {
                execJsCallback(CBType.deviceStatus.name(), DeviceStatus.connected.name() + "-" + connectedDevice.getXsId());
                // The sender is bound to this gatt and to whichever write characteristic
                // serviceFound chose, which may be null.
                blePacketSender = new BlePacketSender(gatt, mWriteCharacteristic);
            }
            Log.i(TAG, "onDescriptorWrite: ");
            EventCenter.log("onDescriptorWrite" + descriptor.getUuid().toString());
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mGatt = gatt;
            // The device is treated as connected once services are found, before notifications are
            // enabled.
            connectedDevice = connectingDevice;
            // Removes leftovers from a previous connection, since the callback object is reused.
            notifyList.clear();
            serviceFound(mGatt);
            Log.i("status", "onServicesDiscovered");
            // With no notify candidates, no descriptor write happens, so no connected event is
            // sent and no packet sender is created.
            if (!notifyList.isEmpty()) {
                setCharacteristicNotification(gatt, notifyList.get(0));
            }
        }

        /**
         * Issues one read and arms a 500 ms timer. With no success: the first read at 0 ms,
         * readCount 1 at 500 ms triggers a second read, readCount 2 at 1000 ms a third, and
         * readCount 3 at 1500 ms sends an empty string.
         */
        public void readWareInfo() {
            if (mBluetoothGatt != null) {
                hardwareService = mBluetoothGatt.getService(SERVICE_UPDATE_UUID);
                if (hardwareService != null && hardwareService.getCharacteristic(CHARACTERISTIC_UPDATE_UUID) != null) {
                    EventCenter.log("正在读取....");
                    BluetoothGattCharacteristic updateCharacteristic = hardwareService.getCharacteristic(CHARACTERISTIC_UPDATE_UUID);
                    mBluetoothGatt.readCharacteristic(updateCharacteristic);
                    // Cancelling before arming keeps at most one timeout pending when readHardware
                    // is called again.
                    cancelTimeout();
                    // Retries the read up to three times before reporting an empty result
                    timeoutRunnable = new Runnable() {
                        public void run() {
                            readCount++;
                            if (readCount < 3) {
                                readHardware();
                            } else {
                                EventCenter.log("读取超时");
                                readCount = 0;
                                execJsCallback(CBType.deviceHardware.name(), "");
                                cancelTimeout();
                            }
                        }
                    };
                    handler.postDelayed(timeoutRunnable, TIMEOUT_MS);
                    return;
                }
            }
            // Reached when there is no GATT, no device-information service or no hardware revision
            // characteristic; callers still get an empty hardware string.
            EventCenter.log("当前设备不支持 读取固件 固件字符串为空");
            execJsCallback(CBType.deviceHardware.name(), "");
        }

        /**
         * Payloads of 20 bytes or fewer are written in one operation through mGatt; 21 or more go
         * to BlePacketSender, and are silently dropped if it is not yet created.
         */
        public void sendCommand(byte[] data) {
            if (data.length > 20) {
                if (blePacketSender != null) {
                    blePacketSender.writeData(data);
                }
            } else {
                if (mWriteCharacteristic != null) {
                    mWriteCharacteristic.setValue(data);
                    mGatt.writeCharacteristic(mWriteCharacteristic);
                } else {
                    EventCenter.log("error:mWriteCharacteristic  null");
                }
            }


        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Builds a JS-object-style string with the address and UUIDs upper-cased and the value
            // as a hex string.
            execJsCallback(CBType.deviceData.name(), String.format("{deviceId:'%s',serviceId:'%s',characteristicId:'%s',value:'%s'}", gatt.getDevice().getAddress().toUpperCase(), characteristic.getService().getUuid().toString().toUpperCase(), characteristic.getUuid().toString().toUpperCase(), HexUtil.bytesToHexString(characteristic.getValue())));
        }
    }
}
