/*
 * Maps ids to JS callbacks, and dispatch invokes the one registered under an id, so each id must
 * first be registered through HuaweiUtils.setCallback.
 */
package com.renletor.renletor.calrania;

import com.renletor.renletor.unimodule.MyUniJSCallback;

import java.util.HashMap;
import java.util.Map;

public class HwCallback {
    public Map<String, MyUniJSCallback> callbacks = new HashMap<>();

    public void dispatch(Object data, String callbackId) {
        callbacks.get(callbackId).invoke(data);
    }
}
