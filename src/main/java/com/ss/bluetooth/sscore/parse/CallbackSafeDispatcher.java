/*
 * Routes parsed device messages to their listeners. Live data goes to each operation's persistent
 * callback for a CBType. Missing operations or callbacks are logged and skipped, so one gap does
 * not stop delivery to the rest. Command replies bypass the operations and complete the pending
 * transaction for their SendCmd through SdkPresenter.
 */
package com.ss.bluetooth.sscore.parse;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.sscore.EventCenter;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.operation.ScaleOperation;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.cmd.ReceiveCmd;
import com.ss.bluetooth.ssenum.cmd.SendCmd;

import java.util.List;

public final class CallbackSafeDispatcher {

    private CallbackSafeDispatcher() {
    }

    /**
     * A null or empty list returns silently without logging; a null cbType is logged as "null".
     */
    public static void dispatchPersistence(List<ScaleOperation> operations, CBType cbType, Object payload, String parserName, ReceiveCmd receiveCmd) {
        if (operations == null || operations.isEmpty()) {
            return;
        }
        for (ScaleOperation operation : operations) {
            if (operation == null) {
                logMissing(parserName, "persistence", cbType == null ? "null" : cbType.name(), receiveCmd, "null");
                continue;
            }
            ICallback callback = operation.getPersistenceTypeCallback(cbType);
            if (callback == null) {
                logMissing(parserName, "persistence", cbType == null ? "null" : cbType.name(), receiveCmd, operation.getClass().getSimpleName());
                continue;
            }
            // The payload is passed unchanged, so every operation receives the same object.
            callback.onCall(payload);
        }
    }

    /**
     * The operations list is not read; the reply is matched by sendCmd alone. A null sendCmd logs
     * and drops the payload.
     */
    public static void dispatchCommand(List<ScaleOperation> operations, SendCmd sendCmd, Object payload, String parserName, ReceiveCmd receiveCmd) {
        if (sendCmd == null) {
            logMissing(parserName, "command", "null", receiveCmd, "none");
            return;
        }
        EventCenter.log("ble-cmd-complete|parser=" + parserName + "|receiveCmd=" + receiveCmd + "|sendCmd=" + sendCmd.name());
        SdkPresenter.getInstance().completeTransaction(sendCmd, payload);
    }

    /**
     * Emits one pipe-separated line, for example
     * callback-missing|parser=GripParse|channel=persistence|target=weight|receiveCmd=U_GRIP_WEIGHT|operation=GripBLEOperation.
     */
    private static void logMissing(String parserName, String channel, String target, ReceiveCmd receiveCmd, String operation) {
        EventCenter.log("callback-missing|parser=" + parserName
                + "|channel=" + channel
                + "|target=" + target
                + "|receiveCmd=" + (receiveCmd == null ? "null" : receiveCmd.name())
                + "|operation=" + operation);
    }
}
