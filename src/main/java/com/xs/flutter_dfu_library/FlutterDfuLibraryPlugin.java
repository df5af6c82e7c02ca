/*
 * Exposes firmware upgrade to Flutter on the "android_dfu_library" channel. startUpgrade takes
 * mac, deviceName and filePath and builds a listener that sends every DFU progress callback back
 * to Dart as a method call of the same name, carrying a map of its values. That listener and the
 * job are then handed to DfuUtils. stopUpgrade passes the same listener to DfuUtils.dispose and
 * clears it, so it only acts after a start. Only one listener is held, and a second start replaces
 * the field without disposing the first.
 */
package com.xs.flutter_dfu_library;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

import no.nordicsemi.android.dfu.DfuProgressListener;

public class FlutterDfuLibraryPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
  private final static String TAG = "AndroidDfuLibraryPlugin";

  private static final String START_UPGRADE = "startUpgrade";
  private static final String STOP_UPGRADE = "stopUpgrade";
  /// The MethodChannel that will the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
  private MethodChannel channel;
  private DfuProgressListener dfuProgressListener = null;
  private Context context;

  @Override
  public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "android_dfu_library");
    channel.setMethodCallHandler(this);
    context = flutterPluginBinding.getApplicationContext();
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
    String methodStr = call.method;
    // A null argument casts to null, so stopUpgrade works without arguments, but startUpgrade
    // needs the map.
    HashMap maps = (HashMap) call.arguments;
    Log.e(TAG, "onMethodCall: " + methodStr + ",map arguments:" + maps);

    if (methodStr.equals(START_UPGRADE)) {
      // A missing key gives null, which is passed on to DfuUtils as it is.
      String mac = (String) maps.get("mac");
      String deviceName = (String) maps.get("deviceName");
      String filePath = (String) maps.get("filePath");
      startUpgrade(mac, deviceName, filePath);
      // Success only means the job was handed off; the outcome arrives later through callbacks
      // such as onDfuCompleted or onError.
      result.success(null);
    } else if (methodStr.equals(STOP_UPGRADE)) {
      stopUpgrade();
      result.success(null);
    } else {
      result.notImplemented();
    }
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
  }

  private void startUpgrade(String mac, String deviceName, String filePath) {
    Log.e(TAG, "startUpdate mac: " + mac + ",deviceName:" + deviceName);

    // Each callback copies its parameters into a map keyed by parameter name. invokeMethod is
    // called without a result handler, so anything Dart returns is ignored.
    dfuProgressListener = new DfuProgressListener() {
      @Override
      public void onDeviceConnecting(String deviceAddress) {
        HashMap maps = new HashMap();
        maps.put("deviceAddress", deviceAddress);
        channel.invokeMethod("onDeviceConnecting", maps);
      }

      @Override
      public void onDeviceConnected(String deviceAddress) {
        HashMap maps = new HashMap();
        maps.put("deviceAddress", deviceAddress);
        channel.invokeMethod("onDeviceConnected", maps);
      }

      @Override
      public void onDfuProcessStarting(String deviceAddress) {
        HashMap maps = new HashMap();
        maps.put("deviceAddress", deviceAddress);
        channel.invokeMethod("onDfuProcessStarting", maps);
      }

      @Override
      public void onDfuProcessStarted(String deviceAddress) {
        HashMap maps = new HashMap();
        maps.put("deviceAddress", deviceAddress);
        channel.invokeMethod("onDfuProcessStarted", maps);
      }

      @Override
      public void onEnablingDfuMode(String deviceAddress) {
        HashMap maps = new HashMap();
        maps.put("deviceAddress", deviceAddress);
        channel.invokeMethod("onEnablingDfuMode", maps);
      }

      // Dart gets all six values, for example {deviceAddress, percent: 40, speed, avgSpeed,
      // currentPart: 1, partsTotal: 2} while the first of two parts is sent.
      @Override
      public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
        HashMap maps = new HashMap();
        maps.put("deviceAddress", deviceAddress);
        maps.put("percent", percent);
        maps.put("speed", speed);
        maps.put("avgSpeed", avgSpeed);
        maps.put("currentPart", currentPart);
        maps.put("partsTotal", partsTotal);
        channel.invokeMethod("onProgressChanged", maps);
      }

      @Override
      public void onFirmwareValidating(String deviceAddress) {
        HashMap maps = new HashMap();
        maps.put("deviceAddress", deviceAddress);
        channel.invokeMethod("onFirmwareValidating", maps);
      }

      @Override
      public void onDeviceDisconnecting(String deviceAddress) {
        HashMap maps = new HashMap();
        maps.put("deviceAddress", deviceAddress);
        channel.invokeMethod("onDeviceDisconnecting", maps);
      }

      @Override
      public void onDeviceDisconnected(String deviceAddress) {
        HashMap maps = new HashMap();
        maps.put("deviceAddress", deviceAddress);
        channel.invokeMethod("onDeviceDisconnected", maps);
      }

      @Override
      public void onDfuCompleted(String deviceAddress) {
        HashMap maps = new HashMap();
        maps.put("deviceAddress", deviceAddress);
        channel.invokeMethod("onDfuCompleted", maps);
      }


      @Override
      public void onDfuAborted(String deviceAddress) {
        HashMap maps = new HashMap();
        maps.put("deviceAddress", deviceAddress);
        channel.invokeMethod("onDfuAborted", maps);
      }

      // Both numeric codes and the text message are sent, so Dart can tell failures apart without
      // parsing the message.
      @Override
      public void onError(String deviceAddress, int error, int errorType, String message) {
        HashMap maps = new HashMap();
        maps.put("deviceAddress", deviceAddress);
        maps.put("error", error);
        maps.put("errorType", errorType);
        maps.put("message", message);
        channel.invokeMethod("onError", maps);
      }
    };
    // The listener is registered before the start so the earliest connecting events reach Dart.
    DfuUtils.getInstance().setDfuProgressListener(context, dfuProgressListener);
    DfuUtils.getInstance().startUpdate(context, mac, deviceName, filePath);
  }

  /**
   * This does nothing if no upgrade was started, and clearing the field afterwards makes a
   * repeated stop a no-op too.
   */
  private void stopUpgrade() {
    Log.e(TAG, "stopUpdate");
    if (dfuProgressListener == null) {
      return;
    }
    DfuUtils.getInstance().dispose(context, dfuProgressListener);

    dfuProgressListener = null;
  }

}
