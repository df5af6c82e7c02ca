/*
 * Runs one BLE scan compatibility session per accepted start on a background IO coroutine. It
 * scans once with each BleScanApiMode in executionOrder and returns a report of the devices seen
 * and per-mode outcomes. start claims the running flag and can take an exclusive SDK session,
 * which it prepares by stopping and disconnecting. It then validates the environment and hands off
 * to runScan, which drives scanMode for each mode. The running flag, scanJob and the owner id are
 * shared state, and the SDK must reach idle before the strategy is restored, the session released
 * and the flag cleared.
 */
package com.xs.blecheck.compat

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import com.ss.bluetooth.blecore.DCBluetoothDevice
import com.ss.bluetooth.callback.ICallback
import com.ss.bluetooth.sscore.BluetoothScanStrategy
import com.ss.bluetooth.sscore.SdkPresenter
import com.ss.bluetooth.sscore.XsBluetoothManager
import com.ss.bluetooth.ssenum.DeviceStatus
import com.ss.bluetooth.ssenum.SSdkCode
import com.ss.bluetooth.utils.HexUtil
import com.xs.blecheck.check.BluetoothStatusUtil
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Runs a BLE scan compatibility session across all scan API modes on a background coroutine. */
object BleScanCompatibilityChecker {
    /**
     * Tag used only by logTakeoverState.
     */
    private const val TAKEOVER_LOG_TAG = "BleCompatTakeover"
    /**
     * Lower bound for perModeDurationMs, checked in validate; 999 ms is rejected with
     * INVALID_DURATION while 1000 ms passes.
     */
    private const val MIN_DURATION_MS = 1_000L
    /**
     * Upper bound for each awaitSdkIdle wait; with 100 ms polls this allows roughly 100 checks
     * before timing out.
     */
    private const val PREPARE_TIMEOUT_MS = 10_000L
    private const val PREPARE_POLL_INTERVAL_MS = 100L

    /**
     * SupervisorJob keeps a failed session job from cancelling the scope, so later starts can
     * still launch on it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Set on an accepted start and cleared only after cleanup reaches idle, so a session whose
     * cleanup continues in the background still blocks new starts.
     */
    internal val running = AtomicBoolean(false)

    /**
     * Volatile so cancel, called from any thread, sees the job written by start or
     * continueExclusiveCleanup.
     */
    @Volatile
    internal var scanJob: Job? = null

    /**
     * Overload without a progress listener, exposed as a static method to Java callers.
     */
    @JvmStatic
    fun start(
        context: Context,
        config: BleScanCompatibilityConfig,
        callback: ICallback<BleScanCompatibilityResult>,
    ): Boolean = start(context, config, progressCallback = null, callback = callback)

    /**
     * When a session already holds the flag, returns false and reports ALREADY_RUNNING on the
     * caller's thread; otherwise returns true at once and the result arrives later from an IO
     * thread.
     */
    @JvmStatic
    fun start(
        context: Context,
        config: BleScanCompatibilityConfig,
        progressCallback: ICallback<BleScanCompatibilityProgress>?,
        callback: ICallback<BleScanCompatibilityResult>,
    ): Boolean {
        // compareAndSet checks and claims in one step, so two concurrent starts cannot both
        // proceed.
        if (!running.compareAndSet(false, true)) {
            callback.onCall(errorResult("ALREADY_RUNNING", "A compatibility scan is already running"))
            return false
        }

        // The application context keeps the coroutine from holding on to an Activity for the whole
        // session.
        val appContext = context.applicationContext
        val sessionJob = Job(scope.coroutineContext[Job])
        scanJob = sessionJob
        scope.launch(sessionJob, start = CoroutineStart.ATOMIC) {
            // Placeholder that every completing branch and both catch blocks overwrite.
            var result = errorResult("UNEXPECTED_ERROR", "Compatibility scan did not complete")
            var exclusiveOwnerId: String? = null
            // Tells the finally block whether the scanner was touched and needs stopping; early
            // failures leave it false so no stop is issued.
            var sessionOwnsScan = false
            try {
                // The takeover path claims an exclusive session under a random owner id, clears
                // existing activity, then validates with allowTakeOver so a busy SDK is not
                // rejected.
                if (config.takeOverExistingSession) {
                    val ownerId = "ble-scan-compat-${UUID.randomUUID()}"
                    exclusiveOwnerId = ownerId
                    val manager = XsBluetoothManager.instance
                    // On failure sessionOwnsScan stays false, so finally treats cleanup as
                    // complete and calls restore and release with this id.
                    if (!manager.acquireExclusiveSession(ownerId)) {
                        result = errorResult(
                            "SDK_BUSY",
                            "Another exclusive Bluetooth session is already running",
                        )
                    } else {
                        // Set before preparation so that a PREPARE_TIMEOUT or validation error
                        // still triggers the stop-and-idle cleanup.
                        sessionOwnsScan = true
                        // Each step returns null on success, so the first error short-circuits the
                        // chain and runScan runs only after preparation and validation both pass.
                        result = prepareForExclusiveScan(ownerId)
                            ?: validate(appContext, config, allowTakeOver = true)
                            ?: runScan(appContext, config, progressCallback, ownerId)
                    }
                } else {
                    // Without takeover, any busy SDK state fails validation before the scanner is
                    // touched, and ownership is claimed only when scanning begins.
                    result = validate(appContext, config, allowTakeOver = false)
                        ?: run {
                            sessionOwnsScan = true
                            runScan(appContext, config, progressCallback, exclusiveOwnerId = null)
                        }
                }
            } catch (e: CancellationException) {
                result = errorResult("CANCELLED", "Compatibility scan was cancelled")
            } catch (exception: Exception) {
                result = errorResult(
                    "UNEXPECTED_ERROR",
                    exception.message ?: exception::class.java.simpleName,
                )
            } finally {
                // The || short-circuits, so stopping runs only when the session touched the
                // scanner; its waits run under NonCancellable, so they still proceed after cancel.
                val cleanupCompleted = !sessionOwnsScan || safelyStopAndDestroy(exclusiveOwnerId)
                // Only exclusive sessions turn a failed idle wait into CLEANUP_TIMEOUT; a
                // non-exclusive session keeps its earlier result.
                if (!cleanupCompleted && exclusiveOwnerId != null) {
                    result = errorResult(
                        "CLEANUP_TIMEOUT",
                        "Compatibility scan did not reach an idle state",
                    )
                }

                // The strategy is restored before the session is released, and both happen only
                // once the SDK is idle.
                if (cleanupCompleted) {
                    exclusiveOwnerId?.let(XsBluetoothManager.instance::restoreScanStrategyForExclusiveSession)
                    exclusiveOwnerId?.let(XsBluetoothManager.instance::releaseExclusiveSession)
                    running.set(false)
                    scanJob = null
                } else if (exclusiveOwnerId != null) {
                    continueExclusiveCleanup(exclusiveOwnerId)
                } else {
                    running.set(false)
                    scanJob = null
                }
            }

            // Sent after the finally block; when cleanup was handed off, isRunning() can still be
            // true at this point.
            callback.onCall(result)
        }
        sessionJob.complete()

        return true
    }

    @JvmStatic
    fun cancel() {
        // Cancels whichever job is current, the scan or the background cleanup; the cleanup body
        // runs under NonCancellable, so its stop and wait continue anyway.
        scanJob?.cancel()
    }

    @JvmStatic
    fun isRunning(): Boolean = running.get()

    /**
     * Returns null when the session may proceed, or the first failing check in the order duration,
     * Bluetooth and permissions, SDK busy state.
     */
    private fun validate(
        context: Context,
        config: BleScanCompatibilityConfig,
        allowTakeOver: Boolean,
    ): BleScanCompatibilityResult? {
        if (config.perModeDurationMs < MIN_DURATION_MS) {
            return errorResult(
                "INVALID_DURATION",
                "perModeDurationMs must be at least $MIN_DURATION_MS",
            )
        }
        if (!BluetoothStatusUtil.checkBLEAndPermission(context)) {
            return errorResult(
                "BLUETOOTH_ENV_NOT_READY",
                BluetoothStatusUtil.getBluetoothStatusSummary(context),
            )
        }

        // Two status sources are checked, the manager's connection status and the presenter
        // context's status; a presenter that throws counts as disconnect.
        val connectionStatus = XsBluetoothManager.instance.currentConnectionStatus
        val contextStatus = try {
            SdkPresenter.getInstance().context.deviceStatus
        } catch (e: Exception) {
            DeviceStatus.disconnect
        }
        val sdkIdle = connectionStatus == DeviceStatus.disconnect ||
            connectionStatus == DeviceStatus.ready
        val scanning = contextStatus == DeviceStatus.scanning

        // With takeover allowed, busy states are ignored because prepareForExclusiveScan has
        // already stopped and disconnected.
        if (!allowTakeOver && (!sdkIdle || scanning)) {
            return errorResult(
                "SDK_BUSY",
                "Stop the current BLE scan or connection before compatibility scan",
            )
        }
        return null
    }

    /**
     * Runs the modes one after another; a mode that throws becomes a failed BleScanModeResult and
     * the loop goes on, so an uncancelled session reports one entry per mode.
     */
    private suspend fun runScan(
        context: Context,
        config: BleScanCompatibilityConfig,
        progressCallback: ICallback<BleScanCompatibilityProgress>?,
        exclusiveOwnerId: String?,
    ): BleScanCompatibilityResult {
        // Stamps each entry with wall-clock time; detail defaults to an empty string rather than
        // null.
        fun MutableList<BleScanSessionLog>.addLog(
            event: String,
            apiMode: BleScanApiMode? = null,
            detail: String? = "",
        ) {
            add(BleScanSessionLog(System.currentTimeMillis(), event, apiMode, detail.orEmpty()))
        }

        val startedAt = System.currentTimeMillis()
        val modeResults = ArrayList<BleScanModeResult>()
        val sessionLogs = mutableListOf<BleScanSessionLog>()
        sessionLogs.addLog("SESSION_STARTED")
        for ((modeIndex, mode) in BleScanApiMode.executionOrder.withIndex()) {
            sessionLogs.addLog("MODE_STARTED", mode)
            val modeResult = try {
                scanMode(context, config, mode, modeIndex, progressCallback, exclusiveOwnerId)
            } catch (cancellation: CancellationException) {
                throw cancellation
            } catch (exception: Exception) {
                // Tries to settle the scanner before the next mode; the result is ignored because
                // the next scanMode checks idle again before configuring.
                safelyStopAndDestroy(exclusiveOwnerId)
                val message = exception.message ?: exception::class.java.simpleName
                BleScanModeResult(
                    mode = mode,
                    sdkScanName = safeScanName(),
                    durationMs = 0,
                    startCode = -1,
                    devices = emptyList(),
                    errorMessage = message,
                )
            }
            modeResults += modeResult
            // The event follows modeResult.successful, so a mode that returned an error result or
            // threw is logged MODE_FAILED with its errorMessage, once.
            sessionLogs.addLog(
                event = if (modeResult.successful) "MODE_FINISHED" else "MODE_FAILED",
                apiMode = mode,
                detail = modeResult.errorMessage,
            )
        }
        sessionLogs.addLog("SESSION_FINISHED")
        val report = createReport(context, startedAt, modeResults, sessionLogs)
        return BleScanCompatibilityResult(report = report)
    }

    /**
     * Per mode: stop to idle, set the strategy or init the SDK, start, wait, stop, wait for idle,
     * then snapshot; each failure point returns early with its code and the time elapsed so far.
     */
    private suspend fun scanMode(
        context: Context,
        config: BleScanCompatibilityConfig,
        mode: BleScanApiMode,
        modeIndex: Int,
        progressCallback: ICallback<BleScanCompatibilityProgress>?,
        exclusiveOwnerId: String?,
    ): BleScanModeResult {
        val manager = XsBluetoothManager.instance
        if (!safelyStopAndDestroy(exclusiveOwnerId)) {
            return BleScanModeResult(
                mode = mode,
                sdkScanName = safeScanName(),
                durationMs = 0,
                startCode = -1,
                devices = emptyList(),
                errorMessage = "previous scan did not reach an idle state",
            )
        }
        // Non-zero means the strategy could be neither applied to a running SDK nor used to
        // initialise one.
        val initCode = configureScanSession(manager, context, mode, exclusiveOwnerId)
        if (initCode != 0) {
            return BleScanModeResult(
                mode = mode,
                sdkScanName = safeScanName(),
                durationMs = 0,
                startCode = initCode,
                devices = emptyList(),
                errorMessage = "initSDK failed: $initCode",
            )
        }

        // elapsedRealtime is monotonic, so mode durations are unaffected by wall-clock changes.
        val modeStartedAt = SystemClock.elapsedRealtime()
        val startCode = startScan(manager, exclusiveOwnerId)
        if (startCode != 0) {
            // A stop is issued even after a failed start, so a partly started scan does not run
            // into the next mode.
            stopScan(manager, exclusiveOwnerId)
            return BleScanModeResult(
                mode = mode,
                sdkScanName = safeScanName(),
                durationMs = SystemClock.elapsedRealtime() - modeStartedAt,
                startCode = startCode,
                devices = emptyList(),
                errorMessage = "startScan failed: $startCode",
            )
        }

        waitForMode(config.perModeDurationMs, mode, modeIndex, progressCallback)
        stopScan(manager, exclusiveOwnerId)
        // Devices are read only after the stop has settled, so the snapshot reflects the finished
        // scan.
        if (!awaitSdkIdle(phase = "mode-${mode}-stop")) {
            return BleScanModeResult(
                mode = mode,
                sdkScanName = safeScanName(),
                durationMs = SystemClock.elapsedRealtime() - modeStartedAt,
                startCode = -1,
                devices = emptyList(),
                errorMessage = "scan stop did not reach an idle state",
            )
        }

        val elapsedMs = SystemClock.elapsedRealtime() - modeStartedAt
        val devices = snapshotDevices()
        return BleScanModeResult(
            mode = mode,
            sdkScanName = safeScanName(),
            durationMs = elapsedMs,
            startCode = startCode,
            devices = BleScanResultAggregator.deduplicateModeDevices(devices),
        )
    }

    /**
     * Sleeps in steps of at most one second and reports progress before the first step and after
     * each one. For 2500 ms with slight overshoot: elapsed 1003, then tick 1000 gives 2005, then
     * tick 495 gives 2500 after capping, and the loop ends.
     */
    private suspend fun waitForMode(
        durationMs: Long,
        mode: BleScanApiMode,
        modeIndex: Int,
        progressCallback: ICallback<BleScanCompatibilityProgress>?,
    ) {
        val startedAt = SystemClock.elapsedRealtime()
        var elapsed = 0L
        notifyProgress(progressCallback, progress(mode, modeIndex, elapsed, durationMs))
        while (elapsed < durationMs) {
            val tick = minOf(1_000L, durationMs - elapsed)
            delay(tick)
            // Re-reading the clock instead of adding tick absorbs delay overshoot; the cap makes
            // the final report equal durationMs and ends the loop.
            elapsed = (SystemClock.elapsedRealtime() - startedAt).coerceAtMost(durationMs)
            notifyProgress(progressCallback, progress(mode, modeIndex, elapsed, durationMs))
        }
    }

    private fun notifyProgress(
        progressCallback: ICallback<BleScanCompatibilityProgress>?,
        progress: BleScanCompatibilityProgress,
    ) {
        // Progress is optional; a null listener skips delivery.
        if (progressCallback != null) {
            try {
                progressCallback.onCall(progress)
            } catch (e: Exception) {
                // A failing progress listener does not abort the scan.
            }
        }
    }

    private fun progress(
        mode: BleScanApiMode,
        modeIndex: Int,
        elapsedMs: Long,
        totalMs: Long,
    ): BleScanCompatibilityProgress {
        // modeIndex is the zero-based position in executionOrder, and totalModes is that list's
        // size.
        return BleScanCompatibilityProgress(
            mode = mode,
            modeIndex = modeIndex,
            totalModes = BleScanApiMode.executionOrder.size,
            elapsedMs = elapsedMs,
            durationMs = totalMs,
        )
    }

    private fun snapshotDevices(): List<BleScanDevice> {
        // A null map gives an empty list, and mapNotNull drops null entries.
        val rawDevices = SdkPresenter.getInstance().scanList?.values?.toList().orEmpty()
        return rawDevices.mapNotNull { rawDevice -> rawDevice?.toReportDevice() }
    }

    /**
     * Converts an SDK device into a report row. The advertising hex is parsed only when it is not
     * blank, a parse exception becomes null, and the device counts as a work-flow broadcast
     * exactly when parsing returns non-null.
     */
    private fun DCBluetoothDevice.toReportDevice(): BleScanDevice {
        val manufacturerData = advertisData.orEmpty()
        val parsed = manufacturerData.takeIf { it.isNotBlank() }?.let { hex ->
            try {
                XsBluetoothManager.instance.parseDevice(HexUtil.hexStringToBytes(hex), name)
            } catch (e: Exception) {
                null
            }
        }
        return BleScanDevice(
            name = name.orEmpty(),
            mac = mac.orEmpty(),
            rssi = rssi,
            advertisementData = manufacturerData,
            xsDevice = parsed != null,
            xsId = parsed?.xsId,
        )
    }

    private fun createReport(
        context: Context,
        startedAt: Long,
        modeResults: List<BleScanModeResult>,
        sessionLogs: List<BleScanSessionLog>,
    ): BleScanCompatibilityReport {
        // Devices are aggregated across all modes; sessionLogs is copied so later changes to the
        // caller's list do not reach the report.
        return BleScanCompatibilityReport(
            reportId = "ble_scan_${UUID.randomUUID()}",
            startedAtEpochMs = startedAt,
            finishedAtEpochMs = System.currentTimeMillis(),
            deviceId = hashedDeviceId(context),
            phoneManufacturer = Build.MANUFACTURER.orEmpty(),
            phoneModel = Build.MODEL.orEmpty(),
            androidVersion = Build.VERSION.RELEASE.orEmpty(),
            androidApiLevel = Build.VERSION.SDK_INT,
            appVersion = appVersion(context),
            sdkVersion = XsBluetoothManager.instance.libVersion.orEmpty(),
            modeResults = modeResults,
            uniqueDevices = BleScanResultAggregator.aggregate(modeResults),
            sessionLogs = sessionLogs.toList(),
        )
    }

    /**
     * The suppression covers the int-flags getPackageInfo overload; any lookup failure yields an
     * empty version string.
     */
    @Suppress("DEPRECATION")
    private fun appVersion(context: Context): String {
        return try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            info.versionName.orEmpty()
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Returns the literal "uninitialized" whenever the presenter call throws.
     */
    private fun safeScanName(): String {
        return try {
            SdkPresenter.getInstance().bleScanName()
        } catch (e: Exception) {
            "uninitialized"
        }
    }

    /**
     * The when is exhaustive over the modes, so adding a mode forces a new branch here.
     */
    private fun scanStrategy(mode: BleScanApiMode): BluetoothScanStrategy {
        return when (mode) {
            BleScanApiMode.DEFAULT -> BluetoothScanStrategy.DEFAULT
            BleScanApiMode.BALANCED -> BluetoothScanStrategy.BALANCED
            BleScanApiMode.NO_LIMIT -> BluetoothScanStrategy.NO_LIMIT
        }
    }

    /**
     * Returns the SHA-256 of ANDROID_ID as 64 lowercase hex characters (32 bytes at two digits
     * each), or an empty string when no id is available; only the hash leaves this method.
     */
    @SuppressLint("HardwareIds")
    private fun hashedDeviceId(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        if (androidId.isEmpty()) return ""
        return MessageDigest.getInstance("SHA-256")
            .digest(androidId.toByteArray(Charsets.UTF_8))
            .joinToString(separator = "") { byte -> "%02x".format(byte) }
    }

    /**
     * Stops any scan and disconnects a non-idle connection under the owner id, then waits up to
     * the timeout; returns null on success.
     */
    private suspend fun prepareForExclusiveScan(ownerId: String): BleScanCompatibilityResult? {
        val manager = XsBluetoothManager.instance
        logTakeoverState("prepare-before-stop")
        stopScan(manager, ownerId)
        logTakeoverState("prepare-after-stop-request")
        if (!isConnectionIdle(manager.currentConnectionStatus)) {
            manager.disconnectForExclusiveSession(ownerId)
            logTakeoverState("prepare-after-disconnect-request")
        }
        if (!awaitSdkIdle(phase = "prepare")) {
            return errorResult(
                "PREPARE_TIMEOUT",
                "Existing Bluetooth activity did not become idle",
            )
        }
        return null
    }

    /**
     * Polls every 100 ms until idle or until 10 s pass, logging only state changes, so a stuck
     * state writes one poll line and one timeout line; returns false on timeout.
     */
    internal suspend fun awaitSdkIdle(phase: String): Boolean {
        val deadline = SystemClock.elapsedRealtime() + PREPARE_TIMEOUT_MS
        var previousState: SdkIdleState? = null
        while (SystemClock.elapsedRealtime() < deadline) {
            val state = sdkIdleState()
            if (state != previousState) {
                logTakeoverState("$phase-poll", state)
                previousState = state
            }
            if (isSdkIdle(state.connectionStatus, state.contextStatus)) {
                logTakeoverState("$phase-idle", state)
                return true
            }
            delay(PREPARE_POLL_INTERVAL_MS)
        }
        logTakeoverState("$phase-timeout", sdkIdleState())
        return false
    }

    private fun sdkIdleState(): SdkIdleState {
        val manager = XsBluetoothManager.instance
        val connectionStatus = manager.currentConnectionStatus
        val contextStatus = try {
            SdkPresenter.getInstance().context.deviceStatus
        } catch (e: Exception) {
            DeviceStatus.disconnect
        }
        val contextIdle = isContextIdle(contextStatus)
        // && binds tighter than ||, so doDisconnect counts as connection-idle only when the
        // context is idle as well.
        val connectionIdle = isConnectionIdle(connectionStatus) ||
            connectionStatus == DeviceStatus.doDisconnect && contextIdle
        return SdkIdleState(connectionStatus, contextStatus, connectionIdle, contextIdle)
    }

    private fun logTakeoverState(phase: String, state: SdkIdleState = sdkIdleState()) {
        Log.i(
            TAKEOVER_LOG_TAG,
            "phase=$phase, connectionStatus=${state.connectionStatus}, " +
                "contextStatus=${state.contextStatus}, connectionIdle=${state.connectionIdle}, " +
                "contextIdle=${state.contextIdle}",
        )
    }

    private fun isConnectionIdle(status: DeviceStatus): Boolean {
        return status == DeviceStatus.disconnect || status == DeviceStatus.ready
    }

    /**
     * The context must be idle, and the connection either idle or in doDisconnect.
     */
    private fun isSdkIdle(
        connectionStatus: DeviceStatus,
        contextStatus: DeviceStatus,
    ): Boolean {
        return isContextIdle(contextStatus) &&
            (
                isConnectionIdle(connectionStatus) ||
                    connectionStatus == DeviceStatus.doDisconnect
                )
    }

    /**
     * Same test as isConnectionIdle, applied to the presenter context status.
     */
    private fun isContextIdle(status: DeviceStatus): Boolean {
        return status == DeviceStatus.disconnect || status == DeviceStatus.ready
    }

    /**
     * First tries to switch the strategy on a running SDK; only SDK_NOT_INITIALIZED triggers
     * initialisation, and any other code, including 0, is returned as is.
     */
    private fun configureScanSession(
        manager: XsBluetoothManager,
        context: Context,
        mode: BleScanApiMode,
        ownerId: String?,
    ): Int {
        val strategy = scanStrategy(mode)
        val setCode = manager.setScanStrategyForExclusiveSession(strategy, ownerId)
        if (setCode != SSdkCode.SDK_NOT_INITIALIZED.code) return setCode

        return if (ownerId == null) {
            manager.initSDK(context, strategy)
        } else {
            manager.initSDKForExclusiveSession(context, strategy, ownerId)
        }
    }

    /**
     * A null owner uses the plain SDK calls; an owner id uses the exclusive-session variants, here
     * and in stopScan.
     */
    private fun startScan(
        manager: XsBluetoothManager,
        ownerId: String?,
    ): Int = if (ownerId == null) {
        manager.startScan()
    } else {
        manager.startScanForExclusiveSession(ownerId)
    }

    private fun stopScan(
        manager: XsBluetoothManager,
        ownerId: String?,
    ) {
        if (ownerId == null) {
            manager.stopScan()
        } else {
            manager.stopScanForExclusiveSession(ownerId)
        }
    }

    /**
     * Stops and waits twice, the second stop's exception being ignored, and returns true if either
     * wait reached idle, so the worst case is about 20 s. An exception from the first stop is
     * ignored as well.
     */
    internal suspend fun safelyStopAndDestroy(ownerId: String?): Boolean {
        val idleAfterForceStop = withContext(NonCancellable) {
            try {
                stopScan(XsBluetoothManager.instance, ownerId)
            } catch (e: Exception) {
                // The idle wait below decides whether the stop succeeded.
            }
            awaitSdkIdle(phase = "session-force-stop")
        }
        try {
            stopScan(XsBluetoothManager.instance, ownerId)
        } catch (e: Exception) {
            // The idle check below decides whether the stop succeeded.
        }
        val idleAfterStop = withContext(NonCancellable) {
            awaitSdkIdle(phase = "session-stop")
        }
        return idleAfterForceStop || idleAfterStop
    }

    /**
     * Runs outside start's coroutine; restore, release and clearing the flag happen only when an
     * attempt reaches idle, and attempts repeat until one does.
     */
    private fun continueExclusiveCleanup(ownerId: String) {
        scanJob = scope.launch {
            withContext(NonCancellable) {
                var cleaned = false
                try {
                    while (!cleaned) {
                        cleaned = safelyStopAndDestroy(ownerId)
                    }
                } finally {
                    if (cleaned) {
                        XsBluetoothManager.instance.restoreScanStrategyForExclusiveSession(ownerId)
                        XsBluetoothManager.instance.releaseExclusiveSession(ownerId)
                        running.set(false)
                        scanJob = null
                    }
                }
            }
        }
    }

    /**
     * Error results carry no report, only the code and message.
     */
    private fun errorResult(code: String, message: String): BleScanCompatibilityResult {
        return BleScanCompatibilityResult(report = null, errorCode = code, errorMessage = message)
    }

    /**
     * Both raw statuses plus derived idle flags; data-class equality lets awaitSdkIdle log only
     * when something changes.
     */
    private data class SdkIdleState(
        val connectionStatus: DeviceStatus,
        val contextStatus: DeviceStatus,
        val connectionIdle: Boolean,
        val contextIdle: Boolean,
    )

}
