// Stand-in for the Flutter engine: the byte pipe between the plugins and the Dart side.
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
    /** Sends to the Dart side; callback (may be null) gets the Dart side's reply. */
    void send(String channel, ByteBuffer message, BinaryReply callback);

    /** Sets (or, with null, clears) the handler for messages from the Dart side on this channel. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler { void onMessage(ByteBuffer message, BinaryReply reply); }

    interface BinaryReply { void reply(ByteBuffer reply); }
}
