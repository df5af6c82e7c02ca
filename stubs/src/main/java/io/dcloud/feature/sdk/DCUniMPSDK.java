// Stand-in for the uni-app runtime (DCloud uniMP SDK): opens mini programs as in-memory objects with their
// module host, passes events both ways, and is where the start's script plays the mini program's JS side.
package io.dcloud.feature.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.Collections;
import java.util.function.Consumer;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.sdk.Interface.IDCUniMPPreInitCallback;
import io.dcloud.feature.sdk.Interface.IOnUniMPEventCallBack;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.sdk.Interface.IUniMPOnCloseCallBack;
import io.dcloud.feature.uniapp.common.UniSDKInstance;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;

public class DCUniMPSDK {
    private static final DCUniMPSDK INSTANCE = new DCUniMPSDK();
    private DCSDKInitConfig config;
    private IOnUniMPEventCallBack eventCallBack;
    private IUniMPOnCloseCallBack closeCallBack;
    private UniMP current;
    /** Where the mini program's JS side shows what reaches it. */
    private Consumer<String> jsOut = System.out::println;

    public static DCUniMPSDK getInstance() {
        return INSTANCE;
    }

    public boolean isInitialize() {
        return config != null;
    }

    public void initialize(Context context, DCSDKInitConfig config, IDCUniMPPreInitCallback callback) {
        this.config = config;
        if (callback != null) callback.onInitFinished(true);
    }

    public void setOnUniMPEventCallBack(IOnUniMPEventCallBack callBack) {
        eventCallBack = callBack;
    }

    public void setUniMPOnCloseCallBack(IUniMPOnCloseCallBack callBack) {
        closeCallBack = callBack;
    }

    /** Folder of the mini program packages, one folder per appid. */
    public String getAppBasePath(Context context) {
        return new File(context.getExternalFilesDir(null).getParentFile(), "apps").getPath() + "/";
    }

    /** Opens the mini program and shows its screen. */
    public IUniMP openUniMP(Context context, String appid, UniMPOpenConfiguration configuration) {
        UniMP mp = open(context, appid, configuration);
        context.startActivity(new Intent(context, PandoraEntryActivity.class)
                .putExtra("appid", appid).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return mp;
    }

    private UniMP open(Context context, String appid, UniMPOpenConfiguration configuration) {
        current = new UniMP(new UniSDKInstance(context.getApplicationContext()), appid);
        jsOut.accept("uni open " + appid + " " + configuration.redirectPath + " " + JSON.toJSONString(configuration.extraData));
        return current;
    }

    /** The running mini program; a default one is opened when none runs. */
    public UniMP running(Context context) {
        if (current == null || !current.running) open(context, "__UNI__APP_ID__", new UniMPOpenConfiguration());
        return current;
    }

    /**
     * The mini program's JS side, one script line: {"uni":method,"args":obj|[args...][,"module":name]} calls a
     * module's @UniJSMethod (module SsModule unless named); {"uni":"sendNativeEvent","event":e,"args":data}
     * sends an event to the host. Callbacks, replies and host events are shown through out.
     */
    public void js(Context context, String line, Consumer<String> out) throws ReflectiveOperationException {
        jsOut = out;
        JSONObject o = JSON.parseObject(line);
        UniMP mp = running(context);
        String method = o.getString("uni");
        Object args = o.get("args");
        if ("sendNativeEvent".equals(method)) {
            String event = o.getString("event");
            if (eventCallBack != null) eventCallBack.onUniMPEventReceive(mp.appid, event, args,
                    reply -> out.accept("uni " + event + " reply: " + UniSDKInstance.str(reply)));
        } else {
            mp.instance.call(o.containsKey("module") ? o.getString("module") : "SsModule", method,
                    args instanceof JSONArray ? (JSONArray) args : Collections.singletonList(args), out);
        }
    }

    public class UniMP implements IUniMP {
        public final UniSDKInstance instance;
        final String appid;
        boolean running = true;

        UniMP(UniSDKInstance instance, String appid) {
            this.instance = instance;
            this.appid = appid;
        }

        @Override
        public boolean isRunning() {
            return running;
        }

        @Override
        public boolean closeUniMP() {
            if (!running) return false;
            running = false;
            if (instance.getContext() instanceof Activity) ((Activity) instance.getContext()).finish();
            jsOut.accept("uni close " + appid);
            if (closeCallBack != null) closeCallBack.onClose(appid);
            return true;
        }

        @Override
        public boolean sendUniMPEvent(String event, Object data) {
            if (running) jsOut.accept("uni event " + event + ": " + UniSDKInstance.str(data));
            return running;
        }
    }
}
