package com.xshq.sdk;

import android.content.Context;

import com.ss.bluetooth.ssenum.DeviceConType;
import com.ss.bluetooth.ssenum.ProductType;
import com.ss.bluetooth.ssenum.cmd.ReceiveCmd;
import com.ss.bluetooth.ssenum.cmd.SendCmd;
import com.xshq.sdk.model.DeviceInfo;
import com.xshq.sdk.model.EventCmdCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

/**
 * The scales' frame codec. All multi-byte numbers are big-endian unless noted.
 *
 * <p><b>Advertisement</b> (scan record): an AD structure of type 0xFF (manufacturer data) with
 * company id 0x5358 (bytes 58 53, little-endian as BLE sends it), then
 * <pre>
 *  identity, 13 bytes: productType(ProductType value) conType(DeviceConType: 0 ble, 1 bleBroadcast,
 *    2 wifi) version(firmware, 1 byte) modelId(2 bytes) algType electricType(1 DC, 2 AC) mac(6 bytes,
 *    the order Android shows: AA:BB:..; it is the address a GATT scale is connected at)
 *  measurement, 9 bytes, optional (broadcast scales put their reading here):
 *    flags(bit0 stable, bit1 overload, bits4-5 div = decimals of display) unit(Unit value)
 *    gram(3 bytes) display(2 bytes, the shown number x 10^div) resistance(2 bytes, ohm, 0 = none)
 * </pre>
 * A record without that identity, or with an unknown productType, is not a scale of ours.
 *
 * <p><b>xsId</b>: the 13 identity bytes as 26 upper-case hex digits; parseXsId reads them back.
 * mac is the 6 bytes as 12 hex digits, impMac the same with colons, version 2 hex digits, modelId 4.
 *
 * <p><b>GATT frame</b> (either direction; app writes to fff2, the scale notifies on fff1):
 * <pre>
 *  A5 | flags | code | length(2) | payload(length bytes) | sum of the bytes from flags to payload end, & 0xFF
 *  flags: bit7 set = scale to app; bit0 (scale to app) = the scale wants an ack;
 *         bit1 (app to scale) = this frame is that ack (same code, no payload)
 *  code: app to scale = SendCmd ordinal; scale to app = ReceiveCmd ordinal
 *  payload: UTF-8 text. App to scale: the Command's parameter as built by CommandUtils (JSON, "" or
 *  a bare number). Scale to app: a JSON object (or array) with the field names the parsers read;
 *  empty means {}.
 * </pre>
 * A frame may be split over several 20-byte writes/notifications; parseData joins them.
 * A broadcast scale's scan record handed to parseData gives its measurement as U_BF_WEIGHT
 * (body scales), U_KC_WEIGHT, U_BB_WEIGHT, U_TAP_RESULT or U_HT_RESULT.
 *
 * <p><b>Anti-clone check</b>: the app sends D_BF_RANDOM_CODE {"random"}; the scale answers
 * U_BF_RANDOM_CODE {"key"} where key = CRC32 of UTF-8 (random + mac + modelId) as 8 hex digits.
 */
public class Protocol {
    public static final int MAGIC = 0xA5, COMPANY_ID = 0x5358, ID_LEN = 13, MEASURE_LEN = 9;
    private static final SecureRandom RANDOM = new SecureRandom();
    private final List<EventCmdCallback> callbacks = new CopyOnWriteArrayList<>();
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private String pendingId;

    /** Nothing to authorise; starts with no half-received frame. */
    public synchronized void authToken(Context context) {
        pending.reset();
        pendingId = null;
    }

    /** The device in a scan record, or null when it is not a scale of ours. */
    public DeviceInfo parseScan(byte[] adv, String name) {
        int at = identityAt(adv);
        return at < 0 ? null : decode(adv, at);
    }

    public DeviceInfo parseXsId(String xsId) {
        byte[] b = unhex(xsId);
        return b == null || b.length != ID_LEN ? null : decode(b, 0);
    }

    public int getProductType(String xsId) {
        DeviceInfo d = parseXsId(xsId);
        return d == null ? ProductType.NONE.getValue() : d.getProductType();
    }

    /** Version of this frame format. */
    public int getLibVersion() {
        return 1;
    }

    public String getRandomString() {
        return String.format("%08X", RANDOM.nextInt());
    }

    public boolean checkCodeValid(String random, String key, String mac, String modelId) {
        if (random == null || key == null || mac == null || modelId == null) return false;
        CRC32 crc = new CRC32();
        crc.update((random + mac + modelId).getBytes(StandardCharsets.UTF_8));
        return String.format("%08X", crc.getValue()).equalsIgnoreCase(key);
    }

    /** The frame that carries a SendCmd to the scale; null for a name that is no SendCmd. */
    public byte[] getFuncBuffer(String xsId, String cmdName, String jsonParam) {
        try {
            return frame(0, SendCmd.valueOf(cmdName).ordinal(), jsonParam == null ? "" : jsonParam);
        } catch (IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }

    /**
     * Decodes notified bytes (or a broadcast scale's scan record) and hands each whole frame to the
     * callbacks. Bytes that are not a frame and frames with a wrong sum or code are dropped; a
     * payload that is not JSON throws.
     */
    public void parseData(String xsId, byte[] data, int len) throws JSONException {
        if (data == null) return;
        len = Math.min(len, data.length);
        if (len > 0 && (data[0] & 0xFF) != MAGIC && !hasPending(xsId)) {
            parseAdvert(data);
            return;
        }
        for (byte[] f : collect(xsId, data, len)) {
            int code = f[2] & 0xFF;
            if ((f[1] & 0x80) == 0 || code >= ReceiveCmd.values().length) continue;
            String text = new String(f, 5, f.length - 6, StandardCharsets.UTF_8).trim();
            Object json = text.isEmpty() ? new JSONObject() : new JSONTokener(text).nextValue();
            if (!(json instanceof JSONObject) && !(json instanceof JSONArray)) {
                throw new JSONException("payload is not JSON: " + text);
            }
            boolean ack = (f[1] & 1) != 0;
            emit(ReceiveCmd.values()[code].name(), json.toString(), ack, ack ? frame(2, code, "") : null);
        }
    }

    public void addCmdCallback(EventCmdCallback callback) {
        if (!callbacks.contains(callback)) callbacks.add(callback);
    }

    private synchronized boolean hasPending(String xsId) {
        return pending.size() > 0 && xsId != null && xsId.equals(pendingId);
    }

    /** Appends the bytes to what is pending and takes out every whole frame with a good sum. */
    private synchronized List<byte[]> collect(String xsId, byte[] data, int len) {
        if (xsId == null || !xsId.equals(pendingId)) pending.reset();
        pendingId = xsId;
        pending.write(data, 0, len);
        byte[] b = pending.toByteArray();
        List<byte[]> frames = new ArrayList<>();
        int off = 0;
        while (off < b.length) {
            if ((b[off] & 0xFF) != MAGIC) { off++; continue; }
            if (b.length - off < 6) break;
            int n = ((b[off + 3] & 0xFF) << 8) | (b[off + 4] & 0xFF);
            if (b.length - off < n + 6) break;
            byte[] f = Arrays.copyOfRange(b, off, off + n + 6);
            if (sum(f, 1, f.length - 1) == (f[f.length - 1] & 0xFF)) {
                frames.add(f);
                off += f.length;
            } else {
                off++;
            }
        }
        pending.reset();
        pending.write(b, off, b.length - off);
        return frames;
    }

    private void parseAdvert(byte[] adv) throws JSONException {
        int at = identityAt(adv);
        if (at < 0 || adv.length < at + ID_LEN + MEASURE_LEN || (adv[at - 4] & 0xFF) < 3 + ID_LEN + MEASURE_LEN) return;
        int m = at + ID_LEN, flags = adv[m] & 0xFF, div = (flags >> 4) & 3;
        int gram = u(adv, m + 2, 3), shown = u(adv, m + 5, 2), resistance = u(adv, m + 7, 2);
        String display = String.format(Locale.US, "%." + div + "f", shown / Math.pow(10, div));
        JSONObject o = new JSONObject().put("unit", adv[m + 1] & 0xFF)
                .put("stable", (flags & 1) != 0).put("overload", (flags & 2) != 0);
        String cmd;
        switch (ProductType.sort(adv[at] & 0xFF)) {
            case KITCHEN: cmd = "U_KC_WEIGHT"; o.put("gram", gram).put("display", display); break;
            case BABY: cmd = "U_BB_WEIGHT"; o.put("gram", gram).put("display", display); break;
            case TAPE: cmd = "U_TAP_RESULT"; o.put("length", display).put("lockTag", (flags & 1) != 0); break;
            case HEIGHT: case HTMEASURE: cmd = "U_HT_RESULT"; o.put("height", display); break;
            default: cmd = "U_BF_WEIGHT";
                o.put("gram", gram).put("display", display).put("div", div).put("resistance", resistance);
        }
        emit(cmd, o.toString(), false, null);
    }

    private void emit(String cmd, String data, boolean needRespond, byte[] respond) {
        EventCmdCallback.Event e = new EventCmdCallback.Event(cmd, data, needRespond, respond);
        for (EventCmdCallback c : callbacks) c.onCmd(e);
    }

    /** Offset of the identity bytes in a scan record, or -1. */
    private static int identityAt(byte[] adv) {
        for (int i = 0; adv != null && i + 1 < adv.length; ) {
            int l = adv[i] & 0xFF;
            if (l == 0) break;
            if ((adv[i + 1] & 0xFF) == 0xFF && l >= 3 + ID_LEN && i + 1 + l <= adv.length
                    && u(adv, i + 2, 1) + (u(adv, i + 3, 1) << 8) == COMPANY_ID
                    && ProductType.sort(adv[i + 4] & 0xFF) != ProductType.NONE) {
                return i + 4;
            }
            i += l + 1;
        }
        return -1;
    }

    private static DeviceInfo decode(byte[] b, int at) {
        if (ProductType.sort(b[at] & 0xFF) == ProductType.NONE) return null;
        DeviceInfo d = new DeviceInfo();
        d.setProductType(b[at] & 0xFF);
        d.setConType(DeviceConType.sort(b[at + 1] & 0xFF));
        d.setVersion(hex(b, at + 2, 1));
        d.setModelId(hex(b, at + 3, 2));
        d.setAlgType(b[at + 5] & 0xFF);
        d.setElectricType(b[at + 6] & 0xFF);
        d.setMac(hex(b, at + 7, 6));
        d.setImpMac(d.getMac().replaceAll("(..)(?!$)", "$1:"));
        d.setXsId(hex(b, at, ID_LEN));
        return d;
    }

    private static byte[] frame(int flags, int code, String payload) {
        byte[] p = payload.getBytes(StandardCharsets.UTF_8);
        byte[] f = new byte[p.length + 6];
        f[0] = (byte) MAGIC;
        f[1] = (byte) flags;
        f[2] = (byte) code;
        f[3] = (byte) (p.length >> 8);
        f[4] = (byte) p.length;
        System.arraycopy(p, 0, f, 5, p.length);
        f[f.length - 1] = (byte) sum(f, 1, f.length - 1);
        return f;
    }

    private static int sum(byte[] b, int from, int to) {
        int s = 0;
        for (int i = from; i < to; i++) s += b[i] & 0xFF;
        return s & 0xFF;
    }

    private static int u(byte[] b, int at, int n) {
        int v = 0;
        for (int i = 0; i < n; i++) v = (v << 8) | (b[at + i] & 0xFF);
        return v;
    }

    private static String hex(byte[] b, int at, int n) {
        StringBuilder s = new StringBuilder();
        for (int i = at; i < at + n; i++) s.append(String.format("%02X", b[i] & 0xFF));
        return s.toString();
    }

    private static byte[] unhex(String s) {
        if (s == null || s.length() % 2 != 0 || !s.matches("[0-9A-Fa-f]*")) return null;
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }
}
