/*
 * Immutable snapshot of one diagnosis session: its id, its start and end times, whether it is
 * still active, a summary, and the event timeline. The constructor replaces null inputs, so
 * getters never return null. empty() gives a report with no session id, zero times, an empty
 * timeline and an UNKNOWN failure reason.
 */
package com.ss.bluetooth.diagnosis;

import java.util.Collections;
import java.util.List;

public class BleDiagnosisReport {
    private final String sessionId;
    private final long startedAtMs;
    private final long endedAtMs;
    private final boolean active;
    private final BleDiagnosisSummary summary;
    private final List<BleDiagnosisEvent> timeline;

    public BleDiagnosisReport(
            String sessionId,
            long startedAtMs,
            long endedAtMs,
            boolean active,
            BleDiagnosisSummary summary,
            List<BleDiagnosisEvent> timeline
    ) {
        this.sessionId = sessionId == null ? "" : sessionId;
        this.startedAtMs = startedAtMs;
        this.endedAtMs = endedAtMs;
        this.active = active;
        // A null summary is replaced by a fresh one, whose failure reason already starts as
        // UNKNOWN.
        this.summary = summary == null ? new BleDiagnosisSummary() : summary;
        // The given list is stored as is, not copied, so later changes by the caller show through
        // getTimeline. A null list becomes an immutable empty list.
        this.timeline = timeline == null ? Collections.emptyList() : timeline;
    }

    public static BleDiagnosisReport empty() {
        BleDiagnosisSummary summary = new BleDiagnosisSummary();
        // UNKNOWN is set explicitly here even though it equals the summary's own default.
        summary.setFailureReason(BleDiagnosisFailureReason.UNKNOWN);
        return new BleDiagnosisReport("", 0L, 0L, false, summary, Collections.emptyList());
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getStartedAtMs() {
        return startedAtMs;
    }

    public long getEndedAtMs() {
        return endedAtMs;
    }

    public boolean isActive() {
        return active;
    }

    public BleDiagnosisSummary getSummary() {
        return summary;
    }

    public List<BleDiagnosisEvent> getTimeline() {
        return timeline;
    }
}
