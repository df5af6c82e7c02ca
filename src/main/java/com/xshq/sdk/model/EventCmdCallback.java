package com.xshq.sdk.model;

/**
 * Receives each frame that {@link com.xshq.sdk.Protocol#parseData} decodes.
 */
public interface EventCmdCallback {

    void onCmd(Event event);

    /** One decoded scale→app frame. */
    class Event {
        /** A ReceiveCmd name. */
        public String cmd;
        /** The frame's payload as a JSON object text, with the field names the parsers read. */
        public String data;
        /** True when the scale expects {@link #respondBytes} written back (an ack). */
        public boolean isNeedRespond;
        public byte[] respondBytes;

        public Event(String cmd, String data, boolean isNeedRespond, byte[] respondBytes) {
            this.cmd = cmd;
            this.data = data;
            this.isNeedRespond = isNeedRespond;
            this.respondBytes = respondBytes;
        }
    }
}
