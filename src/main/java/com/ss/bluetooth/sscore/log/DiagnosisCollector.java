/*
 * Gathers log events during a diagnosis session and aggregates them into a BleDiagnosisReport.
 * startSession resets the trace and scan ids, starts a diagnosis id in BleLogContext and installs
 * a new SessionState as the single current session. record passes field maps into that state only
 * while it is active. stopSession ends it but keeps it, so exportReport can still build the last
 * report. SessionState keeps a bounded event timeline, folds each event into counters and flags,
 * and picks one failure reason by fixed priority; its synchronized methods serialize access.
 */
package com.ss.bluetooth.sscore.log;

import com.ss.bluetooth.diagnosis.BleDiagnosisConfig;
import com.ss.bluetooth.diagnosis.BleDiagnosisEvent;
import com.ss.bluetooth.diagnosis.BleDiagnosisFailureReason;
import com.ss.bluetooth.diagnosis.BleDiagnosisReport;
import com.ss.bluetooth.diagnosis.BleDiagnosisSummary;
import com.ss.bluetooth.ssenum.SSdkCode;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 诊断事件采集器：用于在启动会话后收集关键日志并聚合为结构化报告。
 */
public final class DiagnosisCollector {

    /**
     * Only one session exists at a time. Starting a new one replaces the old state without
     * stopping it, so the old events and report are lost.
     */
    private static final AtomicReference<SessionState> CURRENT = new AtomicReference<>();

    private DiagnosisCollector() {
    }

    /**
     * 启动一次诊断采集会话。
     */
    public static String startSession(BleDiagnosisConfig config, Snapshot snapshot) {
        // A null config falls back to default settings.
        BleDiagnosisConfig resolvedConfig = config == null ? new BleDiagnosisConfig() : config;
        // Clearing the trace and scan ids means traces from before the session do not carry over,
        // and getSessionId returns the new diagnosis id.
        BleLogContext.clearTraceId();
        BleLogContext.clearSessionId();
        String sessionId = BleLogContext.startDiagnosisSession();
        SessionState state = new SessionState(sessionId, resolvedConfig, snapshot, System.currentTimeMillis());
        CURRENT.set(state);
        return sessionId;
    }

    /**
     * 结束当前采集会话。
     */
    public static void stopSession() {
        // Calling this with no session still clears the diagnosis id in BleLogContext.
        SessionState state = CURRENT.get();
        if (state != null) {
            state.stop(System.currentTimeMillis());
        }
        BleLogContext.clearDiagnosisSession();
    }

    /**
     * 导出当前会话报告（可在停止后继续返回最近一次报告）。
     */
    public static BleDiagnosisReport exportReport(Snapshot snapshot) {
        SessionState state = CURRENT.get();
        if (state == null) {
            return BleDiagnosisReport.empty();
        }
        // A non-null snapshot refreshes the environment fields before the report is built; a null
        // snapshot keeps the earlier values.
        state.updateSnapshot(snapshot);
        return state.toReport();
    }

    /**
     * 记录事件（仅采集会话中生效）。
     */
    public static void record(Map<String, ?> fields) {
        SessionState state = CURRENT.get();
        // Events that arrive with no session, after stop, or as an empty or null map are dropped
        // silently.
        if (state == null || !state.isCollecting() || fields == null || fields.isEmpty()) {
            return;
        }
        state.record(fields);
    }

    /**
     * The environment-related codes. consumeEvent stores the latest one seen, and
     * resolveFailureReason maps all but SDK_NOT_INITIALIZED to an environment failure.
     */
    private static boolean isEnvCode(String code) {
        return SSdkCode.APP_BLE_PERMISSION_DENIED.name().equals(code)
                || SSdkCode.APP_LOCATION_PERMISSION_DENIED.name().equals(code)
                || SSdkCode.BLE_OFF.name().equals(code)
                || SSdkCode.SYSTEM_LOCATION_OFF.name().equals(code)
                || SSdkCode.SDK_NOT_INITIALIZED.name().equals(code);
    }

    private static String normalize(String value) {
        // Removes separators, then trims and uppercases. Example: " aa:bb-cc " becomes "AABBCC";
        // null becomes "".
        return safe(value).replace(":", "").replace("-", "").trim().toUpperCase(Locale.ROOT);
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }

    /**
     * 环境快照。
     */
    public static final class Snapshot {
        private final String sdkVersion;
        private final String scanMode;
        private final String deviceBrand;
        private final String deviceModel;
        private final String androidVersion;
        private final String envCode;
        private final boolean bluetoothEnabled;
        private final boolean locationEnabled;
        private final boolean blePermissionGranted;
        private final boolean locationPermissionGranted;

        public Snapshot(String sdkVersion,
                        String scanMode,
                        String deviceBrand,
                        String deviceModel,
                        String androidVersion,
                        String envCode,
                        boolean bluetoothEnabled,
                        boolean locationEnabled,
                        boolean blePermissionGranted,
                        boolean locationPermissionGranted) {
            // Null strings are stored as "", so the rest of the code never needs a null check on
            // them.
            this.sdkVersion = safe(sdkVersion);
            this.scanMode = safe(scanMode);
            this.deviceBrand = safe(deviceBrand);
            this.deviceModel = safe(deviceModel);
            this.androidVersion = safe(androidVersion);
            this.envCode = safe(envCode);
            this.bluetoothEnabled = bluetoothEnabled;
            this.locationEnabled = locationEnabled;
            this.blePermissionGranted = blePermissionGranted;
            this.locationPermissionGranted = locationPermissionGranted;
        }
    }

    /**
     * 单次采集会话状态。
     */
    private static final class SessionState {
        private final String sessionId;
        private final String scenario;
        private final String targetXsId;
        private final String targetMac;
        /**
         * Passed to BleDiagnosisEvent.fromFields for every recorded event.
         */
        private final boolean includePlainIdentifiers;
        private final int maxEventCount;
        /**
         * Holds only the newest maxEventCount events. The counters and flags below still reflect
         * every event that was recorded.
         */
        private final ArrayDeque<BleDiagnosisEvent> timeline = new ArrayDeque<>();
        /**
         * Normalized MAC addresses already seen, so repeated scan results for one device count
         * once.
         */
        private final Set<String> uniqueDevices = new HashSet<>();

        private long startedAtMs;
        /**
         * Stays 0 until stop runs, so a report from a running session has endedAtMs 0 and active
         * true.
         */
        private long endedAtMs;
        private boolean active = true;

        private String sdkVersion = "";
        private String scanMode = "";
        private String deviceBrand = "";
        private String deviceModel = "";
        private String androidVersion = "";
        private String envCode = "";
        private boolean bluetoothEnabled;
        private boolean locationEnabled;
        private boolean blePermissionGranted;
        private boolean locationPermissionGranted;

        private int totalFoundDeviceCount;
        private int xsDeviceCount;
        private boolean targetFound;
        /**
         * -1 means the target has not been found; otherwise it holds milliseconds since the
         * session started.
         */
        private long firstTargetFoundAtMs = -1L;
        private boolean connectRequested;
        private boolean connected;
        private boolean connectRejected;
        private boolean passiveDisconnect;
        private boolean reconnectExhausted;
        private int reconnectAttempts;

        private SessionState(String sessionId,
                             BleDiagnosisConfig config,
                             Snapshot snapshot,
                             long startedAtMs) {
            this.sessionId = safe(sessionId);
            this.scenario = safe(config.getScenario());
            this.targetXsId = normalize(config.getTargetXsId());
            this.targetMac = normalize(config.getTargetMac());
            this.includePlainIdentifiers = config.isIncludePlainIdentifiers();
            // A zero or negative configured size still keeps a timeline of one event.
            this.maxEventCount = Math.max(1, config.getMaxEventCount());
            this.startedAtMs = startedAtMs;
            updateSnapshot(snapshot);
        }

        private synchronized boolean isCollecting() {
            return active;
        }

        private synchronized void stop(long endedAtMs) {
            // Repeated stops keep the first end time.
            if (!active) {
                return;
            }
            this.endedAtMs = endedAtMs;
            this.active = false;
        }

        private synchronized void updateSnapshot(Snapshot snapshot) {
            if (snapshot == null) {
                return;
            }
            // Version, device and switch/permission fields are overwritten on every call, even
            // with blank values.
            this.sdkVersion = snapshot.sdkVersion;
            // The snapshot fills the scan mode only when it is blank or "uninitialized", so a scan
            // mode learned from events is not overwritten by a later export.
            if (!isBlank(snapshot.scanMode) && (isBlank(this.scanMode) || "uninitialized".equalsIgnoreCase(this.scanMode))) {
                this.scanMode = snapshot.scanMode;
            }
            this.deviceBrand = snapshot.deviceBrand;
            this.deviceModel = snapshot.deviceModel;
            this.androidVersion = snapshot.androidVersion;
            // Likewise, the snapshot's env code replaces only a blank value or
            // SDK_NOT_INITIALIZED, so a permission or switch code taken from events survives an
            // export.
            if (!isBlank(snapshot.envCode) && (isBlank(this.envCode) || SSdkCode.SDK_NOT_INITIALIZED.name().equals(this.envCode))) {
                this.envCode = snapshot.envCode;
            }
            this.bluetoothEnabled = snapshot.bluetoothEnabled;
            this.locationEnabled = snapshot.locationEnabled;
            this.blePermissionGranted = snapshot.blePermissionGranted;
            this.locationPermissionGranted = snapshot.locationPermissionGranted;
        }

        private synchronized void record(Map<String, ?> fields) {
            BleDiagnosisEvent event = BleDiagnosisEvent.fromFields(fields, includePlainIdentifiers);
            // Example: with maxEventCount 3, recording a fourth event drops the first.
            if (timeline.size() >= maxEventCount) {
                timeline.removeFirst();
            }
            timeline.addLast(event);
            consumeEvent(event);
        }

        /**
         * Not synchronized itself; it is only called from the synchronized record, which keeps its
         * counter updates serialized.
         */
        private void consumeEvent(BleDiagnosisEvent event) {
            if (!isBlank(event.getScanMode())) {
                this.scanMode = event.getScanMode();
            }
            // The latest environment code wins, so an SDK_NOT_INITIALIZED that follows BLE_OFF
            // replaces it.
            if (isEnvCode(event.getCode())) {
                this.envCode = event.getCode();
            }

            if (BleLogEvents.SCAN_RESULT.equals(event.getEvent())) {
                String normalizedMac = normalize(event.getMac());
                if (!isBlank(normalizedMac) && uniqueDevices.add(normalizedMac)) {
                    // Both counts are set from the same distinct-MAC set, so they are always
                    // equal.
                    this.totalFoundDeviceCount = uniqueDevices.size();
                    this.xsDeviceCount = uniqueDevices.size();
                    // The MAC is compared only the first time that MAC is seen, while the xsId
                    // below is checked on every scan result.
                    if (matchesTargetMac(normalizedMac) && !targetFound) {
                        targetFound = true;
                        // Measured from the event's own timestamp. An event stamped before the
                        // session start gives 0, not a negative value.
                        firstTargetFoundAtMs = Math.max(0L, event.getTimestampMs() - startedAtMs);
                    }
                }
                String normalizedXsId = normalize(event.getXsId());
                if (matchesTargetXsId(normalizedXsId) && !targetFound) {
                    targetFound = true;
                    firstTargetFoundAtMs = Math.max(0L, event.getTimestampMs() - startedAtMs);
                }
                // Scan results return here and never reach the connection checks below.
                return;
            }

            if (BleLogEvents.CONNECT_REQUEST.equals(event.getEvent())) {
                connectRequested = true;
                return;
            }
            if (BleLogEvents.CONNECT_RESULT.equals(event.getEvent())) {
                // connected is never reset, so a later disconnect does not clear it.
                if ("SUCCESS".equals(event.getCode()) || "connect-result".equals(event.getDetail())) {
                    connected = true;
                }
                if ("connect-rejected".equals(event.getDetail())) {
                    connectRejected = true;
                }
                if ("connect-disconnect".equals(event.getDetail())) {
                    passiveDisconnect = true;
                }
                return;
            }
            if (BleLogEvents.DISCONNECT.equals(event.getEvent())) {
                // Any detail containing "passive" counts, for example "passive-timeout".
                if (event.getDetail().contains("passive")) {
                    passiveDisconnect = true;
                }
                return;
            }
            if (BleLogEvents.RECONNECT_START.equals(event.getEvent())
                    || BleLogEvents.RECONNECT_RESULT.equals(event.getEvent())) {
                // Keeps the highest attempt seen, and negative attempts count as 0. Example:
                // attempts 1, 3, 2 leave 3.
                reconnectAttempts = Math.max(reconnectAttempts, Math.max(0, event.getAttempt()));
                if ("RETRY_EXHAUSTED".equals(event.getCode())) {
                    reconnectExhausted = true;
                }
            }
        }

        private synchronized BleDiagnosisReport toReport() {
            BleDiagnosisSummary summary = new BleDiagnosisSummary();
            summary.setSessionId(sessionId);
            summary.setScenario(scenario);
            summary.setSdkVersion(sdkVersion);
            summary.setScanMode(scanMode);
            summary.setDeviceBrand(deviceBrand);
            summary.setDeviceModel(deviceModel);
            summary.setAndroidVersion(androidVersion);
            summary.setEnvCode(envCode);
            summary.setBluetoothEnabled(bluetoothEnabled);
            summary.setLocationEnabled(locationEnabled);
            summary.setBlePermissionGranted(blePermissionGranted);
            summary.setLocationPermissionGranted(locationPermissionGranted);
            summary.setTotalFoundDeviceCount(totalFoundDeviceCount);
            summary.setXsDeviceCount(xsDeviceCount);
            summary.setTargetFound(targetFound);
            summary.setFirstTargetFoundAtMs(firstTargetFoundAtMs);
            summary.setConnectRequested(connectRequested);
            summary.setConnected(connected);
            summary.setReconnectAttempts(reconnectAttempts);
            summary.setFailureReason(resolveFailureReason());

            // The report gets its own unmodifiable copy of the timeline, so later records do not
            // change it.
            List<BleDiagnosisEvent> snapshotEvents = Collections.unmodifiableList(new ArrayList<>(timeline));
            return new BleDiagnosisReport(sessionId, startedAtMs, endedAtMs, active, summary, snapshotEvents);
        }

        /**
         * The first matching rule wins: environment codes, then exhausted reconnects, then scan
         * outcome, then connection outcome. Example: BLE_OFF together with exhausted reconnects
         * gives ENV_BLE_OFF.
         */
        private BleDiagnosisFailureReason resolveFailureReason() {
            if (SSdkCode.APP_BLE_PERMISSION_DENIED.name().equals(envCode)
                    || SSdkCode.APP_LOCATION_PERMISSION_DENIED.name().equals(envCode)) {
                return BleDiagnosisFailureReason.ENV_PERMISSION_DENIED;
            }
            if (SSdkCode.BLE_OFF.name().equals(envCode)) {
                return BleDiagnosisFailureReason.ENV_BLE_OFF;
            }
            if (SSdkCode.SYSTEM_LOCATION_OFF.name().equals(envCode)) {
                return BleDiagnosisFailureReason.ENV_LOCATION_OFF;
            }
            if (reconnectExhausted) {
                return BleDiagnosisFailureReason.RECONNECT_EXHAUSTED;
            }
            // Applies only when a target is configured and at least one device was seen but none
            // matched.
            if (targetConfigured() && totalFoundDeviceCount > 0 && !targetFound) {
                return BleDiagnosisFailureReason.SCAN_TARGET_NOT_FOUND;
            }
            // sawScanStart reads only the retained timeline, so this reason is not reported if the
            // SCAN_START event has been evicted.
            if (totalFoundDeviceCount == 0 && sawScanStart()) {
                return BleDiagnosisFailureReason.SCAN_NO_DEVICE;
            }
            if (connectRejected) {
                return BleDiagnosisFailureReason.CONNECT_REJECTED;
            }
            // Checked before connected, so a connection that later dropped passively reports this
            // reason, not NONE.
            if (passiveDisconnect) {
                return BleDiagnosisFailureReason.CONNECT_TIMEOUT_OR_PASSIVE_DISCONNECT;
            }
            if (connected) {
                return BleDiagnosisFailureReason.NONE;
            }
            // The timeline is empty only when nothing was recorded, because eviction always leaves
            // at least one event.
            return timeline.isEmpty() ? BleDiagnosisFailureReason.UNKNOWN : BleDiagnosisFailureReason.NONE;
        }

        private boolean sawScanStart() {
            for (BleDiagnosisEvent event : timeline) {
                if (BleLogEvents.SCAN_START.equals(event.getEvent())) {
                    // A scan start marked "scan-start-blocked" does not count, so a blocked scan
                    // never yields SCAN_NO_DEVICE.
                    if (!"scan-start-blocked".equals(event.getDetail())) {
                        return true;
                    }
                }
            }
            return false;
        }

        private boolean targetConfigured() {
            // Targets are normalized first, so a configured value that contains only separators,
            // such as ":", counts as not configured.
            return !isBlank(targetMac) || !isBlank(targetXsId);
        }

        private boolean matchesTargetMac(String normalizedMac) {
            return !isBlank(targetMac) && targetMac.equals(normalizedMac);
        }

        private boolean matchesTargetXsId(String normalizedXsId) {
            return !isBlank(targetXsId) && targetXsId.equals(normalizedXsId);
        }
    }
}
