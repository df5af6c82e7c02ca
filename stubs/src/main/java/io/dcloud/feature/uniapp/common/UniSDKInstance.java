// Stand-in for the uni-app runtime (DCloud): the host of a mini program's native modules. It reads the
// module registry from assets/dcloud_uniplugins.json, creates each module on first use with this instance as
// its mUniSDKInstance, calls its @UniJSMethod methods by name and hands activity results on to the modules.
package io.dcloud.feature.uniapp.common;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

/**
 * Modules are cached by name in insertion order, so onActivityResult reaches them in the order
 * they were first used; the counter behind call ids is static, so ids run on across instances.
 */
public class UniSDKInstance {
    private static int calls;
    private Context context;
    private final Map<String, String> registry = new HashMap<>();
    private final Map<String, UniModule> modules = new LinkedHashMap<>();

    public UniSDKInstance(Context context) {
        this.context = context;
        try (InputStream in = context.getAssets().open("dcloud_uniplugins.json")) {
            JSONObject json = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Object group : json.getJSONArray("nativePlugins")) {
                for (Object p : ((JSONObject) group).getJSONArray("plugins")) {
                    JSONObject plugin = (JSONObject) p;
                    if ("module".equals(plugin.getString("type"))) {
                        registry.put(plugin.getString("name"), plugin.getString("class"));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public UniModule module(String name) throws ReflectiveOperationException {
        UniModule m = modules.get(name);
        if (m == null) {
            // A name missing from the registry gives null here, and Class.forName then throws
            // NullPointerException.
            m = (UniModule) Class.forName(registry.get(name)).getDeclaredConstructor().newInstance();
            m.mUniSDKInstance = this;
            modules.put(name, m);
        }
        return m;
    }

    /**
     * JS calls module.method(jsArgs..., callbacks): each UniJSCallback parameter gets a fresh JS callback, the
     * other parameters take the JS arguments in order, cast to their types. Answers and return values go to out.
     */
    public void call(String module, String method, List<?> jsArgs, Consumer<String> out) throws ReflectiveOperationException {
        UniModule m = module(module);
        String id = method + "#" + (++calls);
        for (Method me : m.getClass().getMethods()) {
            UniJSMethod a = me.getAnnotation(UniJSMethod.class);
            if (a == null || !me.getName().equals(method)) continue;
            Class<?>[] types = me.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0, j = 0; i < types.length; i++) {
                args[i] = types[i] == UniJSCallback.class ? new JSCallback(id, out)
                        : TypeUtils.cast(j < jsArgs.size() ? jsArgs.get(j++) : null, types[i], ParserConfig.getGlobalInstance());
            }
            Runnable run = () -> {
                try {
                    Object ret = me.invoke(m, args);
                    if (me.getReturnType() != void.class) out.accept("uni " + id + " return: " + str(ret));
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            };
            // A uiThread method called off the main looper is posted there, so its return value
            // and any exception come later on the main thread, after call has returned.
            if (a.uiThread() && Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(run);
            } else {
                run.run();
            }
            return;
        }
        throw new NoSuchMethodException(module + "." + method);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (UniModule m : modules.values()) m.onActivityResult(requestCode, resultCode, data);
    }

    public static String str(Object o) {
        return o instanceof String ? (String) o : JSON.toJSONString(o);
    }

    private static class JSCallback implements UniJSCallback {
        private final String id;
        private final Consumer<String> out;
        private boolean alive = true;

        JSCallback(String id, Consumer<String> out) {
            this.id = id;
            this.out = out;
        }

        @Override
        public synchronized void invoke(Object data) {
            if (alive) out.accept("uni " + id + " callback: " + str(data));
            alive = false;
        }

        @Override
        public synchronized void invokeAndKeepAlive(Object data) {
            if (alive) out.accept("uni " + id + " callback(keepAlive): " + str(data));
        }
    }
}
