/*
 * Wraps the Baichuan trade SDK: init starts the SDK and reports the outcome through an optional
 * callback, and openByUrl opens a link through the SDK, either in the native app or as a web page.
 * Two volatile flags, initialized and initializing, are shared across calls and gate init. A
 * finished init answers success at once. A call made while another init is pending answers failure
 * with the text "initializing". openByUrl reads neither flag.
 */
package com.xs.smartlink.baichuan

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebChromeClient
import android.webkit.WebViewClient
import com.alibaba.baichuan.android.trade.AlibcTrade
import com.alibaba.baichuan.android.trade.AlibcTradeSDK
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback
import com.alibaba.baichuan.android.trade.model.AlibcShowParams
import com.alibaba.baichuan.android.trade.model.OpenType
import com.alibaba.baichuan.trade.biz.AlibcTradeBiz
import com.alibaba.baichuan.trade.biz.AlibcTradeCallback
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams
import com.alibaba.baichuan.trade.common.AlibcTradeCommon
import java.util.HashMap

object AlibcTradeHelper {
    private const val TAG = "AlibcTradeHelper"

    @Volatile
    var initialized = false
        private set

    @Volatile
    private var initializing = false

    /**
     * 初始化百川（阿里百川 / AlibcTrade）。
     */
    fun init(
        application: Application,
        onDone: ((success: Boolean, errorMessage: String?) -> Unit)? = null
    ) {
        if (initialized) {
            Log.i(TAG, "====555====ali already initialized")
            // When the SDK is already initialized, onDone runs synchronously on the caller's
            // thread before init returns.
            onDone?.invoke(true, null)
            return
        }

        // 防止并发/重复 init
        if (initializing) {
            Log.i(TAG, "====555====ali init already in progress")
            onDone?.invoke(false, "initializing")
            return
        }

        initializing = true
        Log.i(TAG, "====555====ali init start")

        // Debug（可选）
        try {
            // The debug switches are in their own try block, so a throw here is only logged and
            // initialization still goes ahead.
            AlibcTradeCommon.turnOnDebug()
            AlibcTradeBiz.turnOnDebug()
        } catch (t: Throwable) {
            Log.e(TAG, "====555====ali turnOnDebug error", t)
        }

        // 5秒后如果还没回调，打印日志（纯观测）
        Handler(Looper.getMainLooper()).postDelayed({
            // Runs on the main thread 5000 ms later and only writes a log line; it changes neither
            // flag.
            if (initializing && !initialized) {
                Log.e(TAG, "====555====ali init timeout (no success/failure callback in 5s)")
            }
        }, 5000)

        try {
            // Apart from the catch block below, onDone is invoked only from the SDK callbacks,
            // which may run after this call has returned.
            AlibcTradeSDK.init(
                application,
                object : AlibcTradeInitCallback {
                    override fun onSuccess() {
                        initialized = true
                        initializing = false
                        Log.i(TAG, "====555====ali init success")
                        onDone?.invoke(true, null)
                    }

                    override fun onFailure(code: Int, msg: String?) {
                        // initialized stays false, so a later init call starts the SDK again.
                        initializing = false
                        Log.e(TAG, "====555====ali init failure code=$code msg=$msg")
                        onDone?.invoke(false, "code=$code msg=$msg")
                    }
                },
                AlibcTradeSDK.InitStrategy.INIT
            )
            Log.i(TAG, "====555====ali AlibcTradeSDK.init() returned")
        } catch (t: Throwable) {
            // 如果初始化方法本身崩了，onFailure 不会回来，别卡死并发锁
            initializing = false
            Log.e(TAG, "====555====ali init threw", t)
            // The exception message may be null, so onDone can receive (false, null).
            onDone?.invoke(false, t.message)
        }
    }

    /**
     * 用百川打开链接。
     * 参数：
     *  - openNative: 是否优先 native（唤起淘宝）
     *  - backUrl: 回流地址
     */
    fun openByUrl(
        activity: Activity,
        url: String,
        openNative: Boolean = false,
        backUrl: String = "smartlink://",
        onResult: ((success: Boolean, errCode: Int?, errMsg: String?) -> Unit)? = null
    ) {
        val showParams = AlibcShowParams()
        // With openNative false, OpenType.Auto leaves the choice between app and page to the SDK;
        // with true, Native is requested.
        showParams.openType = if (openNative) OpenType.Native else OpenType.Auto
        showParams.clientType = "taobao"
        showParams.backUrl = backUrl
        // native 打开失败时跳转 H5
        showParams.nativeOpenFailedMode = AlibcFailModeType.AlibcNativeFailModeJumpH5
        val taokeParams = AlibcTaokeParams("", "", "")
        val exParams: MutableMap<String, String> = HashMap()
        // A new WebViewClient and WebChromeClient are passed on every call.
        AlibcTrade.openByUrl(activity,"",url, null, WebViewClient(), WebChromeClient(),
            showParams,
            taokeParams,
            exParams,
            object :
            AlibcTradeCallback {
            override fun onTradeSuccess(tradeResult: AlibcTradeResult) {
                Log.i(TAG, "openByUrl success")
                // On success, onResult gets true with a null code and message; on failure it gets
                // false with the SDK's code and message.
                onResult?.invoke(true, null, null)
            }

            override fun onFailure(code: Int, msg: String?) {
                Log.e(TAG, "openByUrl failure code=$code msg=$msg")
                onResult?.invoke(false, code, msg)
            }
        })
    }
}
