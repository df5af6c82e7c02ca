// Stand-in for the Flutter engine: method calls and their answers (envelopes) as bytes. A call is
// two values (method, arguments); an answer is 0 + result, or 1 + code, message, details; a null
// answer means not implemented.
package io.flutter.plugin.common;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public final class StandardMethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();
    private final StandardMessageCodec codec = StandardMessageCodec.INSTANCE;

    public ByteBuffer encodeMethodCall(MethodCall call) { return bytes(call.method, call.arguments); }

    public MethodCall decodeMethodCall(ByteBuffer in) { return new MethodCall((String) codec.readValue(in), codec.readValue(in)); }

    public ByteBuffer encodeSuccessEnvelope(Object result) { return bytes(0, result); }

    public ByteBuffer encodeErrorEnvelope(String code, String message, Object details) { return bytes(1, code, message, details); }

    /** Hands an answer to the caller's Result. */
    public void decodeEnvelope(ByteBuffer in, MethodChannel.Result result) {
        if (in == null) result.notImplemented();
        else if ((Integer) codec.readValue(in) == 0) result.success(codec.readValue(in));
        else result.error((String) codec.readValue(in), (String) codec.readValue(in), codec.readValue(in));
    }

    private ByteBuffer bytes(Object... values) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Object v : values) codec.writeValue(out, v);
        return ByteBuffer.wrap(out.toByteArray());
    }
}
