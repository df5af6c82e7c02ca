/*
 * Handles tape-measure messages from the device. U_TAP_RESULT becomes an XsTapTestInfo that is
 * broadcast to each operation's persistent tapResult callback. Any other command is treated as a
 * unit-change reply: it is acknowledged to the device when it maps to a send command, and the
 * outcome goes to each operation waiting on D_TAP_CHANGE_UNIT. Malformed JSON is rethrown as a
 * RuntimeException.
 */
package com.ss.bluetooth.sscore.parse;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.data.XsTapTestInfo;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.blestate.BluetoothContext;
import com.ss.bluetooth.sscore.operation.ScaleOperation;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.ParseType;
import com.ss.bluetooth.ssenum.SSdkCode;
import com.ss.bluetooth.ssenum.cmd.ReceiveCmd;
import com.ss.bluetooth.ssenum.cmd.SendCmd;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TapParse implements IParse {

    @Override
    public void doParse(String receiveData, ReceiveCmd cmd) {
        try {
            JSONObject object = new JSONObject(receiveData);
            BluetoothContext context = SdkPresenter.getInstance().getContext();
            List<ScaleOperation> list = context.getOperationList();

            // This is computed for every command but used only in the reply branch. A null mapping
            // means no acknowledgement is sent.
            SendCmd send_cmd = ReceiveCmd.mapToSend(cmd);
            if (cmd == ReceiveCmd.U_TAP_RESULT) {
                // Missing fields give an empty length, unit 0 and lockTag false, as optString,
                // optInt and optBoolean default.
                String length = object.optString("length");
                int unit = object.optInt("unit");
                boolean lockTag = object.optBoolean("lockTag");
                XsTapTestInfo info = new XsTapTestInfo(length, unit, lockTag);

                // Broadcast to all operations to be processed by each operation
                for (ScaleOperation operation : list) {
                    ICallback callback = operation.getPersistenceTypeCallback(CBType.tapResult);
                    if (callback != null) {
                        callback.onCall(info);
                    }
                }
            } else {
                // Reply to the device when the command maps to a send command
                if (send_cmd != null) {
                    SdkPresenter.getInstance().reply(send_cmd);
                }

                // Broadcast callback after receiving result
                boolean success = object.optBoolean("result");
                // A missing or false result becomes TAPE_MEASURE_UNIT_UNSUPPORTED, and only true
                // gives SUCCESS. For example, {"result":true} reports SUCCESS, while {} reports
                // unsupported.
                SSdkCode ssdkCode = SSdkCode.TAPE_MEASURE_UNIT_UNSUPPORTED;
                if (success) {
                    ssdkCode = SSdkCode.SUCCESS;
                }

                for (ScaleOperation operation :
                        list) {
                    // Every operation in the list that holds a D_TAP_CHANGE_UNIT callback is
                    // notified.
                    ICallback callback = operation.getCommandTypeCallback(SendCmd.D_TAP_CHANGE_UNIT);
                    if (callback != null) {
                        callback.onCall(ssdkCode);
                    }
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Messages routed with a callback are ignored; only the ReceiveCmd overload does any work.
     */
    @Override
    public void doParse(String s, ICallback callback) {

    }

    @Override
    public ParseType getType() {
        return ParseType.tap;
    }
}
