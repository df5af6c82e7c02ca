/*
 * Decodes one body-scale broadcast frame into an ordered map of stability, overload, weight,
 * display text, resistance, unit and division fields. A null buffer, or one shorter than 17 bytes,
 * is rejected with IllegalArgumentException before any byte is read.
 */
package com.example.xs_flutter_lib.operation;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public final class BodyBroadcastParser {
    private BodyBroadcastParser() {
    }

    public static Map<String, Object> parseV2(byte[] buffer) {
        if (buffer == null) {
            throw new IllegalArgumentException("buffer is null");
        }
        if (buffer.length < 17) {
            throw new IllegalArgumentException("buffer length < 17");
        }

        // Layout: [11] division, [12..13] weight (big-endian), [14..15] resistance, [16] status (high nibble 0xA = stable, low nibble = unit)
        int div = buffer[11] & 0xFF;
        // Masking with 0xFF turns each signed byte into 0..255 before shifting, so the result
        // stays within 0..65535.
        int gram = ((buffer[12] & 0xFF) << 8) | (buffer[13] & 0xFF);
        int resistance = ((buffer[14] & 0xFF) << 8) | (buffer[15] & 0xFF);
        int statusByte = buffer[16] & 0xFF;
        int unit = statusByte & 0x0F;
        boolean stable = ((statusByte >> 4) == 0x0A);
        // Only the all-ones raw value 65535 counts as overload, and it is still scaled below.
        boolean overload = (gram == 0xFFFF);

        // The raw value is multiplied by 10, then divided by 1000 for display. For example, raw
        // 400 gives gram 4000 and display "4.00". Locale.US keeps a dot as the decimal separator.
        long gramValue = (long) (gram * 10.0);
        double display = gramValue / 1000.0;
        String displayText = String.format(Locale.US, "%.2f", display);

        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("stable", stable);
        payload.put("overload", overload);
        payload.put("gram", gramValue);
        payload.put("display", displayText);
        payload.put("resistance", resistance);
        payload.put("unit", unit);
        payload.put("div", div);
        return payload;
    }
}
