/*
 * Holds one outgoing device command: its SendCmd, a param string, the creation time, a callback, a
 * reply flag and a resend counter. parse encodes it through Protocol, using the command's enum
 * name, the param and a random code that the caller supplies.
 */
package com.ss.bluetooth.sscore.command;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.ssenum.cmd.SendCmd;
import com.xshq.sdk.Protocol;

public class Command {
    private SendCmd cmd;
    private String param;
    // 是否收到回执
    private boolean isReplyReceived;
    /**
     * Starts at -1, so the first incrementResendAttempts brings it to 0.
     */
    private int count = -1;
    private long timestamp;
    private ICallback callback;

    public Command(SendCmd cmd, String param) {
        this.cmd = cmd;
        this.param = param;
        this.timestamp = System.currentTimeMillis();
    }

    public ICallback getCallback() {
        return callback;
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    public SendCmd getCmd() {
        return cmd;
    }

    public int getResendAttempts() {
        return count;
    }

    public void incrementResendAttempts() {
        count++;
    }

    public boolean isReplyReceived() {
        return isReplyReceived;
    }

    public void setReplyReceived(boolean replyReceived) {
        isReplyReceived = replyReceived;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public byte[] parse(Protocol protocol, String randomCode) {
        // Any null input returns null before Protocol is called; an empty param string still gets
        // encoded.
        if (param == null || randomCode == null || cmd == null) {
            return null;
        }
        return protocol.getFuncBuffer(randomCode, cmd.name(), param);
    }

    @Override
    public String toString() {
        return "Command{" +
                "cmd=" + cmd +
                ", param='" + param + '\'' +
                ", isReplyReceived=" + isReplyReceived +
                ", timestamp=" + timestamp +
                ", count=" + count +
                '}';
    }
}
