/*
 * Turns height measurement JSON from the device into an XsHeightTestInfo and hands it to every
 * active scale operation that holds a heightData callback. Only U_HT_RESULT is acted on, and the
 * callback-based doParse does nothing. Malformed JSON is rethrown as an unchecked
 * RuntimeException.
 */
package com.ss.bluetooth.sscore.parse;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.data.XsHeightTestInfo;
import com.ss.bluetooth.sscore.EventCenter;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.blestate.BluetoothContext;
import com.ss.bluetooth.sscore.operation.ScaleOperation;
import com.ss.bluetooth.ssenum.CBType;
import com.ss.bluetooth.ssenum.ParseType;
import com.ss.bluetooth.ssenum.cmd.ReceiveCmd;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HeightParse implements IParse {

    @Override
    public void doParse(String s, ReceiveCmd receiveCmd) {
        try {
            JSONObject object = new JSONObject(s);
            EventCenter.log(s);
            BluetoothContext context = SdkPresenter.getInstance().getContext();
            List<ScaleOperation> list = context.getOperationList();
            // Comparing ordinals is equivalent to comparing the enum constants. Other commands are
            // logged but produce nothing.
            if (receiveCmd.ordinal() == ReceiveCmd.U_HT_RESULT.ordinal()) {
                XsHeightTestInfo info = new XsHeightTestInfo();
                // Missing fields fall back to defaults, so an empty object {} gives height "0.0",
                // unit 0 and both flags false.
                info.height = object.optString("height", "0.0");
                info.unit = object.optInt("unit", 0);
                info.overload = object.optBoolean("overload", false);
                info.pow = object.optBoolean("pow", false);

                if (!list.isEmpty()) {
                    for (ScaleOperation operation : list) {
                        // Null entries in the operation list are skipped. Each operation is
                        // reached only through its persistent heightData callback.
                        if (operation != null) {
                            ICallback callback = operation.getPersistenceTypeCallback(CBType.heightData);
                            if (callback != null) {
                                callback.onCall(info);
                            }
                        }
                    }
                }

            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void doParse(String s, ICallback callback) {

    }

    @Override
    public ParseType getType() {
        return ParseType.height;
    }
}
