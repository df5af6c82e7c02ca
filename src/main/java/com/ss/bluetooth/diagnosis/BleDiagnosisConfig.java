/*
 * Fluent settings for a BLE diagnosis run: a scenario label, the target device id and MAC, whether
 * identifiers stay unmasked, and how many events to keep. Each setter returns this, so calls can
 * be chained. Each setter also normalizes its input, so getters never return null or an
 * out-of-range count.
 */
package com.ss.bluetooth.diagnosis;

public class BleDiagnosisConfig {
    private static final int DEFAULT_MAX_EVENT_COUNT = 200;

    private String scenario = "";
    private String targetXsId = "";
    private String targetMac = "";
    /**
     * Defaults to true, so nothing is masked unless a caller turns this off.
     */
    private boolean includePlainIdentifiers = true;
    private int maxEventCount = DEFAULT_MAX_EVENT_COUNT;

    public String getScenario() {
        return scenario;
    }

    public BleDiagnosisConfig setScenario(String scenario) {
        // Null becomes empty and other values are trimmed, so " kitchen " is stored as "kitchen";
        // the id and MAC setters follow the same rule.
        this.scenario = scenario == null ? "" : scenario.trim();
        return this;
    }

    public String getTargetXsId() {
        return targetXsId;
    }

    public BleDiagnosisConfig setTargetXsId(String targetXsId) {
        this.targetXsId = targetXsId == null ? "" : targetXsId.trim();
        return this;
    }

    public String getTargetMac() {
        return targetMac;
    }

    public BleDiagnosisConfig setTargetMac(String targetMac) {
        this.targetMac = targetMac == null ? "" : targetMac.trim();
        return this;
    }

    public boolean isIncludePlainIdentifiers() {
        return includePlainIdentifiers;
    }

    public BleDiagnosisConfig setIncludePlainIdentifiers(boolean includePlainIdentifiers) {
        this.includePlainIdentifiers = includePlainIdentifiers;
        return this;
    }

    public int getMaxEventCount() {
        return maxEventCount;
    }

    public BleDiagnosisConfig setMaxEventCount(int maxEventCount) {
        // Zero or negative values fall back to 200 instead of being rejected; for example, -5
        // stores 200 and 50 stores 50.
        this.maxEventCount = maxEventCount > 0 ? maxEventCount : DEFAULT_MAX_EVENT_COUNT;
        return this;
    }
}
