/*
 * Bridges one compatibility-scan session at a time to a front-end callback. start turns the
 * optional JSON options into a config, builds a session whose progress and result callbacks feed
 * handleProgress and handleResult, starts it, and only then records it as the current session.
 * Progress events go out through keep-alive invocations and may repeat. The single result event
 * clears the busy state and is sent as a normal, terminal invocation. The busy fields are shared
 * by start, cancel, reset and handleResult, all guarded by the instance's monitor, and every
 * failing path in start pushes one result-shaped error JSON before returning false.
 */
package com.example.xs_flutter_lib.scan;

import android.content.Context;
import android.util.Log;

import com.example.xs_flutter_lib.MyUniJSCallback;
import com.ss.bluetooth.callback.ICallback;
import com.xs.blecheck.compat.BleScanCompatibilityConfig;
import com.xs.blecheck.compat.BleScanCompatibilityJson;
import com.xs.blecheck.compat.BleScanCompatibilityProgress;
import com.xs.blecheck.compat.BleScanCompatibilityResult;
import com.xs.blecheck.compat.BleScanCompatibilitySession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@code BleScanCompatibilitySession} 的 wrapper。
 *
 * <p>本类负责把 SDK session 的 progress / result 回调桥接到 uni 插件 {@link MyUniJSCallback}。</p>
 *
 * <p>实例策略：
 * <ul>
 *   <li>以枚举单例做 wrapper。</li>
 *   <li>每次 {@link #start} 都构造一个新 {@code BleScanCompatibilitySession}。</li>
 *   <li>wrapper 缓存 session 引用，让上层能调 {@link #cancel(MyUniJSCallback)} 取消当前任务；
 *       session 完成（result）时释放该引用。</li>
 * </ul>
 * </p>
 *
 * <p>事件 JSON 协议：
 * <pre>
 * start 入参（content）：
 * {
 *   "perModeDurationMs": 10000,             // 可选，默认 10000；非正数时取默认
 *   "takeOverExistingSession": false        // 可选，默认 false
 * }
 *
 * onProgress（keepAlive，可多次）：
 * {
 *   "eventType": "progress",
 *   "mode": "...",
 *   "modeIndex": 0,
 *   "totalModes": 3,
 *   "elapsedMs": 1234,
 *   "durationMs": 10000
 * }
 *
 * onResult（terminal）：
 * SDK 生成的 result JSON，附加 "eventType": "result"。
 * wrapper 自身失败时：
 * {
 *   "eventType": "result",
 *   "successful": false,
 *   "errorCode": "ALREADY_RUNNING" | "INIT_FAILED" | "START_FAILED" | "WRAP_FAILED",
 *   "errorMessage": "人类可读描述",
 *   "summary": null
 * }
 * </pre>
 * </p>
 */
public enum BleScanCompatibilityWrapper {
    /**
     * The single enum constant is the only instance, so the busy state below is shared across the
     * whole process.
     */
    instance;

    private static final String TAG = "BleScanCompat";

    private static final String EVENT_TYPE_PROGRESS = "progress";
    private static final String EVENT_TYPE_RESULT = "result";

    /**
     * 当前正在跑的 SDK session 引用；空闲为 null。
     * 用于 cancel / reset 触达，也参与 start 时的忙碌判断。
     */
    private BleScanCompatibilitySession currentSession;

    /** 标记 wrapper 视角下"当前是否已有运行中的 session"。 */
    private boolean sessionRunning;

    /**
     * 启动一次新的兼容性检测 session。
     *
     * @param context  Android Context（仅取 applicationContext）
     * @param content  前端入参 JSON（见类注释）；允许 null
     * @param callback 事件回调；progress 用 keepAlive 多次，result 用普通 invoke
     * @return true = 已接受 start；false = 已有运行中 session、构造/启动失败或 SDK 拒绝。
     *         失败时都已通过 callback 推过一条 {@code eventType=result} 的失败 JSON。
     */
    public synchronized boolean start(Context context, JSONObject content, MyUniJSCallback callback) {
        // 0. wrapper 视角已忙——直接拒绝
        if (sessionRunning || currentSession != null) {
            // Both fields are set together after an accepted start and cleared together by the
            // session's result callback or reset, so either one being set means a session has not
            // yet delivered its result.
            invokeError(callback, "ALREADY_RUNNING", "已有 scan-compatibility session 在运行");
            return false;
        }

        // 1. 解析前端参数 → SDK Config
        long perModeDurationMs = 10000L;
        boolean takeOver = false;
        if (null != content) {
            // optLong falls back to the current default when the key is missing or not numeric; a
            // value of 0 or -5 keeps 10000, while 3000 is used as given.
            long v = content.optLong("perModeDurationMs", perModeDurationMs);
            if (v > 0) perModeDurationMs = v;
            takeOver = content.optBoolean("takeOverExistingSession", false);
        }
        BleScanCompatibilityConfig config = new BleScanCompatibilityConfig(perModeDurationMs, takeOver);

        // The session receives the application context, not the caller's own context.
        Context appCtx = context.getApplicationContext();

        // 2. 构造 SDK session（progress / result 双 callback）
        final BleScanCompatibilitySession[] self = new BleScanCompatibilitySession[1];
        BleScanCompatibilitySession session;
        try {
            // Both anonymous callbacks capture this call's callback argument, so every event from
            // this session reaches the caller that started it.
            session = new BleScanCompatibilitySession(
                    appCtx,
                    config,
                    new ICallback<BleScanCompatibilityProgress>() {
                        @Override
                        public void onCall(BleScanCompatibilityProgress progress) {
                            handleProgress(callback, progress);
                        }
                    },
                    new ICallback<BleScanCompatibilityResult>() {
                        @Override
                        public void onCall(BleScanCompatibilityResult result) {
                            // 终态后释放活动 session 引用（仅当仍是本 session 时）
                            synchronized (BleScanCompatibilityWrapper.this) {
                                if (currentSession == self[0]) {
                                    sessionRunning = false;
                                    currentSession = null;
                                }
                            }
                            handleResult(result, callback);
                        }
                    }
            );
            self[0] = session;
        } catch (Throwable t) {
            Log.e(TAG, "start: 构造 BleScanCompatibilitySession 失败", t);
            // Catching Throwable turns even errors from construction into an INIT_FAILED event; a
            // null message becomes an empty errorMessage in invokeError.
            invokeError(callback, "INIT_FAILED", t.getMessage());
            return false;
        }

        // 3. 启动 SDK session：start()=false 表示 SDK 拒绝
        boolean accepted;
        try {
            // If start throws or returns false, currentSession is never assigned, so the wrapper
            // stays idle and a later start is not blocked.
            accepted = session.start();
        } catch (Throwable t) {
            Log.e(TAG, "start: session.start() 抛异常", t);
            invokeError(callback, "START_FAILED", t.getMessage());
            return false;
        }
        if (!accepted) {
            Log.w(TAG, "start: session.start() 返回 false（SDK 拒绝，可能已有任务）");
            // An SDK refusal uses the same ALREADY_RUNNING code as the wrapper's own busy check,
            // so the front end sees both cases alike.
            invokeError(callback, "ALREADY_RUNNING", "session.start() 被 SDK 拒绝（SDK 已有任务）");
            return false;
        }

        // 4. 接受启动：登记活动 session 引用并标记运行态
        this.currentSession = session;
        this.sessionRunning = true;
        Log.i(TAG, "start: session 已接受，perModeDurationMs=" + perModeDurationMs
                + ",takeOverExistingSession=" + takeOver);

        return true;
    }

    /** 取消当前任务（如果有）。无运行中 session 也 invoke "0"，避免前端无 callback。 */
    public synchronized void cancel(MyUniJSCallback callback) {
        // cancel leaves the busy fields untouched; they clear when the session delivers its result
        // or when reset runs. "0" means no session or cancel returned normally, and "1" means
        // cancel threw.
        BleScanCompatibilitySession s = this.currentSession;
        if (s == null) {
            callback.invoke("0");
            return;
        }
        try {
            s.cancel();
            callback.invoke("0");
        } catch (Throwable t) {
            Log.w(TAG, "cancel failed", t);
            callback.invoke("1");
        }
    }

    /** 释放 wrapper 持有的 session 引用，并取消该 session。 */
    public synchronized void reset() {
        // State is cleared before cancelling, so even a cancel that throws leaves the wrapper idle
        // and the next start accepted.
        BleScanCompatibilitySession s = this.currentSession;
        this.currentSession = null;
        this.sessionRunning = false;
        if (s != null) {
            try {
                s.cancel();
            } catch (Throwable ignore) {
                Log.w(TAG, "reset: cancel stale session failed", ignore);
            }
        }
    }

    // ---- 内部：SDK 回调分发 ----

    private void handleProgress(MyUniJSCallback callback, BleScanCompatibilityProgress progress) {
        // Builds the progress event from the protocol. A serialization failure is only logged, so
        // that progress update is dropped and no event is sent.
        try {
            JSONObject payload = new JSONObject()
                    .put("eventType", EVENT_TYPE_PROGRESS)
                    .put("mode", progress.getMode().getWireName())
                    .put("modeIndex", progress.getModeIndex())
                    .put("totalModes", progress.getTotalModes())
                    .put("elapsedMs", progress.getElapsedMs())
                    .put("durationMs", progress.getDurationMs());
            callback.invokeAndKeepAlive(payload.toString());
        } catch (JSONException e) {
            Log.w(TAG, "handleProgress: 序列化 progress 失败", e);
        }
    }

    private void handleResult(BleScanCompatibilityResult result, MyUniJSCallback callback) {
        // The busy state was already released under the instance lock by the session's result
        // callback before this push, so a start issued while the front end handles the result
        // finds the wrapper idle.

        try {
            // 复用 BleScanCompatibilityJson 生成 result JSON，再附加 eventType
            String summaryJson = BleScanCompatibilityJson.toJson(result);
            JSONObject payload = new JSONObject(summaryJson);
            payload.put("eventType", EVENT_TYPE_RESULT);
            callback.invoke(payload.toString());
        } catch (JSONException e) {
            Log.w(TAG, "handleResult: 包装 result JSON 失败，降级只推 errorCode", e);
            invokeError(callback, "WRAP_FAILED", result.getErrorCode() + ":" + result.getErrorMessage());
        }
    }

    /**
     * Null code or message become empty strings, and summary is an explicit JSON null. If building
     * the object fails, a hand-built string with only eventType, successful and errorCode is sent,
     * so the caller still receives a terminal event.
     */
    private void invokeError(MyUniJSCallback callback, String errorCode, String errorMessage) {
        try {
            JSONObject payload = new JSONObject()
                    .put("eventType", EVENT_TYPE_RESULT)
                    .put("successful", false)
                    .put("errorCode", errorCode == null ? "" : errorCode)
                    .put("errorMessage", errorMessage == null ? "" : errorMessage)
                    .put("summary", JSONObject.NULL);
            callback.invoke(payload.toString());
        } catch (JSONException e) {
            // 降级成最简字符串
            callback.invoke("{\"eventType\":\"result\",\"successful\":false,\"errorCode\":\"" + errorCode + "\"}");
        }
    }
}
