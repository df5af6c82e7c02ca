/*
 * Contract for per-command parsers: the caller passes the decoded JSON, its listeners, the command
 * that was sent, the user and the operation type to execute, and getCommandType names the received
 * command a handler serves.
 */
package com.ss.bluetooth.sscore.parse.scale.handler;

import android.os.Handler;

import com.ss.bluetooth.data.XsUserInfo;
import com.ss.bluetooth.sscore.operation.ScaleOperation;
import com.ss.bluetooth.ssenum.OpType;
import com.ss.bluetooth.ssenum.cmd.ReceiveCmd;
import com.ss.bluetooth.ssenum.cmd.SendCmd;
import com.xshq.sdk.model.DeviceInfo;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体脂数据解析处理器接口
 */
public interface BodyParseHandler  {


    public interface RunnableUpdateListener {
        void onBleFatRunUpdated(Runnable runnable);
        void onBroadcastRunUpdated(Runnable runnable);
    }

    /**
     * The setters for listener, Android Handler and device info default to no-ops, so a handler
     * overrides only those it uses, as SupportFunctionHandler does for device info.
     */
    default void setRunnableUpdateListener(RunnableUpdateListener listener){

    }

    default void setHandler(Handler handler){

    }

    /**
     * 解析体重或历史体重
     */
    public  void execute(JSONObject res_json, JSONArray res_array,
                         List<ScaleOperation> register_list, SendCmd send_cmd,
                         XsUserInfo user_info, OpType op_type) throws JSONException;

    /**
     * 获取此处理器处理的命令类型
     */
    ReceiveCmd getCommandType();

    default void setDeviceInfo(DeviceInfo device){

    }


}
