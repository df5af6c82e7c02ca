/*
 * Turns connection-status messages of the form "status" or "status-id" into state updates and
 * callbacks. doParse splits the message, maps the first part to a DeviceStatus, and compares it
 * with lastStatus, the only state shared between calls, so that repeats are mostly ignored.
 * Changes are pushed to SdkPresenter.updateState, and the caller's callback is told connected or
 * disconnect. On a new connection the device's hex version decides whether a random-code command
 * or a date-sync command is sent. doParse is synchronized, so lastStatus is read and written by
 * one message at a time.
 */
package com.ss.bluetooth.sscore.parse.common;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.sscore.EventCenter;
import com.ss.bluetooth.sscore.SdkPresenter;
import com.ss.bluetooth.sscore.blestate.BluetoothContext;
import com.ss.bluetooth.sscore.command.Command;
import com.ss.bluetooth.sscore.command.CommandUtils;
import com.ss.bluetooth.sscore.parse.IParse;
import com.ss.bluetooth.ssenum.DeviceStatus;
import com.ss.bluetooth.ssenum.ParseType;
import com.ss.bluetooth.ssenum.ProductType;
import com.xshq.sdk.model.DeviceInfo;

/**
 * The type status parse.<br>
 * 蓝牙状态解析类。<br>
 */
public class StatusParse implements IParse {
    private static final String TAG = "StatusParse";

    /**
     * The Last status.
     */
    public DeviceStatus lastStatus;

    /**
     * Auto Sync Date
     * 
     * @param info
     *            the device info 蓝牙信息
     */
    private void eightScaleAutoSyncDate(DeviceInfo info) {
        // The version string is read as hex, so "11" is 0x11 (17) and passes, "0F" is 15 and
        // passes, and "10" is 16 and fails. A non-hex version makes Integer.parseInt throw
        // NumberFormatException.
        ProductType pt = ProductType.sort(info.getProductType());
        if ((Integer.parseInt(info.getVersion(), 16) >= 0x11 || Integer.parseInt(info.getVersion(), 16) == 0x0F)
                && (pt == ProductType.DOUBLEFAT || pt == ProductType.BODYFATPRO || pt == ProductType.BODYFAT
                || pt == ProductType.SPBODYFAT)) {
            // Date sync is sent only for the four body-fat product types, and only when the
            // version test also holds.
            Command pc = CommandUtils.createSyncDateCommand();
            SdkPresenter.getInstance().sendCommand(pc);
        }
    }

    /**
     * Check Random Code
     * 
     * @param ctx
     *            the ctx 蓝牙操作上下文
     */
    private void randomCheck(BluetoothContext ctx) {
        // The same random string is stored on the context and placed in the command, so later code
        // that reads the context sees the value that was sent.
        String random = SdkPresenter.getInstance().protocol.getRandomString();
        ctx.getContext().setRandom(random);
        Command command = CommandUtils.randomCode(random);
        SdkPresenter.getInstance().sendCommand(command);
    }

    private void updateBluetoothState(DeviceInfo info, DeviceStatus st) {
        SdkPresenter.getInstance().updateState(info, st);
    }

    @Override
    public synchronized void doParse(String message, ICallback cb) {
        // "connected-abc" splits into two parts, while a bare "disconnect" gives one. split[0]
        // exists even for an empty message, because split returns at least one element.
        String[] split = message.split("-");
        DeviceStatus st = DeviceStatus.sort(split[0]);

        BluetoothContext ctx = SdkPresenter.getInstance().getContext();
        // Here lastStatus is set to disconnect and the method returns for this case. The switch's
        // disconnect case is therefore reached only when auto reconnect is on.
        if (st == DeviceStatus.disconnect && !ctx.isAuto()) {
            // 非自动重连且当前为非报 doDisconnect时
            if (cb != null && lastStatus != DeviceStatus.disconnect) {
                // Because of the lastStatus check, a run of disconnect messages fires the callback
                // only for the first one.
                cb.onCall(DeviceStatus.disconnect);
            }
            EventCenter.log("不自动断开 doDisconnect");
            lastStatus = DeviceStatus.disconnect;
            // The presenter is sent doDisconnect here, not the parsed disconnect.
            updateBluetoothState(null, DeviceStatus.doDisconnect);
            return;
        }
        if (lastStatus == st) {// 相同时只在状态为disconnect时重新报更新状态
            // A repeated connected or doDisconnect does nothing at all: no callback, no state
            // update and no command.
            if (st == DeviceStatus.disconnect) {
                if (ctx.isAuto()) {
                    updateBluetoothState(null, DeviceStatus.disconnect);
                } else {
                    updateBluetoothState(null, DeviceStatus.doDisconnect);
                }
            }
        } else {
            switch (st) {
                case connected:
                    // The presenter state is updated only when an id part is present. lastStatus
                    // still becomes connected without it.
                    if (split.length == 2) {
                        DeviceInfo info = SdkPresenter.getInstance().parseXsId(split[1]);
                        updateBluetoothState(info, st);
                    }
                    lastStatus = st;
                    // The version checked here comes from the context's device, not from the
                    // parsed id. From "1E" (30) upward a random-code check is sent and this method
                    // gives no connected callback. Below that, the date is synced and the callback
                    // fires.
                    if (Integer.parseInt(ctx.getDevice().getVersion(), 16) >= 0x1E) {
                        randomCheck(ctx);
                    } else {
                        // 自动同步时间方法
                        eightScaleAutoSyncDate(ctx.getDevice());
                        if (cb != null) {
                            cb.onCall(DeviceStatus.connected);
                        }
                    }
                    break;
                case disconnect:
                    // If no status has been seen yet, lastStatus stays null and no callback is
                    // made, but the state update below still runs.
                    if (lastStatus != null) {// 之前已报过连接，重新报断开
                        lastStatus = st;
                        if (cb != null) {
                            cb.onCall(DeviceStatus.disconnect);
                        }
                    }
                    if (ctx.isAuto()) {
                        updateBluetoothState(null, DeviceStatus.disconnect);
                    } else {
                        updateBluetoothState(null, DeviceStatus.doDisconnect);
                    }

                    break;
                case doDisconnect:
                    if (lastStatus == DeviceStatus.connected) {// 出现连接报断开bug时,重新报断开
                        lastStatus = DeviceStatus.disconnect;
                        if (cb != null) {
                            cb.onCall(DeviceStatus.disconnect);
                        }
                    }
                    EventCenter.log("doDisconnect");
                    // Forcing disconnect here makes a following disconnect message count as a
                    // repeat.
                    lastStatus = DeviceStatus.disconnect;
                    updateBluetoothState(null, DeviceStatus.doDisconnect);
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public ParseType getType() {
        return ParseType.status;
    }

}
