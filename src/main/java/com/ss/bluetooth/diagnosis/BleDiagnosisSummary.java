/*
 * Mutable collector for the results of one BLE diagnosis session. It records environment details,
 * adapter and permission states, scan counts, whether and when the target was found, connection
 * progress, reconnect attempts and a failure reason. Setters keep rules that spare readers null or
 * range checks: text fields become empty instead of null, counters are clamped to zero or more,
 * and a null failure reason becomes UNKNOWN. Fields are independent, so each must be set on its
 * own. BleDiagnosisReport carries one of these as its summary.
 */
package com.ss.bluetooth.diagnosis;

public class BleDiagnosisSummary {
    private String sessionId = "";
    private String scenario = "";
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
     * -1 marks "not found yet". The setter stores any value as given, so this stays -1 until a
     * caller sets it.
     */
    private long firstTargetFoundAtMs = -1L;
    private boolean connectRequested;
    private boolean connected;
    private int reconnectAttempts;
    /**
     * Starts as UNKNOWN, not NONE, so a caller must set NONE explicitly.
     */
    private BleDiagnosisFailureReason failureReason = BleDiagnosisFailureReason.UNKNOWN;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        // Like every text setter here, this maps null to "" but does not trim, unlike
        // BleDiagnosisConfig, so " x " keeps its spaces.
        this.sessionId = sessionId == null ? "" : sessionId;
    }

    public String getScenario() {
        return scenario;
    }

    public void setScenario(String scenario) {
        this.scenario = scenario == null ? "" : scenario;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion == null ? "" : sdkVersion;
    }

    public String getScanMode() {
        return scanMode;
    }

    public void setScanMode(String scanMode) {
        this.scanMode = scanMode == null ? "" : scanMode;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand == null ? "" : deviceBrand;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel == null ? "" : deviceModel;
    }

    public String getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion == null ? "" : androidVersion;
    }

    public String getEnvCode() {
        return envCode;
    }

    public void setEnvCode(String envCode) {
        this.envCode = envCode == null ? "" : envCode;
    }

    public boolean isBluetoothEnabled() {
        return bluetoothEnabled;
    }

    public void setBluetoothEnabled(boolean bluetoothEnabled) {
        this.bluetoothEnabled = bluetoothEnabled;
    }

    public boolean isLocationEnabled() {
        return locationEnabled;
    }

    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    public boolean isBlePermissionGranted() {
        return blePermissionGranted;
    }

    public void setBlePermissionGranted(boolean blePermissionGranted) {
        this.blePermissionGranted = blePermissionGranted;
    }

    public boolean isLocationPermissionGranted() {
        return locationPermissionGranted;
    }

    public void setLocationPermissionGranted(boolean locationPermissionGranted) {
        this.locationPermissionGranted = locationPermissionGranted;
    }

    public int getTotalFoundDeviceCount() {
        return totalFoundDeviceCount;
    }

    public void setTotalFoundDeviceCount(int totalFoundDeviceCount) {
        // Negative values are clamped to 0, so -3 stores 0 and 5 stores 5; setXsDeviceCount and
        // setReconnectAttempts follow the same rule.
        this.totalFoundDeviceCount = Math.max(0, totalFoundDeviceCount);
    }

    public int getXsDeviceCount() {
        return xsDeviceCount;
    }

    public void setXsDeviceCount(int xsDeviceCount) {
        // Nothing checks that the XS device count stays at or below totalFoundDeviceCount.
        this.xsDeviceCount = Math.max(0, xsDeviceCount);
    }

    public boolean isTargetFound() {
        return targetFound;
    }

    public void setTargetFound(boolean targetFound) {
        // Setting this flag does not set firstTargetFoundAtMs or change any device count.
        this.targetFound = targetFound;
    }

    public long getFirstTargetFoundAtMs() {
        return firstTargetFoundAtMs;
    }

    public void setFirstTargetFoundAtMs(long firstTargetFoundAtMs) {
        this.firstTargetFoundAtMs = firstTargetFoundAtMs;
    }

    public boolean isConnectRequested() {
        return connectRequested;
    }

    public void setConnectRequested(boolean connectRequested) {
        // connectRequested and connected are separate flags, and setting one leaves the other
        // unchanged.
        this.connectRequested = connectRequested;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public int getReconnectAttempts() {
        return reconnectAttempts;
    }

    public void setReconnectAttempts(int reconnectAttempts) {
        // Clamped like the device counts, so a negative attempt count is stored as 0.
        this.reconnectAttempts = Math.max(0, reconnectAttempts);
    }

    public BleDiagnosisFailureReason getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(BleDiagnosisFailureReason failureReason) {
        // Null falls back to UNKNOWN, so getFailureReason never returns null.
        this.failureReason = failureReason == null ? BleDiagnosisFailureReason.UNKNOWN : failureReason;
    }
}
