/*
 * Serialises command writes on one scheduler thread: intents queue up, only one is written and
 * awaited at a time, and protocol events finish it by matching completion ids. Response payloads
 * from incoming events jump ahead of queued commands. All mutable state is touched only inside
 * scheduler tasks, so submit and accept just post work and pump decides what to write next.
 * Completion events that arrive while a write is in flight are held and replayed after its
 * callback returns, so a reply cannot finish a command before its own write is confirmed.
 */
package com.ss.bluetooth.transaction;

import com.ss.bluetooth.config.BluetoothConfig;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

public final class CommandTransactions {
    private final PayloadWriter payloadWriter;
    private final TransactionScheduler scheduler;
    /**
     * Intents waiting to be written, in submission order.
     */
    private final Deque<Pending<?>> queued = new ArrayDeque<>();
    /**
     * SEND_ONLY commands already written; they no longer block the queue but a matching completion
     * id can still finish them.
     */
    private final Deque<Pending<?>> delayedCompletions = new ArrayDeque<>();
    /**
     * Completion events that arrived during a write, replayed in arrival order once it ends.
     */
    private final Deque<ProtocolEvent> deferredCompletions = new ArrayDeque<>();
    /**
     * Payloads to write back to the device; they go before any queued command.
     */
    private final Deque<ResponseWrite> responses = new ArrayDeque<>();

    /**
     * The single command written and awaiting its completion or timeout.
     */
    private Pending<?> active;
    /**
     * True while any write, command or response, awaits its callback; it blocks pump and delays
     * completions.
     */
    private boolean writeActive;
    private boolean responseActive;
    /**
     * Raised for every response write and copied to activeResponseToken, so callbacks from earlier
     * response writes are ignored.
     */
    private int responseToken;
    private int activeResponseToken;
    /**
     * Once set it is never cleared.
     */
    private boolean closed;

    public CommandTransactions(PayloadWriter payloadWriter,
                               TransactionScheduler scheduler) {
        if (payloadWriter == null || scheduler == null) {
            throw new IllegalArgumentException("payload writer and scheduler are required");
        }
        this.payloadWriter = payloadWriter;
        this.scheduler = scheduler;
    }

    public <T> void submit(CommandIntent<T> intent) {
        // After close the callback gets CLOSED directly and the intent is never queued.
        scheduler.execute(() -> {
            if (closed) {
                notifyFailure(intent, TransactionFailure.CLOSED);
                return;
            }
            queued.addLast(new Pending<>(intent));
            pump();
        });
    }

    public void accept(ProtocolEvent event) {
        if (event == null) {
            return;
        }
        scheduler.execute(() -> {
            if (closed) {
                return;
            }
            // A response is written first; its completion, if any, runs only after that write
            // succeeds and is dropped if the write fails.
            if (event.getResponsePayload() != null) {
                responses.addLast(new ResponseWrite(
                        event.getResponsePayload(),
                        event.hasCompletion() ? event : null));
                pump();
                return;
            }
            if (event.hasCompletion()) {
                completeWhenSafe(event);
            }
        });
    }

    public boolean isIdle() {
        final AtomicBoolean idle = new AtomicBoolean(false);
        // Blocks until the scheduler has read the state. If executeAndWait returns before the task
        // runs, as the interface default does, the result stays false.
        scheduler.executeAndWait(() -> idle.set(
                active == null
                        && queued.isEmpty()
                        && delayedCompletions.isEmpty()
                        && responses.isEmpty()
                        && !writeActive
                        && !responseActive));
        return idle.get();
    }

    public void close() {
        scheduler.executeAndWait(this::closeOnScheduler);
    }

    /**
     * Fails the active command, then queued, then delayed ones with CLOSED; responses and deferred
     * events are dropped without callbacks. Timeouts still scheduled later find closed set and do
     * nothing.
     */
    private void closeOnScheduler() {
        if (closed) {
            return;
        }
        closed = true;

        Pending<?> current = active;
        if (current != null) {
            active = null;
            finishFailure(current, TransactionFailure.CLOSED);
        }
        while (!queued.isEmpty()) {
            finishFailure(queued.removeFirst(), TransactionFailure.CLOSED);
        }
        while (!delayedCompletions.isEmpty()) {
            finishFailure(delayedCompletions.removeFirst(), TransactionFailure.CLOSED);
        }
        responses.clear();
        deferredCompletions.clear();
    }

    /**
     * Nothing is written while a write is in flight; otherwise a response goes first, then the
     * next command if none is active. A command stays active after its write until completed,
     * timed out or failed, so commands never overlap.
     */
    private void pump() {
        if (writeActive || responseActive) {
            return;
        }
        if (!responses.isEmpty()) {
            writeResponse(responses.removeFirst());
            return;
        }
        if (active != null || queued.isEmpty()) {
            return;
        }

        Pending<?> pending = queued.removeFirst();
        active = pending;
        writeActive = true;
        writePayload(pending);
    }

    private void writePayload(Pending<?> pending) {
        final byte[] payload;
        try {
            // Encoding happens at each attempt, so a retry runs the encoder again.
            payload = pending.intent.getEncoder().encode();
        } catch (Throwable t) {
            writeActive = false;
            active = null;
            finishFailure(pending, TransactionFailure.ENCODING);
            pump();
            return;
        }
        // A null or empty payload counts as an encoding failure and the queue moves on.
        if (payload == null || payload.length == 0) {
            writeActive = false;
            active = null;
            finishFailure(pending, TransactionFailure.ENCODING);
            pump();
            return;
        }

        // attempt counts writes for the retry limit; the new writeToken marks callbacks from
        // earlier attempts as stale.
        pending.attempt++;
        final int token = ++pending.writeToken;
        try {
            // The callback is re-posted to the scheduler so its state changes stay on that thread.
            payloadWriter.write(payload, success ->
                    scheduler.execute(() ->
                            onPayloadComplete(pending, token, payload, success)));
        } catch (Throwable t) {
            // PayloadWriter must report terminal results through the callback. Keep
            // the queue alive if an implementation violates the contract.
            // A caller may still report completion after this fallback. Payload
            // completion is guarded by the write state, while completion ids retain
            // their normal ownership checks.
            onPayloadComplete(pending, token, payload, false);
        }
    }

    private void onPayloadComplete(Pending<?> pending, int token, byte[] payload, boolean success) {
        // Ignores callbacks from an older attempt, for a command no longer active, or after close.
        if (closed || active != pending || pending.writeToken != token || !writeActive) {
            return;
        }
        writeActive = false;

        if (!success) {
            active = null;
            finishFailure(pending, TransactionFailure.PHYSICAL_WRITE);
            drainDeferredCompletions();
            pump();
            return;
        }

        // SEND_ONLY leaves the active slot once written so the next command can go out; a later
        // matching completion finds it in delayedCompletions.
        if (pending.intent.getLevel() == BluetoothConfig.CmdLevel.SEND_ONLY) {
            active = null;
            delayedCompletions.addLast(pending);
            drainDeferredCompletions();
            pump();
            return;
        }

        // Other levels stay active and wait for a completion or the timeout.
        scheduleTimeout(pending, payload);
        // Replaying deferred events before pump lets a reply that raced the write callback finish
        // this command before another is written.
        drainDeferredCompletions();
        pump();
    }

    private void scheduleTimeout(Pending<?> pending, byte[] payload) {
        // Takes the first positive of the level timeout, the intent watchdog and the writer
        // estimate; e.g. 0, 0 and 3000 give 3000 ms. If all are zero no timeout is set and only a
        // completion or close releases the command.
        long timeoutMs = pending.intent.getLevel().timeoutMs;
        if (timeoutMs <= 0) {
            timeoutMs = pending.intent.getWatchdogMs();
        }
        if (timeoutMs <= 0) {
            timeoutMs = payloadWriter.watchdogMs(payload);
        }
        if (timeoutMs <= 0) {
            return;
        }
        final int token = ++pending.timeoutToken;
        pending.timeout = scheduler.schedule(() -> onTimeout(pending, token), timeoutMs);
    }

    private void onTimeout(Pending<?> pending, int token) {
        if (closed || active != pending || pending.timeoutToken != token || pending.completed) {
            return;
        }
        // The command leaves the active slot with neither callback called, and a later completion
        // no longer finds it.
        if (pending.intent.getLevel() == BluetoothConfig.CmdLevel.NO_TIMEOUT) {
            active = null;
            pump();
            return;
        }
        // Retries while attempt is at most maxRetry; e.g. maxRetry 2 allows three writes in total
        // before ACK_TIMEOUT.
        if (pending.attempt <= pending.intent.getLevel().maxRetry) {
            writeActive = true;
            writePayload(pending);
            return;
        }
        active = null;
        finishFailure(pending, TransactionFailure.ACK_TIMEOUT);
        pump();
    }

    private void writeResponse(ResponseWrite response) {
        // Setting both flags keeps command writes and completions from interleaving with the
        // response write.
        responseActive = true;
        writeActive = true;
        final int token = ++responseToken;
        activeResponseToken = token;
        try {
            payloadWriter.write(response.payload, success ->
                    scheduler.execute(() -> onResponseComplete(response, token, success)));
        } catch (Throwable t) {
            onResponseComplete(response, token, false);
        }
    }

    private void onResponseComplete(ResponseWrite response, int token, boolean success) {
        if (!responseActive || activeResponseToken != token) {
            return;
        }
        // A failed response write still clears the flags and pumps; only its attached completion
        // is discarded.
        responseActive = false;
        writeActive = false;
        if (success && response.eventAfterWrite != null) {
            completeWhenSafe(response.eventAfterWrite);
        }
        drainDeferredCompletions();
        pump();
    }

    private void completeWhenSafe(ProtocolEvent event) {
        if (writeActive) {
            // Hold the event until the current write has finished.
            deferredCompletions.addLast(event);
            return;
        }
        if (event.isIntermediate()) {
            intermediate(event.getCompletionId(), event.getCompletionResult());
        } else {
            complete(event.getCompletionId(), event.getCompletionResult());
        }
    }

    /**
     * Passes a partial result to the active command's onComplete without retiring it, so
     * onComplete can run several times for one command. Delayed SEND_ONLY commands never receive
     * intermediates.
     */
    private void intermediate(String completionId, Object result) {
        Pending<?> current = active;
        if (current == null
                || !current.intent.getCompletionId().equals(completionId)
                || current.completed) {
            return;
        }
        cancelTimeout(current);
        try {
            finishCallback(current, result);
        } catch (Throwable ignored) {
        }
        // Restart the watchdog without retiring the active transaction.
        scheduleTimeout(current, new byte[0]);
    }

    private void drainDeferredCompletions() {
        if (writeActive) {
            return;
        }
        while (!deferredCompletions.isEmpty()) {
            ProtocolEvent event = deferredCompletions.removeFirst();
            if (event.isIntermediate()) {
                intermediate(event.getCompletionId(), event.getCompletionResult());
            } else {
                complete(event.getCompletionId(), event.getCompletionResult());
            }
        }
    }

    private void complete(String completionId, Object result) {
        // Delayed SEND_ONLY commands are searched first, oldest first, and only the first match is
        // finished; then the active command if ids match. An id that matches nothing is ignored.
        Iterator<Pending<?>> delayedIterator = delayedCompletions.iterator();
        while (delayedIterator.hasNext()) {
            Pending<?> pending = delayedIterator.next();
            if (pending.intent.getCompletionId().equals(completionId)) {
                delayedIterator.remove();
                finishSuccess(pending, result);
                return;
            }
        }

        Pending<?> current = active;
        if (current != null && current.intent.getCompletionId().equals(completionId)) {
            active = null;
            cancelTimeout(current);
            finishSuccess(current, result);
            // Only finishing the active command frees the slot, so only this path pumps.
            pump();
        }
    }

    private void finishSuccess(Pending<?> pending, Object result) {
        // completed stops a command from getting two final results or both success and failure;
        // callback exceptions are swallowed so the queue keeps running.
        if (pending.completed) {
            return;
        }
        pending.completed = true;
        try {
            finishCallback(pending, result);
        } catch (Throwable ignored) {
        }
    }

    @SuppressWarnings("unchecked")
    private void finishCallback(Pending<?> pending, Object result) {
        ((TransactionCallback<Object>) pending.intent.getCallback()).onComplete(result);
    }

    private void finishFailure(Pending<?> pending, TransactionFailure failure) {
        if (pending.completed) {
            return;
        }
        pending.completed = true;
        try {
            pending.intent.getCallback().onFailure(failure);
        } catch (Throwable ignored) {
        }
    }

    /**
     * For intents rejected before they are wrapped in Pending, so there is no completed flag to
     * check.
     */
    private <T> void notifyFailure(CommandIntent<T> intent, TransactionFailure failure) {
        try {
            intent.getCallback().onFailure(failure);
        } catch (Throwable ignored) {
        }
    }

    private void cancelTimeout(Pending<?> pending) {
        if (pending.timeout != null) {
            pending.timeout.cancel();
            pending.timeout = null;
        }
        // Raising timeoutToken also disarms a timeout task that was not removed in time.
        pending.timeoutToken++;
    }

    private static final class Pending<T> {
        private final CommandIntent<T> intent;
        private TransactionScheduler.Cancellable timeout;
        /**
         * Count of writes so far, compared with the level's maxRetry.
         */
        private int attempt;
        /**
         * Changes on every write so that only the latest write callback is acted on.
         */
        private int writeToken;
        private int timeoutToken;
        /**
         * Set by the first final success or failure; later results are ignored.
         */
        private boolean completed;

        private Pending(CommandIntent<T> intent) {
            this.intent = intent;
        }
    }

    private static final class ResponseWrite {
        private final byte[] payload;
        /**
         * Completion applied after the payload is written, or null for a plain response.
         */
        private final ProtocolEvent eventAfterWrite;

        private ResponseWrite(byte[] payload, ProtocolEvent eventAfterWrite) {
            this.payload = payload;
            this.eventAfterWrite = eventAfterWrite;
        }
    }
}
