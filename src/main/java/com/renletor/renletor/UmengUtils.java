/*
 * Wraps a one-tap login helper in an enum singleton whose shared authHelper is created by
 * register; checkEnvAvailable, getLoginToken, setAuthSDKInfo and setUi all dereference it, so
 * register must run first. The listener passed in register parses each SDK result string with
 * json2Map and answers the JavaScript callback with a JSON object holding code and data keys.
 */
package com.renletor.renletor;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.google.gson.Gson;
import com.renletor.renletor.unimodule.MyUniJSCallback;
import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthUIConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

//一键登录
public enum  UmengUtils {
    instance;

    private final String TAG = "Global";
    public final String umeng_KEY = "YOUR_UMENG_AUTH_SDK_KEY";
    public final String APPID = "YOUR_UMENG_APP_ID";
    public UMVerifyHelper authHelper;
    public Gson gson = new Gson();
    /**
     * Copies each top-level key of a JSON object into a map with values as JSONObject.opt returns
     * them, so nested objects stay JSONObject; on a parse error the exception is printed and an
     * empty map is returned.
     */
    public static HashMap json2Map(String st) {
        HashMap data = new HashMap();
        //将json字符串转换成jsonObject
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(st);

        //获取所有的key
        Iterator it = jsonObject.keys();
        while (it.hasNext()) {
            String key = it.next().toString();
            Object value = jsonObject.opt(key);
            data.put(key, value);
        }} catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    //检查环境
    public void checkEnvAvailable() {
        authHelper.checkEnvAvailable(2);
    }

    public void getLoginToken(Context mContext) {
        authHelper.getLoginToken(mContext, 6000);
    }

    public void register(Context mContext, MyUniJSCallback callback) {
        authHelper = UMVerifyHelper.getInstance(mContext, new UMTokenResultListener() {
            @Override
            public void onTokenFailed(String s) {
                Log.i(TAG, "onTokenFailed: " + s);
                Map data = json2Map(s);
                // Keys absent from the result string come out as null here.
                String code = (String) data.get("code");
                String msg = (String) data.get("msg");
                // Only the code is forwarded on failure; data is always an empty string.
                HashMap map = new HashMap();
                map.put("code", code);
                map.put("data", "");
                // This null check guards only the failure path; the success path calls callback
                // directly.
                if (callback != null)
                    callback.invoke(gson.toJson(map));
            }

            @Override
            public void onTokenSuccess(String s) {
                Log.i(TAG, "onTokenSuccess: " + s);
                Map data = json2Map(s);
                String code = (String) data.get("code");
                String token = (String) data.get("token");
                HashMap map = new HashMap();
                // Code 600000 is answered as code "0" with the token as data, and the login page
                // is closed before the callback runs.
                if ("600000".equals(code)) {
                    map.put("code", "0");
                    map.put("data", token);
                    authHelper.quitLoginPage();
                    callback.invoke(gson.toJson(map));
                }

                // Code 600024 starts a new token request instead of answering the callback; any
                // other success code produces no callback at all.
                if ("600024".equals(code)) {
                    getLoginToken(mContext);
                }

            }
        });
    }

    public void setAuthSDKInfo() {
        authHelper.setAuthSDKInfo(umeng_KEY);
    }


    public void setUi() {
        UMAuthUIConfig authUIConfig = new UMAuthUIConfig.Builder()
                .setNavText("一键登录")
                .setLogBtnBackgroundPath("login_btn_bg")
                .setLogoImgPath("icon_app")
                .setAppPrivacyColor(Color.parseColor("#666666"), Color.parseColor("#48D2CA"))
                .setStatusBarColor(Color.parseColor("#48D2CA"))
                .setWebNavColor(Color.parseColor("#000000"))
                .setWebViewStatusBarColor(Color.parseColor("#000000"))
                .setNavColor(Color.parseColor("#48D2CA"))
                .create();
        authHelper.setAuthUIConfig(authUIConfig);
    }

}
