/*
 * Handles the seven-day data reply only through AbStateHandler: the body hook is empty, so
 * listeners receive just the reply's state value.
 */
package com.ss.bluetooth.sscore.parse.scale.handler;

import com.ss.bluetooth.ssenum.cmd.ReceiveCmd;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 七天数据处理器
 */
public class SevenDayDataHandler extends AbStateHandler {

    @Override
    public ReceiveCmd getCommandType() {
        return ReceiveCmd.U_BF_SYNC_SEVEN_DAY_DATA;
    }

    @Override
    public void execute(JSONObject res_json, JSONArray res_array) {

    }
}
