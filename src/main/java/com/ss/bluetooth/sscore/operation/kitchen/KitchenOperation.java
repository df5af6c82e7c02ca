/*
 * Base for kitchen scale operations. Each request builds a command with CommandUtils, registers
 * the callback under the command's key through putCmd, and then hands the command to SdkPresenter
 * for sending.
 */
package com.ss.bluetooth.sscore.operation.kitchen;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.data.XsBaseData;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.command.Command;
import com.ss.bluetooth.sscore.command.CommandUtils;
import com.ss.bluetooth.sscore.operation.ScaleOperation;
import com.ss.bluetooth.ssenum.SSdkCode;

public abstract class KitchenOperation<T> extends ScaleOperation<T> {


    /**
     * Unit switch
     */
    public void changeUnit(String xsid, int unit, ICallback<SSdkCode> callback) {
        Command command = CommandUtils.kitchenChangeUnit(unit);
        // The callback is stored before the command is sent, so it is already registered when the
        // device's reply can arrive.
        putCmd(command.getCmd(), callback);
        SdkPresenter.getInstance().sendCommand(command);
    }

    /**
     * Get the supported units
     */
    public void getSupportUnits(String xsid, ICallback<XsBaseData<int[]>> callback) {
        Command command = CommandUtils.getKitchenSupportUnits();
        putCmd(command.getCmd(), callback);
        SdkPresenter.getInstance().sendCommand(command);
    }

    /**
     * Zero clearing
     */
    public void zeroClearing(String xsid, ICallback<SSdkCode> callback) {
        // Follows the same register-then-send order as the unit requests.
        Command command = CommandUtils.zeroClearing();
        putCmd(command.getCmd(), callback);
        SdkPresenter.getInstance().sendCommand(command);

    }
}
