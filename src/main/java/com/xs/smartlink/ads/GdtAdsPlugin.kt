/*
 * Connects a Flutter MethodChannel to the GDT ad SDK. Dart calls arrive in onMethodCall, which
 * routes them to handlers for SDK init, splash ads and reward-video ads. SDK listener callbacks go
 * back to Dart over the same channel as named event methods. The activity field is kept current by
 * the ActivityAware hooks and is the context every ad call needs. Splash ads need two calls in
 * order: loadSplashAd fetches only, and its listener sets splashAdLoaded; showSplashAd then mounts
 * an overlay and shows the ad in it. Reward ads need one call, which loads the ad and shows it as
 * soon as the SDK reports the load.
 */
package com.xs.smartlink.ads

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.managers.setting.GlobalSetting
import com.qq.e.comm.util.AdError
import com.xs.smartlink.R
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * 优量汇（GDT）广告 Flutter 插件
 *
 * 支持的方法：
 * - initAd: 初始化优量汇 SDK
 * - loadSplashAd: 加载开屏广告
 * - showSplashAd: 显示开屏广告
 * - showRewardAd: 展示激励视频广告
 *
 * 事件上报（通过 MethodChannel 回调到 Dart 层）：
 * - onAdLoaded / onAdExposure / onAdClicked / onAdClosed / onAdError
 * - onRewardAdLoaded / onRewardAdExposure / onRewardAdClicked / onRewardAdCompleted / onRewardAdClosed / onRewardAdError
 */
class GdtAdsPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    /**
     * Set in onAttachedToEngine. Every handler and listener reports through it, so any use before
     * attach throws.
     */
    private lateinit var channel: MethodChannel
    /**
     * Null before the activity attaches and between detach and reattach. Every handler checks it
     * and refuses to work without it.
     */
    private var activity: Activity? = null
    /**
     * The splash overlay now on screen. It also acts as a token: a posted show runs only while
     * this still refers to the very overlay it was created for.
     */
    private var splashContainer: ViewGroup? = null
    /**
     * True only from onADLoaded until the next show attempt, an expiry check or an error. It gates
     * showSplashAd so one fetched ad is shown at most once.
     */
    private var splashAdLoaded = false
    /**
     * Replaced on every showRewardAd call and cleared on close or error.
     */
    private var rewardVideoAD: RewardVideoAD? = null
    /**
     * Holds the most recent fetched splash ad. Each loadSplashAd call replaces it.
     */
    private var splashAD: SplashAD? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(binding.binaryMessenger, CHANNEL_NAME)
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the handler is removed; the activity reference and any ad objects are left as they
        // are.
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {
        // Cleared during a configuration change, so calls made in that window get NO_ACTIVITY or
        // an error event.
        activity = null
    }

    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Method names not listed here answer notImplemented, which Dart receives as a
        // MissingPluginException.
        when (call.method) {
            "initAd" -> initAd(call, result)
            "loadSplashAd" -> loadSplashAd(call, result)
            "showSplashAd" -> showSplashAd(call, result)
            "showRewardAd" -> showRewardAd(call, result)
            else -> result.notImplemented()
        }
    }

    /**
     * 初始化优量汇 SDK
     * 参数: { appId: String }
     */
    private fun initAd(call: MethodCall, result: MethodChannel.Result) {
        val appId = call.argument<String>("appId")
        if (appId.isNullOrEmpty()) {
            result.error("INVALID_ARGUMENT", "appId is required", null)
            return
        }

        // The application context comes from the activity, so initAd fails with NO_CONTEXT if it
        // is called before an activity is attached.
        val ctx = activity?.applicationContext
        if (ctx == null) {
            result.error("NO_CONTEXT", "Application context is null", null)
            return
        }

        // An SDK exception is reported as success(false), not as an error, so Dart must check the
        // returned boolean.
        try {
            // 初始化前关闭应用安装状态收集
            GlobalSetting.setEnableCollectAppInstallStatus(false)

            GDTAdSdk.initWithoutStart(ctx, appId)
            Log.i(TAG, "优量汇 SDK 初始化成功, appId: $appId")
            result.success(true)
        } catch (e: Exception) {
            Log.e(TAG, "优量汇 SDK 初始化失败: ${e.message}")
            result.success(false)
        }
    }

    /**
     * 加载开屏广告
     * 参数: { appId: String, posId: String, timeout: Int }
     *
     * 通过 SplashAD#fetchAdOnly() 只拉取广告，之后由 showSplashAd 调用 showAd(ViewGroup) 完成展示。
     */
    private fun loadSplashAd(call: MethodCall, result: MethodChannel.Result) {
        val appId = call.argument<String>("appId")
        val posId = call.argument<String>("posId")
        // A missing timeout falls back to 5000, which is passed unchanged to the SplashAD
        // constructor.
        val timeout = call.argument<Int>("timeout") ?: 5000

        if (appId.isNullOrEmpty() || posId.isNullOrEmpty()) {
            result.error("INVALID_ARGUMENT", "appId and posId are required", null)
            return
        }

        val currentActivity = activity
        if (currentActivity == null) {
            result.error("NO_ACTIVITY", "Activity is null", null)
            return
        }

        try {
            // Cleared first so that the previously loaded ad cannot be shown while the new one is
            // being fetched.
            splashAdLoaded = false
            splashAD = SplashAD(
                currentActivity,
                posId,
                object : SplashADListener {
                    // The overlay is removed before Dart hears onAdClosed, so the Dart side never
                    // sees the overlay still mounted after close.
                    override fun onADDismissed() {
                        Log.i(TAG, "开屏广告关闭")
                        removeSplashContainer()
                        // 事件回调通过 channel 上报到 Dart 层
                        channel.invokeMethod("onAdClosed", null)
                    }

                    // A null error becomes errCode -1 with the fallback message. The overlay is
                    // also removed, because this callback can come during showing, not only during
                    // fetching.
                    override fun onNoAD(adError: AdError?) {
                        val errCode = adError?.errorCode ?: -1
                        val errMsg = adError?.errorMsg ?: "未知错误"
                        Log.e(TAG, "开屏广告加载失败: ${adError?.errorCode} - ${adError?.errorMsg}")
                        splashAdLoaded = false
                        removeSplashContainer()
                        channel.invokeMethod("onAdError", mapOf(
                            "errCode" to errCode,
                            "errMsg" to errMsg
                        ))
                    }

                    // The presentation callback is what Dart receives as onAdExposure; the SDK's
                    // own onADExposure below only logs.
                    override fun onADPresent() {
                        Log.i(TAG, "开屏广告展示")
                        channel.invokeMethod("onAdExposure", null)
                    }

                    override fun onADClicked() {
                        Log.i(TAG, "开屏广告点击")
                        channel.invokeMethod("onAdClicked", null)
                    }

                    override fun onADExposure() {
                        Log.i(TAG, "开屏广告曝光")
                    }

                    // expireTimestamp is ignored; expiry is checked later through isValid instead.
                    override fun onADLoaded(expireTimestamp: Long) {
                        Log.i(TAG, "开屏广告加载成功")
                        splashAdLoaded = true
                        channel.invokeMethod("onAdLoaded", null)
                    }

                    override fun onADTick(millisUntilFinished: Long) {
                        // 倒计时回调，不需要处理
                    }
                },
                timeout
            )

            // success(true) means only that the fetch started; the outcome reaches Dart later as
            // onAdLoaded or onAdError.
            splashAD!!.fetchAdOnly()
            result.success(true)
        } catch (e: Exception) {
            Log.e(TAG, "加载开屏广告异常: ${e.message}")
            splashAdLoaded = false
            result.error("LOAD_ERROR", e.message, null)
        }
    }

    /**
     * 展示开屏广告
     */
    private fun showSplashAd(call: MethodCall, result: MethodChannel.Result) {
        val currentActivity = activity
        if (currentActivity == null) {
            result.error("NO_ACTIVITY", "Activity is null", null)
            return
        }

        // A local copy, so the posted block shows this ad even if a later loadSplashAd replaces
        // the field.
        val splashAD = this.splashAD
        if (splashAD == null || !splashAdLoaded) {
            result.error("AD_INVALID", "Splash ad is not loaded", null)
            return
        }

        // An expired ad also clears the flag, so later calls fail with "not loaded" until a new
        // fetch succeeds.
        if (!splashAD.isValid) {
            splashAdLoaded = false
            result.error("AD_INVALID", "Splash ad is expired", null)
            return
        }

        try {
            // 创建一个全屏容器（通过 XML 布局），把广告控件挂载到该容器中展示
            val rootView: ViewGroup = currentActivity.findViewById(android.R.id.content)
                ?: currentActivity.window.decorView as ViewGroup

            // 外层容器高度，用于设定 logo 区域高度
            val containerHeight = if (rootView.height > 0) {
                // A root not yet laid out reports height 0, so the screen height is used instead.
                rootView.height
            } else {
                currentActivity.resources.displayMetrics.heightPixels
            }

            val overlay = LayoutInflater.from(currentActivity)
                .inflate(R.layout.gdt_splash_ad, rootView, false) as RelativeLayout

            val adContainerView: FrameLayout = overlay.findViewById(R.id.gdt_splash_container)!!
            val logoContainerView: ImageView = overlay.findViewById(R.id.gdt_splash_logo)!!

            // 动态设定 logo 区域高度为外层容器高度的 20%
            val logoHeight = (containerHeight * 0.2).toInt().coerceAtLeast(1)
            val logoParams = logoContainerView.layoutParams as RelativeLayout.LayoutParams
            logoParams.height = logoHeight
            logoContainerView.layoutParams = logoParams

            // Added last to the content root with full-size params, so it covers the Flutter view.
            rootView.addView(overlay, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            ))

            // 记录容器引用，便于后续移除
            splashContainer = overlay

            // 避免复用导致重复展示
            splashAdLoaded = false

            // 延迟到主线程的下一帧再 showAd，确保 overlay 已完成测量与布局。
            // 展示所用容器绑定为本次 overlay 的 adContainer。
            adContainerView.post {
                // 容器已被移除或替换时不再展示
                if (splashContainer !== overlay) {
                    return@post
                }

                try {
                    // 展示前再次确认广告有效性
                    if (!splashAD.isValid) {
                        Log.e(TAG, "开屏广告已失效，取消展示")
                        removeSplashContainer()
                        channel.invokeMethod("onAdError", mapOf(
                            "errCode" to -1,
                            "errMsg" to "Splash ad expired"
                        ))
                        return@post
                    }

                    // The ad is shown into the inner FrameLayout, leaving the logo ImageView for
                    // the app's own image.
                    splashAD.showAd(adContainerView)
                } catch (e2: Exception) {
                    Log.e(TAG, "展示开屏广告异常(post): ${e2.message}")
                    // 立即清理并通知上层
                    removeSplashContainer()
                    channel.invokeMethod("onAdError", mapOf(
                        "errCode" to -1,
                        "errMsg" to (e2.message ?: "showAd failed")
                    ))
                }
            }
            // Returned before the posted show runs, so failures in that block reach Dart only as
            // onAdError events.
            result.success(true)
        } catch (e: Exception) {
            Log.e(TAG, "展示开屏广告异常: ${e.message}")
            // 出现异常时也必须清理容器，避免遮罩永远留在界面上
            removeSplashContainer()
            result.error("SHOW_ERROR", e.message, null)
        }
    }

    /**
     * 展示激励视频广告
     * 参数: { posId: String }
     *
     * 流程：loadAD() → 等 onADLoad() 回调 → showAD()
     */
    private fun showRewardAd(call: MethodCall, result: MethodChannel.Result) {
        // Load and show happen in one call; nothing is cached between calls, so each call fetches
        // a new ad.
        val posId = call.argument<String>("posId")
        if (posId.isNullOrEmpty()) {
            result.error("INVALID_ARGUMENT", "posId is required", null)
            return
        }

        val currentActivity = activity
        // A missing activity is reported both as an error event and as false, not through
        // result.error as the splash path does.
        if (currentActivity == null) {
            channel.invokeMethod("onRewardAdError", mapOf(
                "errCode" to -1,
                "errMsg" to "Activity is null"
            ))
            result.success(false)
            return
        }

        try {
            // The new ad replaces any earlier reference, even one whose load is still pending.
            var ownAd: RewardVideoAD? = null
            rewardVideoAD = RewardVideoAD(
                currentActivity,
                posId,
                object : RewardVideoADListener {
                    // showAD uses the activity captured when showRewardAd was called, not the one
                    // current at load time.
                    override fun onADLoad() {
                        Log.i(TAG, "激励广告加载成功")
                        channel.invokeMethod("onRewardAdLoaded", null)
                        // 加载成功后立即 showAD，无需再管理 loaded 状态
                        ownAd?.showAD(currentActivity)
                    }

                    override fun onVideoCached() {
                        Log.i(TAG, "激励广告视频缓存完成")
                    }

                    override fun onADShow() {
                        Log.i(TAG, "激励广告展示")
                        channel.invokeMethod("onRewardAdExposure", null)
                    }

                    override fun onADExpose() {
                        Log.i(TAG, "激励广告曝光")
                    }

                    // The reward map is dropped; Dart gets onRewardAdCompleted with no payload.
                    override fun onReward(map: Map<String, Any>?) {
                        Log.i(TAG, "激励广告观看完成，发放奖励")
                        channel.invokeMethod("onRewardAdCompleted", null)
                    }

                    override fun onADClick() {
                        Log.i(TAG, "激励广告点击")
                        channel.invokeMethod("onRewardAdClicked", null)
                    }

                    override fun onVideoComplete() {
                        Log.i(TAG, "激励广告视频播放完成")
                    }

                    override fun onADClose() {
                        Log.i(TAG, "激励广告关闭")
                        channel.invokeMethod("onRewardAdClosed", null)
                        // Cleared after the close event so the next call starts from a new object.
                        rewardVideoAD = null
                    }

                    override fun onError(adError: AdError?) {
                        val errCode = adError?.errorCode ?: -1
                        val errMsg = adError?.errorMsg ?: "未知错误"
                        Log.e(TAG, "激励广告错误: ${adError?.errorCode} - ${adError?.errorMsg}")
                        channel.invokeMethod("onRewardAdError", mapOf(
                            "errCode" to errCode,
                            "errMsg" to errMsg
                        ))
                        // onError 回调后清空对象，下次重新创建
                        rewardVideoAD = null
                    }
                }
            )

            ownAd = rewardVideoAD
            // 调用 loadAD() 拉取广告，成功后回调 onADLoad
            rewardVideoAD?.loadAD()
            // true means the load was requested; load and display outcomes reach Dart only as
            // events.
            result.success(true)
        } catch (e: Exception) {
            Log.e(TAG, "加载激励广告异常: ${e.message}")
            // Exceptions raised while creating or loading are turned into an error event plus
            // false, the same shape as the missing-activity case.
            channel.invokeMethod("onRewardAdError", mapOf(
                "errCode" to -1,
                "errMsg" to (e.message ?: "未知异常")
            ))
            result.success(false)
        }
    }

    /**
     * Does nothing when there is no overlay. Otherwise it detaches the overlay from whatever
     * parent holds it, then clears the reference, which also stops any pending posted show.
     */
    private fun removeSplashContainer() {
        splashContainer?.let { container ->
            val parent = container.parent as? ViewGroup
            parent?.removeView(container)
        }
        splashContainer = null
    }

    companion object {
        private const val TAG = "GdtAdsPlugin"
        /**
         * Must match the channel name used on the Dart side, or no calls or events get through.
         */
        private const val CHANNEL_NAME = "gdt_ads"
    }
}
