/*
 * Pairs a uni-app JS callback with an event name and forwards each payload to it, logging the
 * event and payload under the UNI_EVENT tag while debug is on. invoke sends a one-off result, and
 * invokeAndKeepAlive keeps the callback registered for later calls.
 */
package com.renletor.renletor.unimodule;

import android.util.Log;

import com.google.gson.Gson;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class MyUniJSCallback {
  
  private static final String TAG = "UNI_EVENT";
  public UniJSCallback  uniJSCallback;
  public String  event;

  public Gson mson = new Gson();

  public boolean  debug =  true;

  public MyUniJSCallback(UniJSCallback uniJSCallback , String  event) {
    this.uniJSCallback = uniJSCallback;
    this.event = event;
  }

  
  public void invoke(Object data) {
      if(debug) {
        // data.toString() runs only while debug is set, so a null payload throws here only when
        // logging is on.
        Log.i(TAG, "invoke: "+ event + " receive: " + data.toString());
      }
      uniJSCallback.invoke(data);
  }
  
  public void invokeAndKeepAlive(Object data) {
    if(debug) {
      Log.i(TAG, "invokeAndKeepAlive: " + event +" receive: " + data.toString());
    }
    uniJSCallback.invokeAndKeepAlive(data);
  }

  
}
