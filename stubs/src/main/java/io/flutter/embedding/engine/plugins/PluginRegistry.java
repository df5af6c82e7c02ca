// Stand-in for the Flutter engine: the engine's plugins, attached to it and to the host activity.
package io.flutter.embedding.engine.plugins;

import android.app.Activity;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

/**
 * Flutter's PluginRegistry is an interface that also has get and remove; attaching to an activity
 * lives in its ActivityControlSurface instead.
 */
public class PluginRegistry {
    private final Map<Class<?>, FlutterPlugin> plugins = new LinkedHashMap<>();
    private final FlutterPlugin.FlutterPluginBinding binding;
    private ActivityPluginBinding activity;

    public PluginRegistry(FlutterPlugin.FlutterPluginBinding binding) { this.binding = binding; }

    public void add(FlutterPlugin plugin) {
        if (has(plugin.getClass())) {
            Log.w("PluginRegistry", plugin.getClass().getName() + " is registered already");
            return;
        }
        plugins.put(plugin.getClass(), plugin);
        plugin.onAttachedToEngine(binding);
        if (activity != null && plugin instanceof ActivityAware) ((ActivityAware) plugin).onAttachedToActivity(activity);
    }

    public boolean has(Class<? extends FlutterPlugin> pluginClass) { return plugins.containsKey(pluginClass); }

    public void attachToActivity(Activity host) {
        activity = new ActivityPluginBinding(host);
        for (FlutterPlugin p : plugins.values()) if (p instanceof ActivityAware) ((ActivityAware) p).onAttachedToActivity(activity);
    }

    public void detachFromActivity() {
        for (FlutterPlugin p : plugins.values()) if (p instanceof ActivityAware) ((ActivityAware) p).onDetachedFromActivity();
        activity = null;
    }

    public void removeAll() {
        if (activity != null) detachFromActivity();
        for (FlutterPlugin p : plugins.values()) p.onDetachedFromEngine(binding);
        plugins.clear();
    }
}
