/*
 * Exposes a Flutter method channel named "foreground_service". Its "start" and "stop" calls start
 * or stop ReminderForegroundService using the application context saved at attach time, and reply
 * true at once. Any other method name gets notImplemented.
 */
package com.xs.smartlink.service

import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class ForegroundServicePlugin : FlutterPlugin, MethodChannel.MethodCallHandler {

    private lateinit var channel: MethodChannel
    private lateinit var context: Context

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        channel = MethodChannel(binding.binaryMessenger, "foreground_service")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is cleared here; context stays set, and the next attach replaces both
        // fields.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "start" -> {
                ReminderForegroundService.start(context)
                // true only means the start request was sent. The service may not be running yet.
                result.success(true)
            }
            "stop" -> {
                ReminderForegroundService.stop(context)
                result.success(true)
            }
            else -> result.notImplemented()
        }
    }
}
