// Stand-in for the Flutter engine: a named channel of plain messages to the Dart side.
package io.flutter.plugin.common;

public final class BasicMessageChannel<T> {
    public interface Reply<T> { void reply(T reply); }

    private final BinaryMessenger messenger;
    private final String name;
    private final MessageCodec<T> codec;

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void send(T message) { send(message, null); }

    /** Sends message; callback gets the Dart side's reply. */
    public void send(T message, Reply<T> callback) {
        messenger.send(name, codec.encodeMessage(message), callback == null ? null : r -> callback.reply(codec.decodeMessage(r)));
    }
}
