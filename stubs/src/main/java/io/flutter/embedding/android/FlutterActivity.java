// Stand-in for the Flutter engine: the activity that hosts it. onCreate starts an engine, attaches
// it to this activity and registers the plugins through GeneratedPluginRegistrant, as Flutter does;
// onDestroy detaches them and ends the engine.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        flutterEngine.getPlugins().attachToActivity(this);
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant").getMethod("registerWith", FlutterEngine.class).invoke(null, flutterEngine);
        } catch (ReflectiveOperationException e) {
            Log.w("FlutterActivity", "no plugins registered: GeneratedPluginRegistrant.registerWith failed", e);
        }
    }

    public FlutterEngine getFlutterEngine() { return flutterEngine; }

    @Override
    protected void onDestroy() {
        flutterEngine.destroy();
        super.onDestroy();
    }
}
