/*
 * Wraps a FlutterCallback with an event name and drops calls made after the wrapper's generation
 * has been invalidated. Each instance records the global generation when it is built, and
 * invalidateAll bumps that global. As a result, every wrapper created earlier goes silent while
 * new ones still deliver.
 */
package com.example.xs_flutter_lib;

import android.util.Log;

import com.google.gson.Gson;

public final class MyUniJSCallback {

    private static final String TAG = "UNI_EVENT";

    Gson mson = new Gson();
    FlutterCallback flutterCallback;
    String event;
    /**
     * On by default, so each delivered payload is logged through its toString.
     */
    boolean debug = true;

    /**
     * 连接世代号。每个回调对象创建时快照当前世代号；
     * 调用 invoke 系列方法时 generation 与 {@link #activeGeneration} 不匹配 → 直接丢弃。
     */
    public final long generation;
    /**
     * 全局连接代计数器，由 {@link #invalidateAll()} 递增。
     */
    public static volatile long activeGeneration = 0;

    /** 使所有旧世代的回调失效 */
    public static void invalidateAll() {
        activeGeneration++;
        Log.i(TAG, "invalidateAll: generation bumped to " + activeGeneration);
    }

    public MyUniJSCallback(FlutterCallback cb, String event) {
        this.flutterCallback = cb;
        this.event = event;
        this.generation = activeGeneration;
    }

    public void invoke(Object data) {
        // For example, a wrapper built at generation 2, after invalidateAll moves the global to 3,
        // logs a warning here and never reaches Flutter.
        if (generation != activeGeneration) {
            Log.w(TAG, "invoke discarded (stale generation " + generation + " vs active " + activeGeneration + "): " + event);
            return;
        }
        if (debug) Log.i(TAG, "invoke: " + event + " receive: " + (data != null ? data.toString() : "null"));
        flutterCallback.invoke(data);
    }

    public void invokeAndKeepAlive(Object data) {
        if (generation != activeGeneration) {
            Log.w(TAG, "invokeAndKeepAlive discarded (stale generation " + generation + " vs active " + activeGeneration + "): " + event);
            return;
        }
        if (debug) Log.i(TAG, "invokeAndKeepAlive: " + event + " receive: " + (data != null ? data.toString() : "null"));
        flutterCallback.invokeAndKeepAlive(data);
    }
}
