// Stand-in for the Flutter engine: a named channel of method calls, both ways, over a BinaryMessenger.
package io.flutter.plugin.common;

import android.util.Log;

public class MethodChannel {
    public interface MethodCallHandler { void onMethodCall(MethodCall call, Result result); }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    private static final StandardMethodCodec codec = StandardMethodCodec.INSTANCE;
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Calls from the Dart side reach handler; a handler that throws answers an error. */
    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : (message, reply) -> {
            Result result = new Result() {
                public void success(Object r) { reply.reply(codec.encodeSuccessEnvelope(r)); }

                public void error(String code, String msg, Object details) { reply.reply(codec.encodeErrorEnvelope(code, msg, details)); }

                public void notImplemented() { reply.reply(null); }
            };
            try {
                handler.onMethodCall(codec.decodeMethodCall(message), result);
            } catch (RuntimeException e) {
                Log.e("MethodChannel", "method call failed: " + name, e);
                result.error("error", e.getMessage(), null);
            }
        });
    }

    /** Calls method on the Dart side. */
    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, codec.encodeMethodCall(new MethodCall(method, arguments)), null);
    }
}
