// Stand-in for the Flutter engine: the standard codec. Values cross the channel as bytes, so each
// side gets only null, Boolean, Integer, Long, Double, String, byte[], ArrayList and HashMap;
// any other type is refused as Flutter refuses it.
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandardMessageCodec implements MessageCodec<Object> {
    public static final StandardMessageCodec INSTANCE = new StandardMessageCodec();
    private static final byte NULL = 0, TRUE = 1, FALSE = 2, INT = 3, LONG = 4, DOUBLE = 6,
            STRING = 7, BYTES = 8, LIST = 12, MAP = 13;

    @Override
    public ByteBuffer encodeMessage(Object message) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeValue(out, message);
        return ByteBuffer.wrap(out.toByteArray());
    }

    @Override
    public Object decodeMessage(ByteBuffer message) {
        // Flutter also throws when bytes remain after the value, but trailing bytes are ignored
        // here.
        return message == null ? null : readValue(message);
    }

    /**
     * Sizes go as fixed 4-byte big-endian ints with no 8-byte alignment, unlike Flutter's aligned,
     * native-order, variable-length form, so these bytes differ from the engine's.
     */
    public void writeValue(ByteArrayOutputStream out, Object v) {
        if (v == null) out.write(NULL);
        else if (v instanceof Boolean) out.write((Boolean) v ? TRUE : FALSE);
        else if (v instanceof Integer || v instanceof Short || v instanceof Byte) put(out, INT, ByteBuffer.allocate(4).putInt(((Number) v).intValue()));
        else if (v instanceof Long) put(out, LONG, ByteBuffer.allocate(8).putLong((Long) v));
        else if (v instanceof Double || v instanceof Float) put(out, DOUBLE, ByteBuffer.allocate(8).putDouble(((Number) v).doubleValue()));
        else if (v instanceof String || v instanceof byte[]) {
            byte[] b = v instanceof String ? ((String) v).getBytes(StandardCharsets.UTF_8) : (byte[]) v;
            put(out, v instanceof String ? STRING : BYTES, ByteBuffer.allocate(4).putInt(b.length));
            out.write(b, 0, b.length);
        } else if (v instanceof List) {
            put(out, LIST, ByteBuffer.allocate(4).putInt(((List<?>) v).size()));
            for (Object o : (List<?>) v) writeValue(out, o);
        } else if (v instanceof Map) {
            put(out, MAP, ByteBuffer.allocate(4).putInt(((Map<?, ?>) v).size()));
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) { writeValue(out, e.getKey()); writeValue(out, e.getValue()); }
        } else throw new IllegalArgumentException("Unsupported value: '" + v + "' of type '" + v.getClass() + "'");
    }

    private static void put(ByteArrayOutputStream out, byte type, ByteBuffer b) {
        out.write(type);
        out.write(b.array(), 0, b.capacity());
    }

    public Object readValue(ByteBuffer in) {
        byte type = in.get();
        switch (type) {
            case NULL: return null;
            case TRUE: return true;
            case FALSE: return false;
            case INT: return in.getInt();
            case LONG: return in.getLong();
            case DOUBLE: return in.getDouble();
            case STRING: case BYTES: {
                byte[] b = new byte[in.getInt()];
                in.get(b);
                return type == STRING ? new String(b, StandardCharsets.UTF_8) : b;
            }
            case LIST: {
                int n = in.getInt();
                List<Object> l = new ArrayList<>(n);
                for (int i = 0; i < n; i++) l.add(readValue(in));
                return l;
            }
            case MAP: {
                int n = in.getInt();
                Map<Object, Object> m = new HashMap<>();
                for (int i = 0; i < n; i++) m.put(readValue(in), readValue(in));
                return m;
            }
            default: throw new IllegalArgumentException("Message corrupted");
        }
    }
}
