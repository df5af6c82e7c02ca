package com.ss.bluetooth.transaction;

import java.util.Arrays;

/**
 * Describes what the transaction queue should do with one incoming message: write a response
 * payload back, deliver a result for a completion id, or both, and whether that result is final or
 * intermediate. Payload bytes are copied on the way in and on the way out, so later changes to a
 * caller's array cannot alter a queued response.
 */
public final class ProtocolEvent {
    private final String completionId;
    private final Object completionResult;
    private final byte[] responsePayload;
    private final boolean intermediate;

    private ProtocolEvent(String completionId, Object completionResult, byte[] responsePayload, boolean intermediate) {
        this.completionId = completionId;
        this.completionResult = completionResult;
        this.responsePayload = responsePayload == null ? null : Arrays.copyOf(responsePayload, responsePayload.length);
        this.intermediate = intermediate;
    }

    private ProtocolEvent(String completionId, Object completionResult, byte[] responsePayload) {
        this(completionId, completionResult, responsePayload, false);
    }

    public static ProtocolEvent intermediate(String completionId, Object completionResult) {
        return new ProtocolEvent(completionId, completionResult, null, true);
    }

    public static ProtocolEvent responseAndIntermediate(
            String completionId,
            Object completionResult,
            byte[] responsePayload) {
        // Written back first, then delivered as a partial result that keeps the command active.
        return new ProtocolEvent(completionId, completionResult, responsePayload, true);
    }

    public boolean isIntermediate() { return intermediate; }

    /**
     * Final result that finishes the matching command.
     */
    public static ProtocolEvent completion(String completionId, Object completionResult) {
        return new ProtocolEvent(completionId, completionResult, null);
    }

    public static ProtocolEvent response(byte[] responsePayload) {
        // Written back without finishing any command.
        return new ProtocolEvent(null, null, responsePayload);
    }

    public static ProtocolEvent responseAndCompletion(String completionId, Object completionResult, byte[] responsePayload) {
        return new ProtocolEvent(completionId, completionResult, responsePayload);
    }

    /**
     * A null completion id means the event carries only a response.
     */
    public boolean hasCompletion() { return completionId != null; }
    public String getCompletionId() { return completionId; }
    public Object getCompletionResult() { return completionResult; }
    public byte[] getResponsePayload() {
        return responsePayload == null ? null : Arrays.copyOf(responsePayload, responsePayload.length);
    }
}
