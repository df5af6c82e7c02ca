/*
 * Follows each D_BF_SYNC_SEVEN_DAY_DATA request through its stages and writes one space-separated
 * key=value log line per stage through EventCenter. registerSevenDayRequest creates a record keyed
 * by the Command object. onEnqueue, onSend, onLocalCallback and onAckReceived then update and log
 * that record, while onThreadState and onLifecycle dump the whole tracker and queue state. An ack
 * carries no request id, so it is matched to the oldest enqueued record not yet acked. The static
 * maps are guarded by the class lock through the synchronized public methods, and the private
 * helpers rely on it already being held.
 */
package com.ss.bluetooth.sscore.command;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.data.XsBaseData;
import com.ss.bluetooth.sscore.EventCenter;
import com.ss.bluetooth.sscore.log.BleLogContext;
import com.ss.bluetooth.ssenum.cmd.SendCmd;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;

public final class SameCmdDiagnosticTracker {

    private static final String PREFIX = "SEVEN_DAY_DIAG";
    /**
     * Source of requestSeq values. incrementAndGet makes the first request 1, so the -1 returned
     * by getRequestSeq never clashes with a real sequence.
     */
    private static final AtomicLong REQUEST_SEQ = new AtomicLong(0);
    /**
     * Keyed by object identity, so two Command objects that are equals() still get separate
     * records.
     */
    private static final Map<Command, DiagnosticRecord> RECORDS = new IdentityHashMap<>();
    /**
     * Every record per command in registration order; findByCallback walks it newest first, and
     * clearTrackedState uses it to find the RECORDS entries to drop.
     */
    private static final Map<SendCmd, List<DiagnosticRecord>> RECORDS_BY_CMD = new HashMap<>();
    /**
     * FIFO of enqueued records waiting for an ack; records join at the tail in onEnqueue and leave
     * from the head in pollFirstUnacked.
     */
    private static final Map<SendCmd, Deque<DiagnosticRecord>> OUTSTANDING_ACK = new HashMap<>();
    /**
     * Most recently registered record per command, used to log which earlier request a new
     * registration displaced.
     */
    private static final Map<SendCmd, DiagnosticRecord> LATEST_CALLBACK_OWNER = new HashMap<>();

    private SameCmdDiagnosticTracker() {
    }

    /**
     * Must run before the stage hooks, which ignore any command without a record. Registering the
     * same Command again replaces its RECORDS entry, but the old record stays in RECORDS_BY_CMD
     * and in any ack queue.
     */
    public static synchronized void registerSevenDayRequest(Command command,
                                                            int type,
                                                            String listData,
                                                            ICallback callback) {
        if (!isTracked(command)) {
            return;
        }
        SendCmd cmd = command.getCmd();
        long requestSeq = REQUEST_SEQ.incrementAndGet();
        // Read before the put below so the enter line can report the request this one displaces.
        DiagnosticRecord replaced = LATEST_CALLBACK_OWNER.get(cmd);

        DiagnosticRecord record = new DiagnosticRecord();
        record.commandRef = command;
        record.requestSeq = requestSeq;
        // For example, the third tracked request gets the id D_BF_SYNC_SEVEN_DAY_DATA#3.
        record.requestId = cmd.name() + "#" + requestSeq;
        record.traceId = BleLogContext.ensureTraceId();
        record.sendCmd = cmd;
        record.enterTime = System.currentTimeMillis();
        record.type = type;
        // 0 for null or empty data, the array length when the data parses as a JSON array, and -1
        // when it does not.
        record.listSize = parseListSize(listData);
        record.payloadSize = listData == null ? 0 : listData.length();
        record.expectedCallback = callback;
        record.expectedCallbackHash = getCallbackHash(callback);

        RECORDS.put(command, record);
        RECORDS_BY_CMD.computeIfAbsent(cmd, ignored -> new ArrayList<>()).add(record);
        LATEST_CALLBACK_OWNER.put(cmd, record);

        log(record, "enter",
                "enterTime=" + record.enterTime,
                "type=" + record.type,
                "listSize=" + record.listSize,
                "payloadSize=" + record.payloadSize,
                "callbackHash=" + record.expectedCallbackHash,
                "replacedRequestSeq=" + (replaced == null ? "-" : replaced.requestSeq),
                "replacedCallbackHash=" + (replaced == null ? "-" : replaced.expectedCallbackHash));
    }

    public static synchronized void onEnqueue(Command command, int queueSize, boolean idleBefore) {
        DiagnosticRecord record = RECORDS.get(command);
        if (record == null) {
            return;
        }
        // Only the first enqueue timestamps the record and queues it for an ack. A re-enqueue is
        // logged again but adds no second wait entry, so one ack still settles it.
        if (!record.enqueued) {
            record.enqueued = true;
            record.enqueueTime = System.currentTimeMillis();
            OUTSTANDING_ACK.computeIfAbsent(record.sendCmd, ignored -> new ArrayDeque<>()).addLast(record);
        }
        log(record, "enqueue",
                "queueSize=" + queueSize,
                "idleBefore=" + idleBefore,
                "enqueueTime=" + record.enqueueTime);
    }

    public static synchronized void onSend(Command command, int queueSize) {
        DiagnosticRecord record = RECORDS.get(command);
        if (record == null) {
            return;
        }
        // The resend count plus one; a command with 0 resends logs sendAttempt=1.
        record.sendAttempt = command.getResendAttempts() + 1;
        record.lastSendTime = System.currentTimeMillis();
        log(record, "send",
                "sendAttempt=" + record.sendAttempt,
                "queueSize=" + queueSize,
                "sendTime=" + record.lastSendTime);
    }

    public static synchronized void onLocalCallback(Command command,
                                                    ICallback actualCallback,
                                                    String invocationSource,
                                                    XsBaseData data) {
        DiagnosticRecord record = RECORDS.get(command);
        if (record == null) {
            return;
        }
        record.callbackTriggered = true;
        record.callbackTime = System.currentTimeMillis();

        // Finds which registered request owns the callback that was actually invoked. If that is
        // another request, the line logs callbackOverwritten=true with that request's seq.
        DiagnosticRecord ownerRecord = findByCallback(record.sendCmd, actualCallback);
        int actualHash = getCallbackHash(actualCallback);
        Object responseData = data == null ? null : data.getResponseData();
        Integer code = data == null ? null : data.getCode();

        log(record, "callback",
                "callbackSource=" + safe(invocationSource),
                "callbackTriggered=true",
                "callbackTime=" + record.callbackTime,
                "callbackCode=" + valueOf(code),
                "callbackResponse=" + safe(valueOf(responseData)),
                "expectedCallbackHash=" + record.expectedCallbackHash,
                "actualCallbackHash=" + actualHash,
                "callbackOwnerRequestSeq=" + (ownerRecord == null ? "-" : ownerRecord.requestSeq),
                "callbackOverwritten=" + (ownerRecord != null && ownerRecord.requestSeq != record.requestSeq));
    }

    public static synchronized void onAckReceived(SendCmd cmd, Integer state, String dataType) {
        if (!isTracked(cmd)) {
            return;
        }

        // An ack is attributed to the earliest request still waiting for one
        Deque<DiagnosticRecord> queue = OUTSTANDING_ACK.get(cmd);
        // Snapshot taken before polling, so the log shows the waiting requests as they were when
        // the ack arrived.
        List<String> before = collectOutstandingRequestSeqs(queue);
        // With requests 4 and 5 waiting, this ack marks 4 and removes it; the next ack goes to 5.
        DiagnosticRecord record = pollFirstUnacked(queue);
        // With no request waiting, the ack is logged with matchedBy=none and dash placeholders in
        // place of a record.
        if (record == null) {
            EventCenter.log(PREFIX
                    + " stage=ack"
                    + " sendCmd=" + cmd.name()
                    + " requestSeq=-"
                    + " requestId=-"
                    + " traceId=" + safe(BleLogContext.getTraceId())
                    + " matchedBy=none"
                    + " ackState=" + valueOf(state)
                    + " outstandingBefore=" + join(before)
                    + " ackPayload=" + safe(dataType));
            return;
        }

        record.ackReceived = true;
        record.ackTime = System.currentTimeMillis();
        record.ackState = state;
        log(record, "ack",
                "matchedBy=earliest_unacked",
                "ackReceived=true",
                "ackTime=" + record.ackTime,
                "ackState=" + valueOf(state),
                "outstandingBefore=" + join(before),
                "ackPayload=" + safe(dataType));
    }

    /**
     * Logs the sender's current command, the pending queue and the tracker state. It stays silent
     * unless the tracked command is involved or the tracker still holds state.
     */
    public static synchronized void onThreadState(String stage,
                                                  Command threadCurrent,
                                                  SendCmd replyCmd,
                                                  Queue<Command> pendingQueue,
                                                  String... details) {
        if (!shouldLogThreadState(threadCurrent, replyCmd, pendingQueue)) {
            return;
        }

        DiagnosticRecord currentRecord = RECORDS.get(threadCurrent);
        // Tracker fields always describe the tracked command, whatever replyCmd is.
        DiagnosticRecord latestCallback = LATEST_CALLBACK_OWNER.get(SendCmd.D_BF_SYNC_SEVEN_DAY_DATA);
        StringBuilder sb = new StringBuilder(PREFIX)
                .append(" stage=").append(safe(stage))
                .append(" traceId=").append(safe(BleLogContext.getTraceId()))
                .append(" reply=").append(replyCmd == null ? "-" : replyCmd.name())
                .append(" threadCurrentCmd=")
                .append(threadCurrent == null || threadCurrent.getCmd() == null ? "-" : threadCurrent.getCmd().name())
                .append(" threadCurrentRequestSeq=").append(currentRecord == null ? "-" : currentRecord.requestSeq)
                .append(" threadCurrentRequestTraceId=").append(currentRecord == null ? "-" : safe(currentRecord.traceId))
                .append(" queueSize=").append(pendingQueue == null ? 0 : pendingQueue.size())
                .append(" queueSevenDay=").append(join(collectQueueRequestSeqs(pendingQueue)))
                .append(" trackerOutstanding=").append(join(collectOutstandingRequestSeqs(OUTSTANDING_ACK.get(SendCmd.D_BF_SYNC_SEVEN_DAY_DATA))))
                .append(" trackerLatestCallbackSeq=").append(latestCallback == null ? "-" : latestCallback.requestSeq)
                .append(" trackerLatestCallbackTraceId=").append(latestCallback == null ? "-" : safe(latestCallback.traceId));
        appendExtras(sb, details);
        EventCenter.log(sb.toString());
    }

    /**
     * Logs the tracker state at a lifecycle point. When cleared is true, all records of the
     * tracked command are dropped after the line is written, so the line still shows what was
     * discarded.
     */
    public static synchronized void onLifecycle(String stage,
                                                String traceId,
                                                boolean cleared,
                                                String... details) {
        if (!hasTrackedState()) {
            return;
        }

        DiagnosticRecord latestCallback = LATEST_CALLBACK_OWNER.get(SendCmd.D_BF_SYNC_SEVEN_DAY_DATA);
        List<String> outstanding = collectOutstandingRequestSeqs(OUTSTANDING_ACK.get(SendCmd.D_BF_SYNC_SEVEN_DAY_DATA));
        List<String> records = collectAllRequestSeqs(SendCmd.D_BF_SYNC_SEVEN_DAY_DATA);

        StringBuilder sb = new StringBuilder(PREFIX)
                .append(" stage=lifecycle")
                .append(" lifecycleStage=").append(safe(stage))
                .append(" traceId=").append(safe(traceId))
                .append(" trackerOutstanding=").append(join(outstanding))
                .append(" trackerRecords=").append(join(records))
                .append(" trackerLatestCallbackSeq=").append(latestCallback == null ? "-" : latestCallback.requestSeq)
                .append(" trackerLatestCallbackTraceId=").append(latestCallback == null ? "-" : safe(latestCallback.traceId))
                .append(" clearTracker=").append(cleared);
        appendExtras(sb, details);
        EventCenter.log(sb.toString());

        // REQUEST_SEQ is left alone, so numbering continues across a clear.
        if (cleared) {
            clearTrackedState();
        }
    }

    /**
     * Returns -1 for a command with no record, including untracked commands and ones dropped by a
     * clear.
     */
    public static synchronized long getRequestSeq(Command command) {
        DiagnosticRecord record = RECORDS.get(command);
        return record == null ? -1L : record.requestSeq;
    }

    /**
     * Unlike a lifecycle clear, this also restarts numbering so the next request gets 1.
     */
    public static synchronized void resetForTest() {
        REQUEST_SEQ.set(0);
        RECORDS.clear();
        RECORDS_BY_CMD.clear();
        OUTSTANDING_ACK.clear();
        LATEST_CALLBACK_OWNER.clear();
    }

    private static boolean isTracked(Command command) {
        return command != null && isTracked(command.getCmd());
    }

    private static boolean isTracked(SendCmd cmd) {
        return cmd == SendCmd.D_BF_SYNC_SEVEN_DAY_DATA;
    }

    /**
     * True when the current command, the reply or any queued command is the tracked one; otherwise
     * it depends on whether the tracker still holds any state.
     */
    private static boolean shouldLogThreadState(Command threadCurrent,
                                                SendCmd replyCmd,
                                                Queue<Command> pendingQueue) {
        if (isTracked(threadCurrent) || isTracked(replyCmd)) {
            return true;
        }
        if (pendingQueue == null) {
            return hasTrackedState();
        }
        for (Command command : pendingQueue) {
            if (isTracked(command)) {
                return true;
            }
        }
        return hasTrackedState();
    }

    /**
     * Any registration leaves entries in RECORDS_BY_CMD and LATEST_CALLBACK_OWNER, so this stays
     * true until clearTrackedState, even after every ack.
     */
    private static boolean hasTrackedState() {
        return !collectOutstandingRequestSeqs(OUTSTANDING_ACK.get(SendCmd.D_BF_SYNC_SEVEN_DAY_DATA)).isEmpty()
                || !collectAllRequestSeqs(SendCmd.D_BF_SYNC_SEVEN_DAY_DATA).isEmpty()
                || LATEST_CALLBACK_OWNER.containsKey(SendCmd.D_BF_SYNC_SEVEN_DAY_DATA);
    }

    // Newest record registered with the given callback instance
    private static DiagnosticRecord findByCallback(SendCmd cmd, ICallback callback) {
        List<DiagnosticRecord> list = RECORDS_BY_CMD.get(cmd);
        // Callbacks match by reference, not equals, and a null callback never matches.
        if (list == null || callback == null) {
            return null;
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            DiagnosticRecord record = list.get(i);
            if (record.expectedCallback == callback) {
                return record;
            }
        }
        return null;
    }

    /**
     * Takes entries from the head, dropping any already flagged as acked, until it finds one still
     * waiting. Once the deque runs empty it returns null and leaves the empty deque in the map.
     */
    private static DiagnosticRecord pollFirstUnacked(Deque<DiagnosticRecord> queue) {
        if (queue == null) {
            return null;
        }
        while (!queue.isEmpty()) {
            DiagnosticRecord record = queue.pollFirst();
            if (record != null && !record.ackReceived) {
                return record;
            }
        }
        return null;
    }

    /**
     * Read-only walk that lists the seqs still waiting, in enqueue order, without changing the
     * deque.
     */
    private static List<String> collectOutstandingRequestSeqs(Deque<DiagnosticRecord> queue) {
        List<String> result = new ArrayList<>();
        if (queue == null) {
            return result;
        }
        for (DiagnosticRecord record : queue) {
            if (record != null && !record.ackReceived) {
                result.add(String.valueOf(record.requestSeq));
            }
        }
        return result;
    }

    private static List<String> collectAllRequestSeqs(SendCmd cmd) {
        List<String> result = new ArrayList<>();
        List<DiagnosticRecord> list = RECORDS_BY_CMD.get(cmd);
        if (list == null) {
            return result;
        }
        for (DiagnosticRecord record : list) {
            if (record != null) {
                result.add(String.valueOf(record.requestSeq));
            }
        }
        return result;
    }

    /**
     * Queued commands with no record, such as other command types, are skipped.
     */
    private static List<String> collectQueueRequestSeqs(Queue<Command> queue) {
        List<String> result = new ArrayList<>();
        if (queue == null) {
            return result;
        }
        for (Command queued : queue) {
            DiagnosticRecord record = RECORDS.get(queued);
            if (record != null) {
                result.add(String.valueOf(record.requestSeq));
            }
        }
        return result;
    }

    /**
     * Each line starts with the prefix, stage and record identity, followed by the non-empty
     * details in the order given.
     */
    private static void log(DiagnosticRecord record, String stage, String... details) {
        StringBuilder sb = new StringBuilder(PREFIX)
                .append(" stage=").append(stage)
                .append(" requestSeq=").append(record.requestSeq)
                .append(" requestId=").append(record.requestId)
                .append(" traceId=").append(safe(record.traceId))
                .append(" sendCmd=").append(record.sendCmd.name())
                .append(" type=").append(record.type);
        for (String detail : details) {
            if (detail == null || detail.isEmpty()) {
                continue;
            }
            sb.append(' ').append(detail);
        }
        EventCenter.log(sb.toString());
    }

    private static void appendExtras(StringBuilder sb, String... details) {
        // A varargs parameter can still receive an explicit null array.
        if (details == null) {
            return;
        }
        for (String detail : details) {
            if (detail == null || detail.isEmpty()) {
                continue;
            }
            sb.append(' ').append(detail);
        }
    }

    /**
     * Clears the tracked command from all four maps. RECORDS is keyed by Command, so its entries
     * are found through each record's commandRef.
     */
    private static void clearTrackedState() {
        SendCmd cmd = SendCmd.D_BF_SYNC_SEVEN_DAY_DATA;
        OUTSTANDING_ACK.remove(cmd);
        LATEST_CALLBACK_OWNER.remove(cmd);
        List<DiagnosticRecord> records = RECORDS_BY_CMD.remove(cmd);
        if (records != null) {
            for (DiagnosticRecord record : records) {
                if (record != null && record.commandRef != null) {
                    RECORDS.remove(record.commandRef);
                }
            }
        }
    }

    private static int parseListSize(String listData) {
        if (listData == null || listData.isEmpty()) {
            return 0;
        }
        try {
            return new JSONArray(listData).length();
        } catch (Exception ignored) {
            // -1 marks data that is not a JSON array, which keeps it apart from 0 for no data.
            return -1;
        }
    }

    private static int getCallbackHash(ICallback callback) {
        // 0 stands for a missing callback. The identity hash tells instances apart even when they
        // are equals().
        return callback == null ? 0 : System.identityHashCode(callback);
    }

    /**
     * A null or empty list gives "-", and [4, 5] gives "4,5".
     */
    private static String join(List<String> values) {
        if (values == null || values.isEmpty()) {
            return "-";
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            if (i > 0) {
                result.append(',');
            }
            result.append(values.get(i));
        }
        return result.toString();
    }

    private static String valueOf(Object value) {
        return value == null ? "-" : String.valueOf(value);
    }

    // Keeps log values as single space-free tokens
    private static String safe(String value) {
        if (value == null || value.isEmpty()) {
            return "-";
        }
        // Spaces, newlines and carriage returns each become an underscore, so "a b\nc" becomes
        // "a_b_c".
        return value.replace(' ', '_').replace('\n', '_').replace('\r', '_');
    }

    /**
     * Mutable per-request state. Time fields stay 0 until their stage happens, and ackState stays
     * null until an ack is matched.
     */
    private static final class DiagnosticRecord {
        Command commandRef;
        long requestSeq;
        String requestId;
        String traceId;
        SendCmd sendCmd;
        int type;
        int listSize;
        int payloadSize;
        long enterTime;
        long enqueueTime;
        long lastSendTime;
        long callbackTime;
        long ackTime;
        int sendAttempt;
        boolean enqueued;
        boolean callbackTriggered;
        boolean ackReceived;
        Integer ackState;
        ICallback expectedCallback;
        int expectedCallbackHash;
    }
}
