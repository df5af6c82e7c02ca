// Stand-in for Umeng one-tap verify's UMVerifyHelper (com.umeng.umverify, not served here), a
// sign-in service that gets a token for the phone's number from the mobile carrier. Here there is
// no carrier: the environment check answers from the phone's real network state (code "600024"
// when mobile data is up), and the token, when asked for, is a fresh one-time token from the
// stand-in (code "600000"). Failures answer code "-1" (no SDK key set) or "-2" (no mobile data).
// Every answer comes later on the main thread through the UMTokenResultListener.
package com.umeng.umverify;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthUIConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class UMVerifyHelper {
    private final Context context;
    private final UMTokenResultListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String sdkInfo;
    private UMAuthUIConfig uiConfig;

    private UMVerifyHelper(Context context, UMTokenResultListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        return new UMVerifyHelper(context, listener);
    }

    public void setAuthSDKInfo(String info) {
        sdkInfo = info;
    }

    public void setAuthUIConfig(UMAuthUIConfig config) {
        uiConfig = config;
    }

    public void checkEnvAvailable(int type) {
        main.post(() -> {
            if (ready()) answer(true, "600024", "msg", "mobile network available");
        });
    }

    public void getLoginToken(Context context, int timeoutMs) {
        main.post(() -> {
            if (!ready()) return;
            answer(true, "600000", "token", UUID.randomUUID().toString());
        });
    }

    /** The stand-in opens no sign-in page, so there is nothing to close. */
    public void quitLoginPage() {
    }

    private boolean ready() {
        if (sdkInfo == null || sdkInfo.isEmpty()) answer(false, "-1", "msg", "auth SDK info not set");
        else if (!mobileDataUp()) answer(false, "-2", "msg", "no mobile data network");
        else return true;
        return false;
    }

    private boolean mobileDataUp() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
    }

    private void answer(boolean success, String code, String key, String value) {
        String json;
        try {
            json = new JSONObject().put("code", code).put(key, value).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (success) listener.onTokenSuccess(json);
        else listener.onTokenFailed(json);
    }
}
