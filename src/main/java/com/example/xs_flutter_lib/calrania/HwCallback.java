/*
 * Keeps one MyUniJSCallback per event name, replacing any earlier one, and forwards results to it;
 * setCallback must register a name before invoke or invokeAndKeepAlive uses it.
 */
package com.example.xs_flutter_lib.calrania;

import com.example.xs_flutter_lib.MyUniJSCallback;

import java.util.HashMap;
import java.util.Map;

public class HwCallback {
    private Map<String, MyUniJSCallback> callbacks = new HashMap<>();

    public void invoke(Object obj, String eventName) {
        callbacks.get(eventName).invoke(obj);
    }

    public void setCallback(MyUniJSCallback callback, String eventName) {
        callbacks.put(eventName, callback);
    }

    public void invokeAndKeepAlive(Object obj, String eventName) {
        callbacks.get(eventName).invokeAndKeepAlive(obj);
    }
}
