// Stand-in for the Flutter engine: the Dart side of the channels, played by the start script and
// the tests in place of the Dart program. call() sends a method call to a plugin's channel and the
// Answer fills in when the plugin answers; what plugins send to Dart goes to the Listener.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import io.flutter.plugin.common.BinaryMessenger.BinaryReply;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.common.StandardMethodCodec;

public final class DartSide {
    /** A method call (method != null) or a plain message (method == null) from a plugin; returns Dart's reply. */
    public interface Listener { Object onMessage(String channel, String method, Object args); }

    /** A plugin's answer: kind is success, error or notImplemented (null until it comes). */
    public static class Answer implements MethodChannel.Result {
        public String kind;
        public Object value;
        private final Consumer<Answer> onAnswer;

        public Answer(Consumer<Answer> onAnswer) { this.onAnswer = onAnswer; }

        public void success(Object result) { done("success", result); }

        public void error(String code, String message, Object details) { done("error", Arrays.asList(code, message, details)); }

        public void notImplemented() { done("notImplemented", null); }

        private void done(String k, Object v) {
            kind = k;
            value = v;
            if (onAnswer != null) onAnswer.accept(this);
        }

        @Override
        public String toString() { return kind + (value == null ? "" : " " + JSONObject.wrap(value)); }
    }

    private final DartExecutor platform;
    private volatile Listener listener = (channel, method, args) -> null;

    DartSide(DartExecutor platform) { this.platform = platform; }

    public void setListener(Listener listener) { this.listener = listener; }

    public Answer call(String channel, String method, Object args) { return call(channel, method, args, new Answer(null)); }

    /** Sends the call as Dart does: it runs on the main looper; the answer comes when the plugin gives it. */
    public Answer call(String channel, String method, Object args, Answer answer) {
        ByteBuffer message = StandardMethodCodec.INSTANCE.encodeMethodCall(new MethodCall(method, args));
        new Handler(Looper.getMainLooper()).post(() -> platform.toPlatform(channel, message, reply -> StandardMethodCodec.INSTANCE.decodeEnvelope(reply, answer)));
        return answer;
    }

    /** A method call carries two values (method, arguments), a plain message one. */
    void receive(String channel, ByteBuffer message, BinaryReply reply) {
        Object first = StandardMessageCodec.INSTANCE.readValue(message);
        boolean isCall = message.hasRemaining();
        Object r = isCall ? listener.onMessage(channel, (String) first, StandardMessageCodec.INSTANCE.readValue(message)) : listener.onMessage(channel, null, first);
        if (reply != null) reply.reply(isCall ? StandardMethodCodec.INSTANCE.encodeSuccessEnvelope(r) : StandardMessageCodec.INSTANCE.encodeMessage(r));
    }

    /** JSON (as a script line gives it) to the values Dart would send. */
    public static Object fromJson(Object json) {
        if (json instanceof JSONObject) {
            Map<String, Object> m = new HashMap<>();
            for (Iterator<String> k = ((JSONObject) json).keys(); k.hasNext(); ) { String key = k.next(); m.put(key, fromJson(((JSONObject) json).opt(key))); }
            return m;
        }
        if (json instanceof JSONArray) {
            List<Object> l = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) l.add(fromJson(((JSONArray) json).opt(i)));
            return l;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
