/*
 * Robolectric tests of Protocol's scale codec. It turns advertisement bytes into a DeviceInfo and
 * an id string that parses back to the same device. It reassembles notification chunks into
 * checksummed frames that reach registered callbacks as events, with an optional reply frame. It
 * also decodes a measurement carried in a broadcast advert, builds command frames by name, and
 * checks a CRC32-based key. The helpers advert and scaleFrame build the input bytes, and tests
 * collect events in a shared list.
 */
package com.xshq.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ss.bluetooth.ssenum.DeviceConType;
import com.ss.bluetooth.ssenum.ProductType;
import com.ss.bluetooth.ssenum.cmd.ReceiveCmd;
import com.ss.bluetooth.ssenum.cmd.SendCmd;
import com.xshq.sdk.model.DeviceInfo;
import com.xshq.sdk.model.EventCmdCallback;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The frame codec, driven with bytes as a scale sends them (layout in Protocol's header). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ProtocolTest {
    /**
     * JUnit makes a new test instance for each test method, so buffered chunks and registered
     * callbacks never carry over between tests.
     */
    private final Protocol protocol = new Protocol();
    private final List<EventCmdCallback.Event> events = new ArrayList<>();

    /** Flags AD, then manufacturer data 0x5358 with the identity and an optional measurement. */
    private static byte[] advert(int company, int product, int conType, int... measurement) {
        // The identity bytes that follow the company id are product type, connection type, version
        // 0x1E, model 03 09, algorithm type 4, electric type 2, and then the MAC bytes
        // C1:22:33:44:55:66, as the scan test reads them back.
        byte[] id = {(byte) product, (byte) conType, 0x1E, 0x03, 0x09, 4, 2, (byte) 0xC1, 0x22, 0x33, 0x44, 0x55, 0x66};
        // The array holds 3 bytes for the flags AD, 4 for the manufacturer AD's length, type and
        // company, then the identity, the measurement and 2 trailing zero bytes.
        byte[] b = new byte[3 + 4 + id.length + measurement.length + 2];
        b[0] = 2; b[1] = 1; b[2] = 6;
        // The AD length counts the type byte, the two company bytes, the identity and the
        // measurement, but not itself. With no measurement it is 3 + 13 = 16.
        b[3] = (byte) (3 + id.length + measurement.length); b[4] = (byte) 0xFF;
        // The company id is written little-endian, so 0x5358 becomes the bytes 58 53.
        b[5] = (byte) company; b[6] = (byte) (company >> 8);
        System.arraycopy(id, 0, b, 7, id.length);
        for (int i = 0; i < measurement.length; i++) b[7 + id.length + i] = (byte) measurement[i];
        return b; // zero padding after, as in a scan record
    }

    /**
     * A frame is 0xA5, flags, the command's ordinal, the payload length in two big-endian bytes,
     * the UTF-8 payload, and a checksum byte.
     */
    private static byte[] scaleFrame(int flags, ReceiveCmd cmd, String json) {
        byte[] p = json.getBytes(StandardCharsets.UTF_8);
        byte[] f = new byte[p.length + 6];
        f[0] = (byte) 0xA5; f[1] = (byte) flags; f[2] = (byte) cmd.ordinal();
        f[3] = (byte) (p.length >> 8); f[4] = (byte) p.length;
        System.arraycopy(p, 0, f, 5, p.length);
        int s = 0;
        // The checksum is the low byte of the sum of every byte between the 0xA5 header and the
        // checksum itself. For an empty payload with flags 2 it is 2 + ordinal, as the expected
        // reply below shows.
        for (int i = 1; i < f.length - 1; i++) s += f[i] & 0xFF;
        f[f.length - 1] = (byte) s;
        return f;
    }

    @Test
    public void scanOfEachProductTypeAndItsXsIdGiveTheSameDevice() {
        for (ProductType t : ProductType.values()) {
            if (t == ProductType.NONE) continue;
            // The MAC checked below comes out of the advert bytes, whatever the second argument
            // is.
            DeviceInfo d = protocol.parseScan(advert(0x5358, t.getValue(), 1), "any");
            assertEquals(t.getValue(), d.getProductType());
            assertEquals(DeviceConType.bleBroadcast, d.getConType());
            assertEquals("1E", d.getVersion());
            // The version is kept as the hex text of its byte: 0x1E gives "1E", which parses to
            // 30.
            assertEquals(30, Integer.parseInt(d.getVersion(), 16));
            assertEquals("0309", d.getModelId());
            assertEquals("C1:22:33:44:55:66", d.getImpMac());
            // The xs id alone must carry the identity. Parsing it back restores the MAC with and
            // without colons, algorithm type 4 and electric type 2.
            DeviceInfo back = protocol.parseXsId(d.getXsId());
            assertEquals(d.getXsId(), back.getXsId());
            assertEquals("C1:22:33:44:55:66", back.getImpMac());
            assertEquals("C12233445566", back.getMac());
            assertEquals(4, back.getAlgType());
            assertEquals(2, back.getElectricType());
            assertEquals(t.getValue(), protocol.getProductType(d.getXsId()));
        }
    }

    @Test
    public void unknownAdvertsAndXsIdsAreNotScales() {
        // Each null case: a foreign company id 0x004C, product type 0 with the right company, and
        // three bytes too short to hold manufacturer data.
        assertNull(protocol.parseScan(advert(0x004C, 3, 0), "other"));
        assertNull(protocol.parseScan(advert(0x5358, 0, 0), "none"));
        assertNull(protocol.parseScan(new byte[]{(byte) 0xFF, 1, 2}, ""));
        assertNull(protocol.parseXsId("not-an-id"));
        // An id string that is not a recognised id gives the NONE product type rather than
        // throwing.
        assertEquals(ProductType.NONE.getValue(), protocol.getProductType("0302"));
    }

    @Test
    public void splitScaleFrameIsDecodedForTheParsersAndAcked() throws JSONException {
        protocol.addCmdCallback(events::add);
        // With flags 0x81 the event must be marked as needing a reply. With 0x80, in the next
        // test, it is not.
        byte[] f = scaleFrame(0x81, ReceiveCmd.U_BF_WEIGHT_HISTORY, "{\"gram\":65300,\"display\":\"65.30\",\"pin\":2,\"timestamp\":1700000000}");
        // The frame is fed in 20-byte pieces, the default BLE notification payload. Protocol must
        // buffer the pieces until the declared length has arrived and raise exactly one event.
        for (int i = 0; i < f.length; i += 20) {
            protocol.parseData("X", Arrays.copyOfRange(f, i, Math.min(f.length, i + 20)), Math.min(20, f.length - i));
        }
        assertEquals(1, events.size());
        EventCmdCallback.Event e = events.get(0);
        assertEquals("U_BF_WEIGHT_HISTORY", e.cmd);
        assertEquals(65300, new JSONObject(e.data).getInt("gram"));
        assertEquals("65.30", new JSONObject(e.data).getString("display"));
        assertTrue(e.isNeedRespond);
        // The reply is an empty-payload frame with flags 2 and the same command, so its checksum
        // is 2 + ordinal.
        assertArrayEquals(new byte[]{(byte) 0xA5, 2, (byte) ReceiveCmd.U_BF_WEIGHT_HISTORY.ordinal(), 0, 0,
                (byte) (2 + ReceiveCmd.U_BF_WEIGHT_HISTORY.ordinal())}, e.respondBytes);
    }

    @Test
    public void badFramesAreDroppedAndNonJsonPayloadThrows() throws JSONException {
        protocol.addCmdCallback(events::add);
        byte[] f = scaleFrame(0x80, ReceiveCmd.U_BF_GET_POWER, "{\"power\":80}");
        // Raising the checksum byte by one fails the check, so the frame is dropped with no event.
        // The three bytes without an 0xA5 header are dropped too.
        f[f.length - 1]++;
        protocol.parseData("X", f, f.length);
        protocol.parseData("X", new byte[]{1, 2, 3}, 3);
        assertTrue(events.isEmpty());
        byte[] g = scaleFrame(0x80, ReceiveCmd.U_BF_GET_POWER, "power");
        // A frame that passes its checksum but carries non-JSON text makes parseData throw
        // JSONException to the caller.
        assertThrows(JSONException.class, () -> protocol.parseData("X", g, g.length));
        // The bad bytes are gone: the next good frame decodes on its own.
        byte[] h = scaleFrame(0x80, ReceiveCmd.U_BF_GET_POWER, "{\"power\":80}");
        protocol.parseData("X", h, h.length);
        assertEquals("U_BF_GET_POWER", events.get(0).cmd);
        assertFalse(events.get(0).isNeedRespond);
    }

    @Test
    public void broadcastAdvertGivesItsWeight() throws JSONException {
        protocol.addCmdCallback(events::add);
        // stable, div 2, kg, 65300 g, shown 6530, 500 ohm
        byte[] adv = advert(0x5358, ProductType.BODYFAT.getValue(), 1,
                0x21, 1, 0x00, 0xFF, 0x14, 0x19, 0x82, 0x01, 0xF4);
        // The xs id from parseScan is passed as the device id. In the measurement, bytes 00 FF 14
        // give 65300 g, 19 82 give 6530, shown as "65.30", and 01 F4 give 500 ohm.
        protocol.parseData(protocol.parseScan(adv, "").getXsId(), adv, adv.length);
        JSONObject o = new JSONObject(events.get(0).data);
        assertEquals("U_BF_WEIGHT", events.get(0).cmd);
        assertEquals(65300, o.getInt("gram"));
        assertEquals("65.30", o.getString("display"));
        assertEquals(500, o.getInt("resistance"));
        assertTrue(o.getBoolean("stable"));
    }

    @Test
    public void commandFrameCarriesItsParameterAndRedKeyIsChecked() {
        // The command is looked up by its name in SendCmd. The frame carries flags 0 at index 1
        // and the ordinal at index 2.
        byte[] f = protocol.getFuncBuffer("X", "D_BF_SET_VOICE_VOLUME", "{\"volume\":3}");
        assertEquals(0xA5, f[0] & 0xFF);
        assertEquals(0, f[1]);
        assertEquals(SendCmd.D_BF_SET_VOICE_VOLUME.ordinal(), f[2]);
        // The payload is read from index 5 for the length in byte 4, the low length byte, which is
        // enough for this 12-byte payload.
        assertEquals("{\"volume\":3}", new String(f, 5, f[4], StandardCharsets.UTF_8));
        // An unknown command name gives null rather than a frame.
        assertNull(protocol.getFuncBuffer("X", "D_NO_SUCH", ""));

        String random = protocol.getRandomString();
        CRC32 crc = new CRC32();
        // The key is the CRC32 of random + MAC + model id as UTF-8 text, written as eight
        // lowercase hex digits. Changing one MAC digit must fail the check.
        crc.update((random + "C12233445566" + "0309").getBytes(StandardCharsets.UTF_8));
        String key = String.format("%08x", crc.getValue());
        assertTrue(protocol.checkCodeValid(random, key, "C12233445566", "0309"));
        assertFalse(protocol.checkCodeValid(random, key, "C12233445567", "0309"));
    }
}
