/*
 * Bridges the "xs_flutter_lib" method channel to SdkPluginUtils. Dart sends "receiveFlutterEvent"
 * with an event, data and callbackId, and the plugin forwards them through doReceive. Any replies
 * go back to Dart as "onCallback" invocations that carry the same callbackId. Two volatile
 * lifecycle flags decide whether a reply may still use the channel, and both detach paths run
 * SdkPluginUtils cleanup. onAttachedToEngine must run first, since it creates the channel and
 * stores the context that receiveFlutterEvent requires.
 */
package com.example.xs_flutter_lib

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.example.xs_flutter_lib.calrania.HuaweiUtils

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class XsFlutterLibPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    private lateinit var channel: MethodChannel
    /**
     * Replies are posted through this main-looper handler, so channel.invokeMethod runs on the
     * main thread even when the SDK calls back from another thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var attachedToActivity = false

    @Volatile
    private var attachedToEngine = false

    /**
     * Both fields hold the same application context: context feeds doReceive and HuaweiUtils, and
     * applicationContext feeds cleanup; both are nulled on engine detach.
     */
    private var context: Context? = null
    private var applicationContext: Context? = null

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "xs_flutter_lib")
        channel.setMethodCallHandler(this)
        this.context = flutterPluginBinding.applicationContext
        this.applicationContext = flutterPluginBinding.applicationContext
        attachedToEngine = true
        // A failed SdkPluginUtils init is only logged, so the channel stays registered and
        // HuaweiUtils is still initialized.
        try {
            SdkPluginUtils.instance.init()
        } catch (e: Exception) {
            Log.e("XsFlutterLibPlugin", "初始化 SdkPluginUtils 失败", e)
        }
        HuaweiUtils.instance.initService(this.context)
    }

    override fun onDetachedFromEngine(binding: FlutterPluginBinding) {
        Log.i("XsFlutterLibPlugin", "onDetachedFromEngine: cleanup")
        // The handler is unregistered before cleanup, so no new calls arrive while SDK state is
        // torn down.
        channel.setMethodCallHandler(null)
        try {
            SdkPluginUtils.instance.cleanup(applicationContext)
        } catch (e: Exception) {
            Log.w("XsFlutterLibPlugin", "onDetachedFromEngine cleanup error", e)
        }
        // Clearing both flags makes any late reply lambda log and discard instead of touching the
        // channel.
        attachedToEngine = false
        attachedToActivity = false
        context = null
        applicationContext = null
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        attachedToActivity = true
        Log.i("XsFlutterLibPlugin", "onAttachedToActivity")
    }

    /**
     * Full activity detach also runs cleanup, so cleanup can run twice when the engine detaches
     * afterwards; each run is wrapped in its own try/catch.
     */
    override fun onDetachedFromActivity() {
        Log.i("XsFlutterLibPlugin", "onDetachedFromActivity: cleanup")
        attachedToActivity = false
        try {
            SdkPluginUtils.instance.cleanup(applicationContext)
        } catch (e: Exception) {
            Log.w("XsFlutterLibPlugin", "onDetachedFromActivity cleanup error", e)
        }
    }

    /**
     * Config-change detach only clears the flag and skips cleanup, so SDK state survives the
     * change; replies arriving in the gap are discarded.
     */
    override fun onDetachedFromActivityForConfigChanges() {
        attachedToActivity = false
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        attachedToActivity = true
        // ensureNativeLogReporter is called on reattach after a config change but not in
        // onAttachedToActivity.
        SdkPluginUtils.instance.ensureNativeLogReporter()
        Log.i("XsFlutterLibPlugin", "onReattachedToActivityForConfigChanges")
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "getPlatformVersion" -> {
                result.success("Android ${Build.VERSION.RELEASE}")
            }

            "receiveFlutterEvent" -> {
                val event = call.argument<String?>("event")
                val data = call.argument<Any?>("data")
                val callbackId = call.argument<Int?>("callbackId")

                // All three arguments are required, and a null data value counts as missing; if
                // any is absent the result is false and the SDK is never called.
                if (event != null && data != null && callbackId != null) {
                    // ok is whatever doReceive returns right away, while the lambda may fire
                    // later, and persistent replies may fire more than once for one callbackId.
                    val ok =
                        receiveFlutterEvent(event, data) { responseData: Any, isPersistent: Boolean ->
                            // 只在引擎仍然附加且有 activity 时才回调（保证 channel 可用）
                            if (attachedToEngine && attachedToActivity) {
                                // The flags are checked when the SDK calls back and again when
                                // the posted block runs, so a detach in between skips
                                // invokeMethod.
                                mainHandler.post {
                                    if (attachedToEngine && attachedToActivity) {
                                        channel.invokeMethod(
                                            "onCallback", mapOf(
                                                "callbackId" to callbackId,
                                                "data" to responseData,
                                                "isPersistent" to isPersistent
                                            )
                                        )
                                    }
                                }
                            } else {
                                Log.w(
                                    "XsFlutterLibPlugin",
                                    "callback discarded: engine=$attachedToEngine activity=$attachedToActivity event=$event"
                                )
                            }
                        }
                    result.success(ok)
                } else {
                    result.success(false)
                }
            }

            else -> {
                result.notImplemented()
            }
        }
    }

    /**
     * Wraps the lambda in a FlutterCallback: invoke sends isPersistent false, and
     * invokeAndKeepAlive sends true with null data replaced by false, because the lambda takes a
     * non-null Any.
     */
    fun receiveFlutterEvent(
        event: String,
        data: Any,
        callback: (response: Any, isPersistent: Boolean) -> Unit
    ): Boolean {
        // 统一的事件接收方法
        Log.d("XsFlutterLibPlugin", "收到 Flutter 事件: $event, 数据: $data")

        try {
            val context =
                this.context ?: throw IllegalStateException("Context 未初始化")

            return SdkPluginUtils.instance.doReceive(
                context,
                event,
                data,
                object : FlutterCallback() {
                    override fun invoke(data: Any?) {
                        callback(data ?: "", false)
                    }

                    override fun invokeAndKeepAlive(data: Any?) {
                        callback(data ?: false, true)
                    }
                }
            )
        } catch (e: Exception) {
            Log.e("XsFlutterLibPlugin", "处理事件失败: $event", e)
            // On failure Dart still gets an onCallback for its id, with data false. For example,
            // after engine detach context is null, which throws IllegalStateException and lands
            // here; that reply is then discarded because both flags are false.
            callback(false, false)
            return false
        }
    }
}
