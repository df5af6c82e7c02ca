// Stand-in for the Flutter engine: the plugins' messenger. Its Dart side (field dart) plays the
// Dart program: the start script and the tests call the plugins through it.
package io.flutter.embedding.engine.dart;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.flutter.plugin.common.BinaryMessenger;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    public final DartSide dart = new DartSide(this);

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) { dart.receive(channel, message, callback); }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    /** A message from the Dart side; with no handler on the channel the answer is null (not implemented). */
    void toPlatform(String channel, ByteBuffer message, BinaryReply reply) {
        BinaryMessageHandler h = handlers.get(channel);
        if (h == null) reply.reply(null);
        else h.onMessage(message, reply);
    }
}
