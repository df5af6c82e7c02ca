/*
 * Stand-in for a BLE scale device, one per kind the SDK parses: body-fat scale over GATT (4
 * electrodes), body-fat broadcast scale, 8-electrode scale, baby and kitchen scales (GATT or
 * broadcast), height meter, tape measure. It speaks com.xshq.sdk.Protocol's layout from the
 * scale's side through Robolectric's Bluetooth shadows: while in range it advertises its identity
 * (a broadcast scale also its reading) to the LE scanner's callbacks and to the legacy startLeScan
 * callbacks every 500 ms; a GATT scale
 * accepts connections (service fff0: fff1 notify, fff2 write; 180A/2A28 hardware string),
 * answers the frames written to fff2 from its own memory (users, history, functions, volume,
 * Wi-Fi, units, the random-code check) and notifies readings built from the values it is given;
 * readings taken with no app linked are kept as history. It runs on the main looper. Its GATT
 * table also holds its bootloader's DFU service (Bootloader), which firmware updates go to.
 */
package standin.scale;

import static android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED;
import static android.bluetooth.BluetoothAdapter.EXTRA_PREVIOUS_STATE;
import static android.bluetooth.BluetoothAdapter.EXTRA_STATE;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ss.bluetooth.ssenum.cmd.ReceiveCmd;
import com.ss.bluetooth.ssenum.cmd.SendCmd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Each Kind gets one cached instance from get(), and the cache is rebuilt when Robolectric's
 * application changes. in() starts advertise(), which reposts itself on the main-looper Handler
 * every 500 ms and pauses while a link is up. connectGatt is intercepted by connecting(): it
 * builds the services, wraps the phone's callback, and parks the link as offered until accept()
 * takes it 300 ms later. Bytes written to fff2 are gathered in inbox by heard(), decoded into
 * SendCmd names and handled by answer(). send() frames each reply and notifies it only while the
 * link is up and notifications are on. Readings from measure() are posted 300 ms apart, and those
 * taken with no link are kept in records until a history sync removes them.
 */
public final class Scale {
    /** product type, connection type (0 GATT, 1 broadcast), firmware version, algorithm, electric type, unit, decimals shown. */
    public enum Kind {
        bodyFat(3, 0, 0x1E, 3, 2, 1, 1), bodyFatBroadcast(3, 1, 0x10, 3, 1, 1, 1), bodyFatPro(4, 0, 0x1E, 3, 2, 1, 1),
        baby(2, 0, 0x10, 0, 0, 1, 2), babyBroadcast(2, 1, 0x10, 0, 0, 1, 2), kitchen(1, 0, 0x10, 0, 0, 6, 0),
        kitchenBroadcast(1, 1, 0x10, 0, 0, 6, 0), height(5, 0, 0x10, 0, 0, 0, 1), tape(6, 0, 0x10, 0, 0, 0, 1);
        final int product, conType, version, algType, electric, unit, div;

        Kind(int product, int conType, int version, int algType, int electric, int unit, int div) {
            this.product = product; this.conType = conType; this.version = version; this.algType = algType;
            this.electric = electric; this.unit = unit; this.div = div;
        }
    }

    private static final UUID SERVICE = uuid("fff0"), NOTIFY = uuid("fff1"), WRITE = uuid("fff2"), CCC = uuid("2902");
    private static final String SUPPORT = "{func_unit_kg:true,func_unit_lb:true,func_unit_jin:true,func_unit_st:true,func_heartrate:true,"
            + "func_supportheart:true,func_baby:true,func_pregnant:true,func_ota:true,func_power:true,func_wakeup:true,func_voiceset:true,"
            + "func_smallweight:true,func_onlyweight:true,func_pet:true,func_seven:true,func_target:true,func_rem:true,func_balance:true}";
    private static final String NETWORKS = "[{name:'XS-Home',rssi:-48},{name:'XS-Guest',rssi:-71}]";
    private static final int[] KITCHEN_UNITS = {6, 8, 2, 9, 12};
    /** D_BF_FUNCTION_SET {"type","isOpen"}: the switch each type number sets (the CommandUtils numbering). */
    private static final String[] FUNCTION_TYPES = {"", "heartRate", "baby", "balance", "wakeUp", "voiceSet", "smallWeight", "onlyWeight", "pregnant", "pet"};
    private static final Map<Kind, Scale> SCALES = new EnumMap<>(Kind.class);
    private static Context app;

    public final Kind kind;
    public final String mac, name, modelId, xsId;
    private final byte[] identity = new byte[13];
    private final BluetoothDevice device;
    private final Handler air = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::advertise;
    private final ByteArrayOutputStream inbox = new ByteArrayOutputStream();
    private final Bootloader bootloader = new Bootloader(this);
    private boolean inRange;
    private volatile boolean notifying;
    private byte[] reading;
    private BluetoothGatt gatt, offered;
    private BluetoothGattCallback phone, offeredTo;
    private BluetoothGattCharacteristic notify, offeredNotify;
    // the scale's memory
    private final List<JSONObject> users = new ArrayList<>(), records = new ArrayList<>();
    private final JSONObject functions = json("{heartRate:true,baby:false,balance:false,wakeUp:true,voiceSet:true,pregnant:false,smallWeight:false,onlyWeight:false,pet:false}");
    private int unit, volume = 3, babyPin, power = 86;
    private double tare, lastGram;
    private String wifi;

    private Scale(Kind kind) {
        this.kind = kind;
        int model = kind.product << 8 | kind.ordinal() + 1;
        mac = String.format("C0:5C:A1:E5:%02X:%02X", kind.product, kind.ordinal() + 1);
        name = "XS-" + kind;
        modelId = String.format("%04X", model);
        unit = kind.unit;
        byte[] head = {(byte) kind.product, (byte) kind.conType, (byte) kind.version, (byte) (model >> 8), (byte) model, (byte) kind.algType, (byte) kind.electric};
        System.arraycopy(head, 0, identity, 0, 7);
        for (int i = 0; i < 6; i++) identity[7 + i] = (byte) Integer.parseInt(mac.substring(3 * i, 3 * i + 2), 16);
        StringBuilder id = new StringBuilder();
        for (byte b : identity) id.append(String.format("%02X", b & 0xFF));
        xsId = id.toString();
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::connecting);
    }

    /** The scale of that kind (one per kind and per application run). */
    public static Scale get(Kind kind) {
        if (app != RuntimeEnvironment.getApplication()) {
            SCALES.clear();
            app = RuntimeEnvironment.getApplication();
        }
        return SCALES.computeIfAbsent(kind, Scale::new);
    }

    /**
     * A script line: {"device":"in"|"out","kind":K}, {"device":"measure","kind":K,"values":{...}}
     * (values named as the scale reports them: gram, resistance, pin, heartRate, height, length,
     * the eight-electrode resistance*kHz...), {"device":"bluetooth","on":false|true}.
     */
    public static String script(JSONObject line) throws JSONException {
        String what = line.getString("device");
        if (what.equals("bluetooth")) {
            bluetooth(line.getBoolean("on"));
            return "phone Bluetooth " + (line.getBoolean("on") ? "on" : "off");
        }
        Scale s = get(Kind.valueOf(line.getString("kind")));
        switch (what) {
            case "in": s.in(); return s.kind + " in range: name " + s.name + ", mac " + s.mac + ", xsId " + s.xsId;
            case "out": s.out(); return s.kind + " out of range";
            case "measure": s.measure(line.getJSONObject("values")); return s.kind + " measures " + line.getJSONObject("values");
            case "firmware": return Bootloader.firmware(s, line);
            default: throw new IllegalArgumentException(line.toString());
        }
    }

    public void in() {
        inRange = true;
        advertise();
        air.postDelayed(this::accept, 300);
    }

    public void out() {
        inRange = false;
        air.removeCallbacks(tick);
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        if (scanner != null) kept(scanner).removeIf(r -> r.getDevice().equals(device));
        drop();
    }

    /** The phone's Bluetooth turned off or on, as the system does it: links and scans end, the state broadcasts go out. */
    public static void bluetooth(boolean on) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!on) {
            for (Scale s : SCALES.values()) s.drop();
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            if (scanner != null) ((List<?>) ReflectionHelpers.getField(shadowOf(scanner), "activeScanParams")).clear();
        }
        int previous = adapter.getState();
        for (int state : on ? new int[]{BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON}
                : new int[]{BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF}) {
            shadowOf(adapter).setState(state);
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ACTION_STATE_CHANGED).putExtra(EXTRA_STATE, state).putExtra(EXTRA_PREVIOUS_STATE, previous));
            previous = state;
        }
    }

    /** Someone steps on / puts something on / measures: three changing readings, then the final one with the given values. */
    public void measure(JSONObject values) throws JSONException {
        String key = kind.product == 5 ? "height" : kind.product == 6 ? "length" : "gram";
        double x = values.getDouble(key) - (key.equals("gram") ? tare : 0);
        List<JSONObject> series = new ArrayList<>();
        for (double f : new double[]{0.4, 0.8, 1, 1}) series.add(reading(key, x * f, series.size() == 3));
        JSONObject last = series.get(3);
        for (Iterator<String> k = values.keys(); k.hasNext(); ) {
            String n = k.next();
            if (!n.equals(key)) last.put(n, values.get(n));
        }
        boolean findUser = (kind.product == 3 || kind.product == 4) && !last.has("pin"); // the scale picks the user once the weight is stable
        if (kind.product == 2 && !last.has("pin")) last.put("pin", babyPin);
        lastGram = key.equals("gram") ? x + tare : 0;
        boolean linked = linked();
        for (int i = 0; i < series.size(); i++) {
            JSONObject r = series.get(i);
            String cmd = i == 3 && kind.product == 4 ? "U_BF_WEIGHT_DYNAMIC" : new String[]{"", "U_KC_WEIGHT", "U_BB_WEIGHT", "U_BF_WEIGHT", "U_BF_WEIGHT", "U_HT_RESULT", "U_TAP_RESULT"}[kind.product];
            if (kind.conType == 1) air.postDelayed(() -> { reading = bytes(r); advertise(); }, 300L * i);
            else if (linked) air.postDelayed(() -> send(cmd, r == last && findUser ? user(r, x) : r), 300L * i);
        }
        if (!linked && kind.conType == 0 && kind.product >= 2 && kind.product <= 4) records.add((findUser ? user(last, x) : last).put("at", System.currentTimeMillis() / 1000));
    }

    private JSONObject reading(String key, double x, boolean stable) throws JSONException {
        JSONObject r = new JSONObject().put("unit", unit).put("stable", stable).put("overload", false);
        double shown = key.equals("gram") ? x / grams(unit) : x;
        String display = String.format(Locale.US, "%." + kind.div + "f", shown);
        if (!key.equals("gram")) return r.put(key, display).put("lockTag", stable);
        return r.put("gram", Math.round(x)).put("display", display).put("div", kind.div);
    }

    private static double grams(int unit) {
        switch (unit) {
            case 1: return 1000;
            case 2: return 453.59237;
            case 3: return 6350.29318;
            case 4: return 500;
            case 8: return 28.349523;
            case 12: return 1.03;
            default: return 1;
        }
    }

    /** The stored user (weight in 0.1 kg) nearest to the reading, as its pin (0: none). */
    private JSONObject user(JSONObject reading, double gram) {
        JSONObject best = null;
        for (JSONObject u : users) {
            if (best == null || Math.abs(u.optInt("weight") * 100 - gram) < Math.abs(best.optInt("weight") * 100 - gram)) best = u;
        }
        try {
            return reading.put("pin", best == null ? 0 : best.optInt("pin"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Measurement bytes of a broadcast scale's advertisement (Protocol's layout). */
    private byte[] bytes(JSONObject r) {
        double shown = Double.parseDouble(r.optString("display", r.optString("height", r.optString("length", "0"))));
        long gram = r.optLong("gram"), display = Math.round(shown * Math.pow(10, kind.div));
        int resistance = r.optInt("resistance");
        return new byte[]{(byte) ((r.optBoolean("stable") ? 1 : 0) | (r.optBoolean("overload") ? 2 : 0) | kind.div << 4), (byte) unit,
                (byte) (gram >> 16), (byte) (gram >> 8), (byte) gram, (byte) (display >> 8), (byte) display, (byte) (resistance >> 8), (byte) resistance};
    }

    private void advertise() {
        air.removeCallbacks(tick);
        if (!inRange) return;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter.isEnabled() && !linked()) {
            ByteArrayOutputStream ad = new ByteArrayOutputStream();
            ad.write(2); ad.write(1); ad.write(6);
            ad.write(3 + identity.length + (reading == null ? 0 : reading.length)); ad.write(0xFF); ad.write(0x58); ad.write(0x53);
            ad.write(identity, 0, identity.length);
            if (reading != null) ad.write(reading, 0, reading.length);
            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(ad.toByteArray()), -58, SystemClock.elapsedRealtimeNanos());
            Set<ScanResult> kept = kept(adapter.getBluetoothLeScanner());
            kept.removeIf(r -> r.getDevice().equals(device));
            kept.add(result);
            for (ScanCallback cb : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) cb.onScanResult(1, result);
            for (BluetoothAdapter.LeScanCallback cb : shadowOf(adapter).getLeScanCallbacks()) cb.onLeScan(device, -58, ad.toByteArray());
        }
        air.postDelayed(tick, 500);
    }

    private static Set<ScanResult> kept(BluetoothLeScanner scanner) {
        return ReflectionHelpers.getField(shadowOf(scanner), "scanResults");
    }

    /** The phone's connectGatt: the scale takes the link (if it is a GATT scale in range) and shows its services. */
    private void connecting(BluetoothGatt g) {
        ShadowBluetoothGatt sg = shadowOf(g);
        BluetoothGattCallback to = sg.getGattCallback();
        BluetoothGattService data = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        n.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        data.addCharacteristic(n);
        data.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattService info = new BluetoothGattService(uuid("180a"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic hw = new BluetoothGattCharacteristic(uuid("2a28"), BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        hw.setValue(String.format("XS_%02d_%s_V%02X_%d_20240601", kind.product, modelId, kind.version, kind.algType));
        info.addCharacteristic(hw);
        sg.addDiscoverableService(data);
        sg.addDiscoverableService(info);
        sg.allowCharacteristicNotification(n);
        bootloader.serve(sg);
        sg.setGattCallback(new BluetoothGattCallback() {
            @Override public void onConnectionStateChange(BluetoothGatt gt, int status, int state) { to.onConnectionStateChange(gt, status, state); }
            @Override public void onServicesDiscovered(BluetoothGatt gt, int status) { to.onServicesDiscovered(gt, status); }
            @Override public void onCharacteristicRead(BluetoothGatt gt, BluetoothGattCharacteristic c, int status) { to.onCharacteristicRead(gt, c, status); }
            @Override public void onDescriptorWrite(BluetoothGatt gt, BluetoothGattDescriptor d, int status) {
                if (bootloader.write(gt, d, to)) return;
                if (d.getCharacteristic() == n) notifying = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                to.onDescriptorWrite(gt, d, status);
            }
            @Override public void onCharacteristicWrite(BluetoothGatt gt, BluetoothGattCharacteristic c, int status) {
                if (bootloader.write(gt, c, to)) return;
                if (c.getUuid().equals(WRITE)) {
                    byte[] v = c.getValue().clone();
                    air.post(() -> heard(v));
                }
                to.onCharacteristicWrite(gt, c, status);
            }
        });
        offered = g;
        offeredTo = to;
        offeredNotify = n;
        air.postDelayed(this::accept, 300); // a link takes a few connection intervals to set up
    }

    /** Takes the phone's pending connection (a GATT scale in range; the phone keeps trying until it closes it). */
    private void accept() {
        if (offered == null || !inRange || kind.conType != 0 || !BluetoothAdapter.getDefaultAdapter().isEnabled() || shadowOf(offered).isClosed()) return;
        gatt = offered;
        phone = offeredTo;
        notify = offeredNotify;
        offered = null;
        notifying = false;
        inbox.reset();
        shadowOf(gatt).notifyConnection(mac);
    }

    private boolean linked() {
        return gatt != null && shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed();
    }

    /** The link ends from the scale's side (out of range, phone Bluetooth off). */
    private void drop() {
        if (linked()) shadowOf(gatt).notifyDisconnection(mac);
        gatt = null;
    }

    /** Bytes written by the phone: whole frames (good sum) are commands; acks are ignored. */
    private void heard(byte[] v) {
        inbox.write(v, 0, v.length);
        byte[] b = inbox.toByteArray();
        int off = 0;
        while (b.length - off >= 6) {
            if ((b[off] & 0xFF) != 0xA5) { off++; continue; }
            int n = (b[off + 3] & 0xFF) << 8 | b[off + 4] & 0xFF;
            if (b.length - off < n + 6) break;
            int sum = 0;
            for (int i = off + 1; i < off + 5 + n; i++) sum += b[i] & 0xFF;
            int flags = b[off + 1], code = b[off + 2] & 0xFF;
            String text = new String(b, off + 5, n, StandardCharsets.UTF_8);
            boolean good = (sum & 0xFF) == (b[off + 5 + n] & 0xFF);
            off += good ? n + 6 : 1;
            if (good && (flags & 2) == 0 && code < SendCmd.values().length) {
                try {
                    Object t = text.isEmpty() ? new JSONObject() : new JSONTokener(text).nextValue();
                    answer(SendCmd.values()[code].name(), t instanceof JSONObject ? (JSONObject) t : new JSONObject().put("value", t));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        inbox.reset();
        inbox.write(b, off, b.length - off);
    }

    /** The scale's answers (a kind answers only its own commands). */
    private void answer(String cmd, JSONObject p) throws JSONException {
        if (!cmd.startsWith(new String[]{"", "D_KC_", "D_BB_", "D_BF_", "D_BF_", "D_HT_", "D_TAP_"}[kind.product])) return;
        int pin = p.optInt("pin");
        switch (cmd) {
            case "D_BF_RANDOM_CODE": {
                CRC32 crc = new CRC32();
                crc.update((p.optString("random") + mac.replace(":", "") + modelId).getBytes(StandardCharsets.UTF_8));
                send("U_BF_RANDOM_CODE", new JSONObject().put("key", String.format("%08X", crc.getValue())));
                break;
            }
            case "D_BF_CHECK_RESULT": send("U_BF_CHECK_RESULT", new JSONObject().put("status", p.optBoolean("valid") ? 0 : 1)); break;
            case "D_BF_SYNC_DATE": send("U_BF_SYNC_DATE_SUCCESS", new JSONObject()); break;
            case "D_BF_USER_GET_ALL": send("U_BF_USER_BATCH", new JSONObject().put("maxCount", 8).put("userList", new JSONArray(users))); break;
            case "D_BF_USER_SYNC_ADD": {
                boolean had = users.removeIf(u -> u.optInt("pin") == pin);
                if (users.size() < 8) users.add(p);
                send("U_BF_USER_SYNC_REPLY", new JSONObject().put("status", users.contains(p) ? (had ? 1 : 0) : 3));
                break;
            }
            case "D_BF_USER_SYNC_DEL":
                users.removeIf(u -> u.optInt("pin") == pin);
                send("U_BF_USER_SYNC_REPLY", new JSONObject().put("status", 2));
                break;
            case "D_BF_REMOVE_ALL_USER": users.clear(); send("U_BF_REMOVE_ALL_USER", new JSONObject()); break;
            case "D_BF_HISTORY_SYNC": {
                int sn = 0;
                for (Iterator<JSONObject> it = records.iterator(); it.hasNext(); ) {
                    JSONObject r = it.next();
                    if (r.optInt("pin") != (pin == 0xFFFF ? 0 : pin)) continue;
                    it.remove();
                    long age = Math.max(1, System.currentTimeMillis() / 1000 - (Long) r.remove("at"));
                    send(kind.product == 4 ? "U_BF_WEIGHT_DYNAMIC" : "U_BF_WEIGHT_HISTORY", r.put("diffTime", age).put("sn", sn++));
                }
                send("U_BF_WEIGHT_HISTORY", new JSONObject().put("sn", 0xFF));
                break;
            }
            case "D_BF_GET_FUNCTION": send("U_BF_SUPPORT_FUNCTION", json(SUPPORT)); break;
            case "D_BF_FUNCTION_STATE": send("U_BF_FUNCTION_STATE", functions); break;
            case "D_BF_FUNCTION_SET":
                if (p.optInt("type") > 0 && p.optInt("type") < FUNCTION_TYPES.length) functions.put(FUNCTION_TYPES[p.optInt("type")], p.optBoolean("isOpen"));
                send("U_BF_FUNCTION_SET", new JSONObject().put("state", 1));
                break;
            case "D_BF_GET_POWER": send("U_BF_GET_POWER", new JSONObject().put("power", power)); break;
            case "D_BF_GET_VOICE_VOLUME": send("U_BF_GET_VOICE_VOLUME", new JSONObject().put("volume", volume)); break;
            case "D_BF_SET_VOICE_VOLUME": volume = p.optInt("volume"); send("U_BF_SET_VOICE_VOLUME", new JSONObject().put("state", 1)); break;
            case "D_BF_GET_WIFI_LIST": send("U_BF_GET_WIFI_LIST", new JSONArray(NETWORKS)); break;
            case "D_BF_WIFI_CONFIG":
                wifi = NETWORKS.contains("'" + p.optString("ssid") + "'") ? p.optString("ssid") : null;
                send("U_BF_WIFI_CONFIG", new JSONObject());
                send("U_BF_NOTIFY_WIFI_STATE", new JSONObject().put("state", wifi == null ? 0 : 1).put("rssi", wifi == null ? 0 : -48));
                break;
            case "D_BF_WIFI_CONFIG_STATE": send("U_BF_WIFI_CONFIG_STATE", new JSONObject().put("state", wifi == null ? 0 : 1)); break;
            case "D_BF_WIFI_OTA":
                send("U_BF_WIFI_OTA", new JSONObject());
                for (int progress = 50; wifi != null && progress <= 100; progress += 50) send("U_BF_WIFI_OTA_STATE", new JSONObject().put("state", progress / 50).put("progress", progress));
                break;
            case "D_BF_SYNC_USER_TARGET": send("U_BF_SYNC_USER_TARGET", new JSONObject(p.toString()).put("state", 1)); break;
            case "D_BF_SYNC_REM_INFO": send("U_BF_SYNC_REM_INFO", new JSONObject(p.toString()).put("state", 1)); break;
            case "D_BF_SYNC_APP_BIND": case "D_BF_SYNC_USER_WEIGHT": case "D_BF_SYNC_USER_NAME": case "D_BF_SYNC_SEVEN_DAY_DATA":
                send(cmd.replace("D_", "U_"), new JSONObject().put("state", 1));
                break;
            case "D_BB_SUPPORT_FUNC": send("U_BB_SUPPORT_FUNC", json("{adult:true,autolock:true,synctime:true,syncdata:true,height:true,history:true,user:true,unit:true}")); break;
            case "D_BB_HISTORY_SYNC": {
                send("U_BB_OPTION_RESPONSE", new JSONObject().put("opt", 1));
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject r : records) if (r.optInt("pin") == pin) mine.add(r);
                records.removeAll(mine);
                for (JSONObject r : mine) {
                    String date = String.format(Locale.US, "%tF %<tR", (Long) r.remove("at") * 1000);
                    send("U_BB_WEIGHT_HISTORY", r.put("date", date).put("sn", mine.indexOf(r)).put("total", mine.size()));
                }
                break;
            }
            case "D_BB_CHANGE_UNIT": unit = p.optInt("unit"); send("U_BB_OPTION_RESPONSE", new JSONObject().put("opt", 2).put("unit", unit)); break;
            case "D_BB_CHANGE_USER": babyPin = pin; send("U_BB_OPTION_RESPONSE", new JSONObject().put("opt", 3).put("pin", pin)); break;
            case "D_BB_SYNC_DATE": send("U_BB_OPTION_RESPONSE", new JSONObject().put("opt", 4)); break;
            case "D_BB_WEIGHT_HOLD": send("U_BB_OPTION_RESPONSE", new JSONObject().put("opt", 5)); break;
            case "D_KC_SUPPORT_UNIT": send("U_KC_SUPPORT_UNIT", new JSONObject().put("units", new JSONArray(KITCHEN_UNITS))); break;
            case "D_KC_ZERO": tare = lastGram; send("U_KC_ZERO_RESULT", new JSONObject().put("result", true).put("tare", Math.round(tare))); break;
            case "D_KC_CHANGE_UNIT": {
                boolean ok = Arrays.stream(KITCHEN_UNITS).anyMatch(u -> u == p.optInt("unit"));
                if (ok) unit = p.optInt("unit");
                send("U_KC_CHANGE_UNIT_RESULT", new JSONObject().put("result", ok).put("unit", unit));
                break;
            }
            case "D_TAP_CHANGE_UNIT": unit = p.optInt("unit"); send("U_TAP_CHANGE_UNIT_RESULT", new JSONObject().put("result", true).put("unit", unit)); break;
            default: // a command this scale does not have: no answer
        }
    }

    /** A frame to the phone (A5, flags 80, ReceiveCmd code, length, payload, sum) notified on fff1 in 20-byte pieces. */
    private void send(String cmd, Object payload) {
        if (!linked() || !notifying) return;
        byte[] p = payload.toString().getBytes(StandardCharsets.UTF_8);
        byte[] f = new byte[p.length + 6];
        f[0] = (byte) 0xA5;
        f[1] = (byte) 0x80;
        f[2] = (byte) ReceiveCmd.valueOf(cmd).ordinal();
        f[3] = (byte) (p.length >> 8);
        f[4] = (byte) p.length;
        System.arraycopy(p, 0, f, 5, p.length);
        int sum = 0;
        for (int i = 1; i < f.length - 1; i++) sum += f[i] & 0xFF;
        f[f.length - 1] = (byte) sum;
        for (int at = 0; at < f.length; at += 20) {
            byte[] piece = Arrays.copyOfRange(f, at, Math.min(at + 20, f.length));
            notify.setValue(piece);
            phone.onCharacteristicChanged(gatt, notify, piece);
        }
    }

    private static UUID uuid(String short16) {
        return UUID.fromString("0000" + short16 + "-0000-1000-8000-00805f9b34fb");
    }

    private static JSONObject json(String s) {
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
