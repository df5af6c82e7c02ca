/*
 * uni-app module that routes JS calls to native code. syncFunc reads "event" and "args" from its
 * JSON params. "closeApp" shuts down the plugin SDK and finishes every tracked activity.
 * "openFoodPhoto" saves the callback in the UniJSCallback field and opens CameraActivity for a
 * result, and every other event is passed to SdkPluginUtils.doReceive. onActivityResult later
 * answers the saved callback, so a second openFoodPhoto before the first reply replaces the
 * callback that gets the answer.
 */
package com.renletor.renletor.unimodule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.renletor.renletor.SdkPluginUtils;
import com.renletor.renletor.camera.CameraActivity;
import com.xs.base.MyActivityLifecycleCallbacks;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class SsModule extends UniModule {

    public String TAG = "SsModule";
    /**
     * Shared by syncFunc and onActivityResult; it holds the callback from the latest openFoodPhoto
     * and stays null until one arrives.
     */
    public UniJSCallback UniJSCallback;

    public Map<String, UniJSCallback> callbacks = new HashMap<>(); 

    @UniJSMethod(uiThread = true)
    public void gotoHostNativePage() {
        if(mUniSDKInstance!= null){
            Intent intent = new Intent();
            // Starts an activity by class name; if the host app has no such activity,
            // startActivity throws ActivityNotFoundException.
            intent.setClassName(mUniSDKInstance.getContext(), "com.example.unimpdemo.DialogActivity");
            mUniSDKInstance.getContext().startActivity(intent);
        }
    }
    @UniJSMethod(uiThread = true)
    public void gotoNativePage(int num , int type){
        if(mUniSDKInstance!= null){
            Context context = mUniSDKInstance.getContext();
            // startActivityForResult needs an Activity, so with any other context no camera opens
            // and no result ever comes back.
            if(context instanceof Activity){
                Intent intent = new Intent(mUniSDKInstance.getContext(), CameraActivity.class);
                intent.putExtra("num", num);
                intent.putExtra("type", type);
                ((Activity) context).startActivityForResult(intent, 9001);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 9002 with a "google" extra: each string is only logged, and the callback
        // receives an empty JSONObject.
        if (requestCode == 9002 && data != null && data.hasExtra("google")) {
            Log.e("TestModule","原生页面返回----"+ data.getStringArrayListExtra("google"));
            ArrayList<String> res = data.getStringArrayListExtra("google");
            JSONObject object = new JSONObject();
            for (String re : res) {
                Log.i(TAG, "onActivityResult: " + re);
            }
            Log.i(TAG, "onActivityResult: " + UniJSCallback);
            UniJSCallback.invoke(object);
        }else if(requestCode == 9001 && data != null && data.hasExtra("CameraFood")) {
            Log.e("TestModule","CameraFood----"+ data.getStringArrayListExtra("CameraFood"));
            ArrayList<String> res = data.getStringArrayListExtra("CameraFood");
            JSONObject object = new JSONObject();
            object.put("img", res.get(0));
            object.put("type", Integer.parseInt(res.get(1)));
            Log.e("TestModule","CameraFood----"+ object);
            // Sent to JS as JSON text, not as an object.
            UniJSCallback.invoke(object.toString());
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    
    @UniJSMethod(uiThread = false)
    public void syncFunc(JSONObject params, final UniJSCallback callback) {
        Log.e(TAG, "syncFunc --" + params);
        // params 格式: {"event":"","args":""}
        String event = params.getString("event");
        String args = params.getString("args");
        HashMap<String,String> data = new HashMap<>();
        data.put("event", event);
        data.put("args", args);
        if (event.equals("closeApp")){
            SdkPluginUtils.instance.destroy(mUniSDKInstance.getContext());

            // Finishes each tracked activity that is not already finishing, then clears the list
            // so it keeps no references.
            for (Activity activity : MyActivityLifecycleCallbacks.activityList) {
                if (activity!= null  && !activity.isFinishing()) {
                    activity.finish();
                }
            }
            MyActivityLifecycleCallbacks.activityList.clear();
        }else if(event.equals("openFoodPhoto")){
            try {
                // args must be JSON text such as {"num":3,"type":1}; missing keys default to 0,
                // and a parse error is only printed, so the callback is never answered.
                org.json.JSONObject params1 = new org.json.JSONObject(args.toString());
                int type = params1.optInt("type", 0);
                int photoNum = params1.optInt("num", 0);
                // Saved before the launch so onActivityResult can reply to it.
                UniJSCallback = callback;
                gotoNativePage(photoNum,type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            // The SDK gets the callback itself and replies directly.
            SdkPluginUtils.instance.doReceive(mUniSDKInstance.getContext(), event, args, callback);
        }
    }

    @UniJSMethod(uiThread = false)
    public JSONObject testSyncFunc() {
        return new JSONObject();
    }

}
