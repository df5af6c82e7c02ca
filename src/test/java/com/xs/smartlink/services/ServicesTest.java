/*
 * Exercises the app's links to outside services, mostly by calling SsModule.syncFunc from the
 * running mini program and reading its callbacks: WeChat, one-tap phone login, JPush, crash
 * handling with the old Flutter token, and Google sign-in. uni() sends an event and answer() waits
 * for the next callback line; call() joins the two. send() is for events that answer later: it
 * follows them with an isSupportWx call whose "false" shows the earlier event was handled. The ad
 * case uses the gdt_ads Flutter channel instead, and setup clears state the shared app keeps from
 * earlier cases.
 */
package com.xs.smartlink.services;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.core.content.FileProvider;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.renletor.renletor.unimodule.NativePageActivity;
import com.xs.smartlink.MyExceptionHandler;
import com.xs.smartlink.R;
import com.xs.smartlink.Start;
import com.xs.base.utils.SharedPreferencesUtil;
import com.xs.jpush.JPushCustomService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cn.jpush.android.api.JPushInterface;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartSide;
import standin.wechat.WeChat;

/** The other companies' services (X2-X7), each through the bridge or channel the app calls it by. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Callback lines from the mini program, queued as they come so answer() takes them one at a
     * time, in order.
     */
    final LinkedBlockingQueue<String> js = new LinkedBlockingQueue<>();

    /** The mini program calls SsModule.syncFunc {event, args}. */
    void uni(String event, String args) throws Exception {
        // args is pasted in as raw JSON text, so callers pass "{}" or an object literal. Only
        // output lines containing " callback" are queued.
        DCUniMPSDK.getInstance().js(app, "{\"uni\":\"syncFunc\",\"args\":{\"event\":\"" + event + "\",\"args\":" + args + "}}", s -> {
            if (s.contains(" callback")) js.add(s);
        });
    }

    /** The next callback the mini program gets ("keepAlive: " marks a kept one), or null. */
    String answer() throws InterruptedException {
        // Up to 200 rounds of looper idle plus a 10 ms poll, about 2 s. The text after the first
        // ": " is the callback's value, so a line ending ": 0" gives "0".
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idle();
            String s = js.poll(10, TimeUnit.MILLISECONDS);
            if (s != null) return (s.contains("callback(keepAlive)") ? "keepAlive: " : "") + s.substring(s.indexOf(": ") + 2);
        }
        return null;
    }

    @Before
    public void miniProgramStartsAfterTheApp() throws InterruptedException {
        Thread.sleep(100); // SdkPluginUtils' threads (started by MyApp) make their handlers as they start
        // one per JVM, so an earlier test's app is kept: the mini program it opened and the FileProvider roots it made
        DCUniMPSDK.getInstance().running(app).closeUniMP();
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    String call(String event, String args) throws Exception {
        uni(event, args);
        return answer();
    }

    /** A call that answers later (or never): returns once the bridge has handled it, as calls are handled in order. */
    void send(String event, String args) throws Exception {
        uni(event, args);
        // If the sent event answered at once, that answer would be next in the queue and this
        // check would fail, so send() only suits events whose answer comes later.
        assertEquals("false", call("isSupportWx", "{}"));
    }

    @Test
    public void weChatRequestsGoToTheSdkAndItsAnswersReachTheCaller() throws Exception {
        assertEquals("false", call("isSupportWx", "{}"));
        // While isSupportWx is false, a wx login answers with code -5.
        assertEquals("-5", new JSONObject(call("thirdLogin", "{\"type\":\"wx\"}")).getString("code"));
        send("wxSubscribe", "{\"scene\":1,\"templateId\":\"t\"}");
        // WeChat.script plays WeChat's reply, which then reaches the callback left waiting by
        // wxSubscribe with its openId and action.
        WeChat.script(new JSONObject("{\"wechat\":\"subscribe\",\"openId\":\"o1\",\"action\":\"confirm\"}"));
        JSONObject sub = new JSONObject(answer());
        assertEquals("o1", sub.getString("openId"));
        assertEquals("confirm", sub.getString("action"));
        File pic = new File(DCUniMPSDK.getInstance().running(app).instance.getContext().getCacheDir(), "a.png"); // the mini program's files
        Files.write(pic.toPath(), new byte[]{1});
        // The share event names a file in the mini program's own cache dir and answers "0" once
        // WeChat replies.
        send("shareToWeChat", "{\"path\":\"" + pic + "\",\"type\":2}");
        WeChat.script(new JSONObject("{\"wechat\":\"share\"}"));
        assertEquals("0", answer());
        send("onJumpExtinfo", "{}");
        WeChat.script(new JSONObject("{\"wechat\":\"launch\",\"extInfo\":\"page=a\"}"));
        // The launch extInfo reaches the kept onJumpExtinfo callback.
        assertEquals("keepAlive: page=a", answer());
        assertEquals("page=a", call("getExtinfo", "{}"));
        // The extInfo is also stored; getExtinfo returns it once, then an empty string.
        assertEquals("", call("getExtinfo", "{}"));
    }

    @Test
    public void oneTapLoginGetsATokenOverMobileData() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // With a cellular transport on the active network, phone login gives code 0 and a
        // non-empty token.
        shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        JSONObject r = new JSONObject(call("thirdLogin", "{\"type\":\"phone\"}"));
        assertEquals("0", r.getString("code"));
        assertFalse(r.getString("data").isEmpty());
        // With no transport at all, the same login gives code -2.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        assertEquals("-2", new JSONObject(call("thirdLogin", "{\"type\":\"phone\"}")).getString("code"));
    }

    /**
     * Delivers a push as JPush would: a notification-received intent with the JSON in its extra,
     * started on JPushCustomService.
     */
    void push(String json) {
        Intent i = new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA, json);
        Robolectric.buildService(JPushCustomService.class, i).create().startCommand(0, 1);
    }

    @Test
    public void aPushReachesJPushReceiverAndTheCaller() throws Exception {
        // The registration ID comes back JSON-quoted.
        assertEquals("\"" + JPushInterface.getRegistrationID(app) + "\"", call("getJPushID", "{}"));
        push("{\"cup\":1}");
        assertEquals("{\"cup\":1}", call("isJumpToWater", "{}"));
        // A pushed payload is kept for one isJumpToWater call; the next call gets an empty string.
        assertEquals("", call("isJumpToWater", "{}"));
        send("onJPushNotify", "{}");
        push("{\"cup\":2}");
        // After onJPushNotify, each push reaches the kept callback.
        assertEquals("keepAlive: {\"cup\":2}", answer());
        send("jPushStop", "{}");
        push("{\"cup\":3}");
        send("jPushResume", "{}");
        push("not json");
        // The cup 3 push sent while stopped is not delivered: after jPushResume the next callback
        // comes from the non-JSON extra, which reaches the caller as {}.
        assertEquals("keepAlive: {}", answer());
    }

    @Test
    public void crashReportsAndTheOldFlutterToken() throws Exception {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof MyExceptionHandler);
        SharedPreferencesUtil.prefs = null; // opened by an earlier test's app
        SharedPreferencesUtil.init(app);
        // The token is written under the FlutterSharedPreferences file and "flutter." key prefix,
        // where the earlier Flutter app stored it.
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit().putString("flutter.sp_token", "tk").commit();
        assertEquals("\"tk\"", call("getOldToken", "{}"));
        assertEquals("0", call("clearOldToken", "{}"));
        // After clearOldToken answers "0", the token reads back as an empty JSON string.
        assertEquals("\"\"", call("getOldToken", "{}"));
        send("nativeUser", "{\"phone\":\"13800000000\"}");
        // After nativeUser, uploadAppErrorLog answers with an empty string.
        assertEquals("", call("uploadAppErrorLog", "{\"page\":\"x\"}"));
    }

    @Test
    public void adEventsGoBackToDart() throws Exception {
        FlutterActivity activity = Start.launch();
        DartSide dart = activity.getFlutterEngine().getDartExecutor().dart;
        List<String> events = new ArrayList<>();
        dart.setListener((channel, method, args) -> {
            events.add(method);
            return null;
        });
        Map<String, Object> a = new HashMap<>();
        a.put("appId", "app1");
        a.put("posId", "pos1");
        // Before initAd, loadSplashAd still answers success true, but onAdError is the only event
        // sent to Dart.
        DartSide.Answer load = dart.call("gdt_ads", "loadSplashAd", a);
        shadowOf(getMainLooper()).idle();
        assertEquals("success true", load.toString());
        assertEquals("[onAdError]", events.toString());
        events.clear();
        dart.call("gdt_ads", "initAd", a);
        dart.call("gdt_ads", "loadSplashAd", a);
        shadowOf(getMainLooper()).idle();
        DartSide.Answer show = dart.call("gdt_ads", "showSplashAd", null);
        shadowOf(getMainLooper()).idle();
        assertEquals("success true", show.toString());
        // While the splash ad shows, its container is in the activity's views; 5 s of simulated
        // time later it is gone.
        assertNotNull(activity.findViewById(R.id.gdt_splash_container));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(activity.findViewById(R.id.gdt_splash_container));
        dart.call("gdt_ads", "showRewardAd", a);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Both ad flows reach Dart in full and in this order: load, exposure and close for the
        // splash, then load, exposure, completion and close for the reward ad.
        assertEquals("[onAdLoaded, onAdExposure, onAdClosed, onRewardAdLoaded, onRewardAdExposure, onRewardAdCompleted, onRewardAdClosed]", events.toString());
    }

    @Test
    public void googleSignInRunsTheRealClientUpToGoogle() {
        NativePageActivity page = Robolectric.buildActivity(NativePageActivity.class).setup().get();
        // Setting up the page starts Google's sign-in hub for a result with the page's RC_SIGN_IN
        // request code.
        ShadowActivity.IntentForResult signIn = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(page.RC_SIGN_IN, signIn.requestCode);
        assertEquals(SignInHubActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // no Play services: Google's answer carries no account, so nothing goes back to SsModule
        shadowOf(page).receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent());
        // A cancelled result leaves the page open rather than finishing it.
        assertFalse(page.isFinishing());
    }
}
