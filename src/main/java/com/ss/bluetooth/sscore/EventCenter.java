/*
 * A static hub that writes SDK log lines to Logcat and to an optional message callback, and
 * forwards typed events to SdkPresenter's callback dispatch. log and logLocal behave the same way:
 * each logs at error level, then passes the text prefixed with "xs: " to the callback if one is
 * set. Both sendEvent forms map the type name through CBType.sort and catch any exception, so a
 * failed event never reaches the caller.
 */
package com.ss.bluetooth.sscore;

import android.util.Log;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.ssenum.CBType;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 集合整个SDK对外需要处理的事件：
 * 手机蓝牙是否可用;
 * 设备连接状态展示;称重结果展示;异常对外抛出..
 */
public final class EventCenter {

    public static final boolean isDebug = true;
    private static final String TAG = "EventCenter";
    public static final int OK=0;
    public static final int ERROR=1;
    //消息回调对象
    private static final AtomicReference<ICallback<String>> logCallback = new AtomicReference<>();

    public static void clearMsgCallback() {
        EventCenter.logCallback.set(null);
        Log.d(TAG, "clearMsgCallback: 消息回调已清除");
    }

    public static ICallback<String> getMsgCallback() {
        return EventCenter.logCallback.get();
    }

    public static void log(String logMsg){
        Log.e(TAG, "log: " + logMsg);

        // 同时通过消息回调发送日志
        ICallback<String> msgCallback = logCallback.get();
        // The callback is read once into a local, so a concurrent clearMsgCallback between the
        // null check and the call cannot make this call fail.
        if (msgCallback != null) {
            // Exceptions thrown by the callback are logged and dropped, so logging never throws
            // into the caller.
            try {
                msgCallback.onCall("xs: " + logMsg);
            } catch (Exception e) {
                Log.e(TAG, "log callback error: " + e.getMessage(), e);
            }
        }
    }

    public static void logLocal(String logMsg){
        Log.e(TAG, "log: " + logMsg);

        // 同时通过消息回调发送日志
        ICallback<String> msgCallback = logCallback.get();
        if (msgCallback != null) {
            try {
                msgCallback.onCall("xs: " + logMsg);
            } catch (Exception e) {
                Log.e(TAG, "logLocal callback error: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Reports msg under the error callback type through the five-argument sendEvent.
     */
    public static void sendError(String msg) {
        final CBType type = CBType.error;
        sendEvent(type.name(), msg, 0, false, false);
    }

    public static void sendEvent(String cbType, String msg, int extra,  boolean needRemove, boolean needParse) {

        try {
            // If mapping the name or dispatching throws, the error is only written to Logcat.
            CBType cbTypeSort = CBType.sort(cbType);
            // 通过回调分发机制发送
            SdkPresenter.getInstance().parseCallback(cbTypeSort, msg);
        }
        catch (Exception e) {
            Log.e(TAG, "sendEvent error: " + e.getMessage(), e);
        }

    }

    /**
     * Replaces any earlier callback; passing null has the same effect as clearMsgCallback.
     */
    public static void setMsgCallback(ICallback<String> msgCallback) {
        EventCenter.logCallback.set(msgCallback);
        Log.d(TAG, "setMsgCallback: 消息回调已设置");
    }

    /**
     * 简化的事件发送方法
     * @param cbType 事件类型
     * @param msg 消息内容
     */
    public static void sendEvent(String cbType, String msg) {
        try {
            CBType cbTypeSort = CBType.sort(cbType);
            // 通过回调分发机制发送
            SdkPresenter.getInstance().parseCallback(cbTypeSort, msg);
        }
        catch (Exception e) {
            Log.e(TAG, "sendEvent error: " + e.getMessage(), e);
        }
    }

}
