package com.ss.bluetooth.sscore.parse;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.ssenum.ParseType;
import com.ss.bluetooth.ssenum.cmd.ReceiveCmd;
import com.xshq.sdk.model.DeviceInfo;

/**
 * DefaultParse keys each parser by getType, so each type should be returned by only one parser.
 */
public interface IParse {

    void doParse(String s, ICallback callback);

    default void doParse(String s, ReceiveCmd receiveCmd) {
    }

    ParseType getType();

    // Parsers that need the connected device override this
    default void setDevice(DeviceInfo deviceInfo) {
    }

    // Parsers that need setup override this
    default void init() {
    }
}
