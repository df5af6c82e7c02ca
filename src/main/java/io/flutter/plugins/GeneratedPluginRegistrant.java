/*
 * Registers six plugins on the given engine in a fixed order. Each add sits in its own try block,
 * so a plugin that throws while being constructed or added is logged under TAG and skipped, and
 * the later plugins still register.
 */
package io.flutter.plugins;

import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Generated file. Registers the Flutter plugins of this app with the engine, one line each.
 */
@Keep
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  public static void registerWith(@NonNull FlutterEngine flutterEngine) {
    // Only Exception is caught. An Error thrown here, such as a class that cannot be loaded, would
    // escape registerWith and leave the lines after it unregistered.
    try { flutterEngine.getPlugins().add(new com.xs.formulas.FormulasPlugin()); } catch (Exception e) { Log.e(TAG, "Error registering plugin formulas, com.xs.formulas.FormulasPlugin", e); }
    try { flutterEngine.getPlugins().add(new com.example.xs_flutter_lib.XsFlutterLibPlugin()); } catch (Exception e) { Log.e(TAG, "Error registering plugin xs_flutter_lib, com.example.xs_flutter_lib.XsFlutterLibPlugin", e); }
    try { flutterEngine.getPlugins().add(new com.xs.flutter_dfu_library.FlutterDfuLibraryPlugin()); } catch (Exception e) { Log.e(TAG, "Error registering plugin flutter_dfu_library, com.xs.flutter_dfu_library.FlutterDfuLibraryPlugin", e); }
    try { flutterEngine.getPlugins().add(new com.renletor.renletor.RenletorPlugin()); } catch (Exception e) { Log.e(TAG, "Error registering plugin renletor, com.renletor.renletor.RenletorPlugin", e); }
    try { flutterEngine.getPlugins().add(new com.xs.smartlink.service.ForegroundServicePlugin()); } catch (Exception e) { Log.e(TAG, "Error registering plugin foreground_service, com.xs.smartlink.service.ForegroundServicePlugin", e); }
    try { flutterEngine.getPlugins().add(new com.xs.smartlink.ads.GdtAdsPlugin()); } catch (Exception e) { Log.e(TAG, "Error registering plugin gdt_ads, com.xs.smartlink.ads.GdtAdsPlugin", e); }
  }
}
