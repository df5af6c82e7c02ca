/*
 * Builds a registry of nearby and paired Bluetooth devices keyed by MAC address, turning each
 * `BluetoothDevice`, framework `ScanResult` or `LegacyScanResult` into a `Peripheral`.
 * `handleScanResult` and `loadBondedDevices` feed the same `peripherals` map: a new address is
 * inserted and a known one is merged through `PeripheralMerger`. Connection states come from the
 * shared `BluetoothProfileManager`, so they stay 0 until its proxies have connected. `getBleInfo`
 * and `getStatistics` read the accumulated maps, and `clear` resets them together with the
 * once-only bonded-device load.
 */
package cn.jiguang.commons.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.ParcelUuid;
import android.text.TextUtils;

import app.util.StringUtils;
import cn.jiguang.commons.bean.BleInfo;
import cn.jiguang.commons.bean.EddystoneData;
import cn.jiguang.commons.bean.Peripheral;
import cn.jiguang.commons.log.Logger2;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class BluetoothDeviceManager {
    private static final String TAG = "BluetoothDeviceManager";

    /**
     * 存储设备的地址到Peripheral对象的映射
     */
    private final ConcurrentHashMap<String, Peripheral> peripherals = new ConcurrentHashMap<>();
    /**
     * 存储设备地址到发现次数的映射
     */
    private final ConcurrentHashMap<String, Integer> discoveryCounts = new ConcurrentHashMap<>();
    /**
     * Set by the first `loadBondedDevices` call and reset only by `clear()`, so the paired list is
     * read at most once per session.
     */
    private final AtomicBoolean bondedLoaded = new AtomicBoolean(false);

    /**
     * Supplies A2DP and headset connection states; until its proxies connect, both states read as
     * 0 and no profile service types are added.
     */
    private final BluetoothProfileManager profileManager;

    public BluetoothDeviceManager(BluetoothProfileManager profileManager) {
        this.profileManager = profileManager;
    }

    /**
     * 构建基础的 Peripheral 对象
     */
    private Peripheral createPeripheral(BluetoothDevice device) {
        // Fills a `Peripheral` from the device alone, with name, bond state, class, UUIDs and
        // profile flags, and returns null on any exception so callers can skip the device.
        if (device == null) return null;
        try {
            Peripheral peripheral = new Peripheral();
            peripheral.setAddress(device.getAddress());
            peripheral.setName(device.getName() != null ? device.getName() : "");
            peripheral.setBondState(device.getBondState());

            // Device class and `DeviceClassifier` run only when the framework reports a class;
            // otherwise the device type stays at its default unless a profile check below sets it.
            BluetoothClass bluetoothClass = device.getBluetoothClass();
            if (bluetoothClass != null) {
                peripheral.setDeviceClass(bluetoothClass.getDeviceClass());
                DeviceClassifier.classify(peripheral, device, bluetoothClass);
            }

            // 添加设备的服务 UUID 信息
            ParcelUuid[] uuids = device.getUuids();
            if (uuids != null) {
                for (ParcelUuid uuid : uuids) {
                    if (uuid == null) {
                        continue;
                    }
                    peripheral.addUuid(uuid.toString());
                }
            }

            // 创建 EddystoneData 来存储服务能力信息
            EddystoneData data = new EddystoneData();

            // 检查并添加 Profile 连接状态
            int a2dpState = profileManager.getA2dpState(device);
            // Device type is set only if still 0. A2DP is checked before headset, so when both are
            // connected an unclassified device ends with type 8, not 1.
            if (a2dpState == BluetoothA2dp.STATE_CONNECTED) {
                data.setProfileConnected(1);
                if (peripheral.getDeviceType() == 0) {
                    peripheral.setDeviceType(8);
                }
            }

            int headsetState = profileManager.getHeadsetState(device);
            if (headsetState == BluetoothHeadset.STATE_CONNECTED) {
                data.setProfileConnected(1);
                if (peripheral.getDeviceType() == 0) {
                    peripheral.setDeviceType(1);
                }
            }

            // 添加 Alias 信息
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // On Android 11+ this records whether an alias exists. The scan-result path
                // overwrites the same flags field with the advertise flags.
                data.setFlags(device.getAlias() != null ? 1 : 0);
            }

            // 添加服务类型
            ArrayList<Integer> serviceTypes = new ArrayList<>();
            // Class services map to codes 1–9 in this fixed order, then the connected profiles
            // append 11 and 12. For example, an audio-rendering headset with A2DP connected gives
            // [1, 8, 11].
            if (bluetoothClass != null) {
                if (bluetoothClass.hasService(BluetoothClass.Service.AUDIO)) serviceTypes.add(1);
                if (bluetoothClass.hasService(BluetoothClass.Service.TELEPHONY)) serviceTypes.add(2);
                if (bluetoothClass.hasService(BluetoothClass.Service.NETWORKING)) serviceTypes.add(3);
                if (bluetoothClass.hasService(BluetoothClass.Service.OBJECT_TRANSFER)) serviceTypes.add(4);
                if (bluetoothClass.hasService(BluetoothClass.Service.CAPTURE)) serviceTypes.add(5);
                if (bluetoothClass.hasService(BluetoothClass.Service.POSITIONING)) serviceTypes.add(6);
                if (bluetoothClass.hasService(BluetoothClass.Service.LIMITED_DISCOVERABILITY)) serviceTypes.add(7);
                if (bluetoothClass.hasService(BluetoothClass.Service.RENDER)) serviceTypes.add(8);
                if (bluetoothClass.hasService(BluetoothClass.Service.INFORMATION)) serviceTypes.add(9);
            }

            // 添加 Profile 连接状态
            if (a2dpState == BluetoothA2dp.STATE_CONNECTED) serviceTypes.add(11); // A2DP
            if (headsetState == BluetoothHeadset.STATE_CONNECTED) serviceTypes.add(12); // HSP/HFP

            data.setServiceTypes(serviceTypes);

            // 设置服务数据
            peripheral.setEddystoneData(data);

            return peripheral;
        } catch (Exception e) {
            // Any framework exception, such as a missing permission, is logged and turned into
            // null rather than thrown.
            StringUtils.logError(e, StringUtils.newBuilder("create peripheral failed: "), TAG);
            return null;
        }
    }

    /**
     * 从ScanResult创建Peripheral对象
     */
    private Peripheral createPeripheralFromScanResult(ScanResult result) {
        // Starts from the device-level `Peripheral`, then adds the RSSI and advertisement data
        // when a scan record is present.
        if (result == null || result.getDevice() == null) return null;
        try {
            Peripheral peripheral = createPeripheral(result.getDevice());
            if (peripheral == null) return peripheral;

            peripheral.setRssi(result.getRssi());

            // Without a scan record, the result keeps only the device-level data and the RSSI.
            if (result.getScanRecord() != null) {
                // 获取或创建 EddystoneData
                EddystoneData data = peripheral.getEddystoneData();
                if (data == null) {
                    data = new EddystoneData();
                    peripheral.setEddystoneData(data);
                }

                // 添加广播标志
                data.setFlags(result.getScanRecord().getAdvertiseFlags());

                // 添加设备名称
                data.setDeviceName(result.getScanRecord().getDeviceName() != null ? result.getScanRecord().getDeviceName() : "");

                // 添加 TX 功率级别
                data.setTxPowerLevel(result.getScanRecord().getTxPowerLevel());

                // 添加 PHY 信息 (API 26+)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // PHY values and `getTxPower` exist only from API 26, so older devices keep
                    // the `EddystoneData` defaults for these fields.
                    data.setPrimaryPhy(result.getPrimaryPhy());
                    data.setSecondaryPhy(result.getSecondaryPhy());

                    // 添加 TX 功率
                    if (result.getTxPower() != 127) {  // 127 表示功率未知
                        data.setTxPower(result.getTxPower());
                    }
                }
                // Runs after the basic fields are filled, so any values it sets on the peripheral
                // take precedence over them.
                ScanRecordParser.parse(result, peripheral);
            }
            return peripheral;
        } catch (Exception e) {
            StringUtils.logError(e, StringUtils.newBuilder("create peripheral from scan result failed: "), TAG);
            return null;
        }
    }

    /**
     * Used for pre-Lollipop scan callbacks, where the advertisement is a raw byte array; only the
     * local name is taken from it.
     */
    private Peripheral createPeripheralFromLegacyResult(LegacyScanResult legacyResult) {
        if (legacyResult == null || legacyResult.device == null) {
            return null;
        }
        try {
            Peripheral peripheral = createPeripheral(legacyResult.device);
            if (peripheral == null) {
                return null;
            }
            peripheral.setRssi(legacyResult.rssi);
            // 从 scanRecord 中提取设备名称 (AD Type 0x09 或 0x08)
            if (legacyResult.scanRecord != null && legacyResult.scanRecord.length > 2) {
                int i = 0;
                // Walks the AD structures, each laid out as [length, type, data…]. The length byte
                // counts the type byte plus the data, so the next structure starts `fieldLength +
                // 1` bytes later. A zero length marks padding and ends the walk.
                while (i < legacyResult.scanRecord.length - 2) {
                    int fieldLength = legacyResult.scanRecord[i] & 0xFF;
                    if (fieldLength == 0) {
                        break;
                    }
                    int fieldType = legacyResult.scanRecord[i + 1] & 0xFF;

                    // 0x09 是 完整设备名称，0x08 是 缩短设备名称
                    if ((fieldType == 0x09 || fieldType == 0x08) && fieldLength > 1 && (i + fieldLength + 1) <= legacyResult.scanRecord.length) {
                        byte[] nameBytes = new byte[fieldLength - 1];
                        System.arraycopy(legacyResult.scanRecord, i + 2, nameBytes, 0, nameBytes.length);
                        String name = new String(nameBytes);
                        // An empty name does not stop the search. The loop moves on to a later
                        // name field, and otherwise keeps the device name from `createPeripheral`.
                        if (!TextUtils.isEmpty(name)) {
                            peripheral.setName(name);
                            break;
                        }
                    }
                    i += fieldLength + 1;
                }
            }
            return peripheral;
        } catch (Exception e) {
            StringUtils.logError(e, StringUtils.newBuilder("create peripheral from legacy result failed: "), TAG);
            return null;
        }
    }

    /**
     * 获取蓝牙适配器信息
     */
    public BleInfo getBleInfo(BluetoothAdapter adapter) {
        // Adapter fields are filled only when an adapter is given, but every collected peripheral
        // is added in either case.
        BleInfo bleInfo = new BleInfo();
        if (adapter != null) {
            bleInfo.setName(adapter.getName() != null ? adapter.getName() : "");
            bleInfo.setAddress(adapter.getAddress() != null ? adapter.getAddress() : "");
            bleInfo.setScanMode(adapter.getScanMode());
            bleInfo.setState(adapter.getState());
        }
        for (Peripheral peripheral : peripherals.values()) {
            bleInfo.addPeripheral(peripheral);
        }
        return bleInfo;
    }

    /**
     * 获取设备发现统计信息
     */
    public String getStatistics() {
        StringBuilder sb = StringUtils.newBuilder("\nDevice Statistics:\n");

        // 设备总数
        sb.append(String.format("Total unique devices: %d\n", peripherals.size()));

        // 设备类型统计
        ConcurrentHashMap<Integer, Integer> deviceTypes = new ConcurrentHashMap<>();
        // 遍历所有设备，统计各类型设备的数量
        for (Peripheral peripheral : peripherals.values()) {
            // Counts devices per type in a local map. For example, types 1, 1 and 8 print "Type 1:
            // 2 devices" and "Type 8: 1 devices".
            int type = peripheral.getDeviceType();
            Integer typeCount = deviceTypes.get(type);
            deviceTypes.put(type, typeCount == null ? 1 : typeCount + 1);
        }
        sb.append("\nDevice types:\n");
        for (Map.Entry<Integer, Integer> entry : deviceTypes.entrySet()) {
            sb.append(String.format("  Type %d: %d devices\n", entry.getKey(), entry.getValue()));
        }

        // 发现次数统计
        sb.append("\nDiscovery counts:\n");
        for (Map.Entry<String, Integer> entry : discoveryCounts.entrySet()) {
            sb.append(String.format("  %s: found %d times\n", entry.getKey(), entry.getValue()));
        }

        // 计算平均发现次数
        double avgDiscoveries = 0.0;
        // Skipping the empty map avoids dividing by zero. Counts of 3 and 1 give a total of 4 over
        // 2 addresses, printed as 2.00.
        if (!discoveryCounts.isEmpty()) {
            int total = 0;
            for (Integer count : discoveryCounts.values()) {
                total += count;
            }
            avgDiscoveries = (double) total / discoveryCounts.size();
        }
        sb.append(String.format("\nAverage discoveries per device: %.2f\n", avgDiscoveries));

        return sb.toString();
    }

    /**
     * 处理扫描结果
     */
    public void handleScanResult(Object result) {
        // Accepts only the two known result types; anything else is logged and dropped.
        if (result == null) return;

        try {
            Peripheral peripheral;

            if (result instanceof ScanResult) {
                peripheral = createPeripheralFromScanResult((ScanResult) result);
            } else if (result instanceof LegacyScanResult) {
                peripheral = createPeripheralFromLegacyResult((LegacyScanResult) result);
            } else {
                Logger2.error(TAG, "unknown result type: " + result.getClass().getName());
                return;
            }

            // A result without an address cannot be keyed, so it is neither counted nor stored.
            if (peripheral == null || peripheral.getAddress() == null) return;

            String deviceAddress = peripheral.getAddress();

            // 更新发现计数
            Integer previousCount = discoveryCounts.get(deviceAddress);
            // Counts every accepted result per address. Bonded devices loaded without a scan never
            // appear here.
            int count = previousCount == null ? 1 : previousCount + 1;
            discoveryCounts.put(deviceAddress, count);

            // 如果Peripheral已存在，更新它；如果不存在，添加新的
            Peripheral existingPeripheral = peripherals.get(deviceAddress);
            // A known address keeps its original object and absorbs the new data through
            // `PeripheralMerger`, so earlier references stay valid.
            if (existingPeripheral != null) {
                // 合并Peripheral信息
                PeripheralMerger.merge(existingPeripheral, peripheral);
                Logger2.debug(TAG, String.format("merged device info: %s, type=%d, discoveries=%d",
                        deviceAddress, existingPeripheral.getDeviceType(), count));
            } else {
                // 添加新的 Peripheral
                peripherals.put(deviceAddress, peripheral);
                Logger2.debug(TAG, String.format("added new device: %s, type=%d",
                        deviceAddress, peripheral.getDeviceType()));
            }

        } catch (Exception e) {
            StringUtils.logError(e, StringUtils.newBuilder("process result failed: "), TAG);
        }
    }

    /**
     * Resetting `bondedLoaded` lets the next `loadBondedDevices` call read the paired list again.
     */
    public void clear() {
        peripherals.clear();
        discoveryCounts.clear();
        bondedLoaded.set(false);
    }

    /**
     * 处理已配对设备列表
     */
    public void loadBondedDevices(BluetoothAdapter adapter) {
        // The flag is claimed before the adapter is checked. A call with a null adapter therefore
        // still uses up the single load until `clear()` runs.
        if (!bondedLoaded.compareAndSet(false, true)) return;
        if (adapter == null) return;
        Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
        if (bondedDevices == null) return;
        Logger2.debug(TAG, StringUtils.newBuilder("processing ").append(bondedDevices.size()).append(" bonded devices").toString());
        for (BluetoothDevice device : bondedDevices) {
            try {
                if (device == null) continue;
                Peripheral peripheral = createPeripheral(device);
                if (peripheral != null) {
                    // 添加或更新 Peripheral
                    Peripheral existingPeripheral = peripherals.putIfAbsent(device.getAddress(), peripheral);
                    if (existingPeripheral != null) {
                        PeripheralMerger.merge(existingPeripheral, peripheral);
                    }
                    Logger2.debug(TAG, "added bonded device: " + device.getName() + ", type: " + peripheral.getDeviceType());
                }

            } catch (Exception e) {
                StringUtils.logError(e, StringUtils.newBuilder("process bonded device failed: "), TAG);
            }
        }
    }
}
