/*
 * Serializes one Bluetooth connection lifecycle into a single state machine. Public methods record
 * intent and queue work through the scheduler, and every transition happens in the matching
 * OnCoordinator method. An initial attempt moves through three readiness stages, optional
 * two-sided authentication and then CONNECTED, all bounded by one timeout. After that, an
 * unexpected link loss starts a maintenance loop that retries with growing backoff until a
 * recovery attempt becomes usable again. Each attempt carries a generation and an attempt id, and
 * any transport, timer or authentication event that matches neither is dropped as stale. Caller
 * callbacks wait in pendingCallbacks and complete once per outcome, while the Observer hears
 * public connected/disconnected changes and the single initial result.
 */
package com.ss.bluetooth.sscore.connection;

import com.ss.bluetooth.callback.ICallback;
import com.ss.bluetooth.ssenum.DeviceStatus;
import com.ss.bluetooth.ssenum.SSdkCode;
import com.xshq.sdk.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Only the volatile fields are read by the query methods from caller threads; the other mutable
 * fields are written inside the queued OnCoordinator tasks, apart from the request bookkeeping
 * guarded by synchronized (this).
 */
public final class ConnectionCoordinator {

    /**
     * The initial timer is not cancelled when authentication starts, so this one budget covers
     * connecting and authentication together.
     */
    public static final long INITIAL_TIMEOUT_MS = 10_000L;

    /**
     * Each recovery attempt gets its own timer of this length; when it fires, only that attempt
     * fails and the next backoff is scheduled.
     */
    public static final long RECOVERY_ATTEMPT_TIMEOUT_MS = 10_000L;

    /**
     * A session must stay CONNECTED this long before recoveryFailures returns to zero, so a link
     * that keeps dropping soon after recovery keeps its longer backoff.
     */
    public static final long CONNECTION_STABLE_RESET_MS = 30_000L;
    /**
     * Stale-event diagnostics are rate limited to at most one record per interval.
     */
    private static final long STALE_DIAGNOSTIC_INTERVAL_MS = 10_000L;

    /**
     * Indexed by the number of failed recovery attempts in a row; the last entry is the ceiling.
     */
    private static final long[] RECOVERY_BACKOFF_MS = {1_000L, 3_000L, 8_000L, 20_000L, 60_000L};

    /**
     * Clamps the index into the table. For example, 0 failures gives 1000 ms, 2 gives 8000 ms, 7
     * gives the 60000 ms ceiling, and a negative count falls back to 1000 ms.
     */
    public static long backoffDelayMs(int recoveryFailures) {
        if (recoveryFailures < 0) {
            return RECOVERY_BACKOFF_MS[0];
        }
        if (recoveryFailures >= RECOVERY_BACKOFF_MS.length) {
            return RECOVERY_BACKOFF_MS[RECOVERY_BACKOFF_MS.length - 1];
        }
        return RECOVERY_BACKOFF_MS[recoveryFailures];
    }

    /**
     * Called from coordinator tasks. onStatus reports public connected/disconnect changes, and
     * onInitialResult reports only how an initial establishment ended, never how a recovery
     * attempt ended.
     */
    public interface Observer {

        void onStatus(ConnectionAttempt attempt, DeviceStatus status);

        void onInitialResult(ConnectionAttempt attempt, SSdkCode code);
    }

    /**
     * The maintenance states appear only after a first successful connection has set
     * maintenanceArmed. PAUSED keeps the session and its device so it can resume once the
     * condition clears.
     */
    private enum State {
        IDLE,
        INITIAL_CONNECTING,

        AUTHENTICATION_PENDING,
        CONNECTED,
        MAINTENANCE_WAITING,
        MAINTENANCE_RECOVERING,

        RECOVERY_AUTH_PENDING,

        PAUSED,
    }

    /**
     * The three readiness signals that must all arrive before an attempt counts as usable.
     */
    private enum Stage {
        SERVICES,
        NOTIFY,
        SENDER,
    }

    private final ConnectionClock clock;
    private final ConnectionScheduler scheduler;
    private final ConnectionTransport transport;
    private final ConnectionAuthenticator authenticator;
    private final Observer observer;
    private final ConnectionDiagnosticsSink diagnosticsSink;

    /**
     * Callers waiting on the outcome of the current attempt. Several connect calls for the same
     * target can join one list.
     */
    private final List<PendingCallback> pendingCallbacks = new ArrayList<>();
    /**
     * The newest request from connect; it is written under the lock so cancel, destroy and
     * invalidate always mark the request a caller actually made last.
     */
    private volatile ConnectionRequest latestConnectionRequest;
    /**
     * The request the current attempt is serving; it can differ from latestConnectionRequest when
     * a newer connect is still queued.
     */
    private ConnectionRequest currentAttemptRequest;

    private volatile State state = State.IDLE;

    private volatile ConnectionAttempt currentAttempt;
    /**
     * Bumped for every new initial session and on every teardown or invalidate. Scheduled backoff
     * and stability tasks capture it, so a bump makes them do nothing. Recovery attempts keep the
     * generation of their session.
     */
    private long generation;
    /**
     * Grows for every attempt of any kind, so an attempt id alone tells attempts apart even within
     * one generation.
     */
    private long nextAttemptId;

    /**
     * Set as soon as connect is called, before the queued task runs, so isInitialConnecting is
     * already true for a connect still in the queue.
     */
    private volatile boolean initialRequested;

    /**
     * The three stage flags and the two auth flags are reset together for every new initial or
     * recovery attempt.
     */
    private boolean servicesDiscovered;

    private boolean notifyConfigured;

    private boolean senderReady;

    /**
     * Guards against issuing a second challenge within the same attempt.
     */
    private boolean authChallengeIssued;

    private boolean authLocalVerified;

    private boolean authDeviceConfirmed;

    /**
     * Set once a session first becomes usable. Only an armed session turns a link loss into
     * recovery instead of a failure.
     */
    private volatile boolean maintenanceArmed;

    /**
     * Tracks whether observers were last told connected, so connected and disconnect statuses
     * alternate and are never sent twice in a row.
     */
    private boolean publiclyConnected;

    /**
     * Failed recovery attempts since the last stable period; it picks the backoff delay.
     */
    private int recoveryFailures;

    /**
     * Remembers only the most recently closed attempt id, so closing the same attempt twice in a
     * row reaches the transport once.
     */
    private long lastClosedAttemptId = -1L;

    private ConnectionScheduler.Cancellable timeout;
    private ConnectionScheduler.Cancellable recoveryBackoff;
    private ConnectionScheduler.Cancellable recoveryAttemptTimeout;
    private ConnectionScheduler.Cancellable stabilityReset;

    /**
     * Starts near Long.MIN_VALUE / 2 so the first stale event always records. With now = 5000, now
     * minus this value is about 4.6e18, still a positive long, while Long.MIN_VALUE itself would
     * overflow the subtraction to a negative number and suppress it.
     */
    private volatile long lastStaleDiagnosticMs = Long.MIN_VALUE / 2;

    /**
     * Uses ConnectionAuthenticator.NONE and no diagnostics sink.
     */
    public ConnectionCoordinator(ConnectionClock clock,
                                 ConnectionScheduler scheduler,
                                 ConnectionTransport transport,
                                 Observer observer) {
        this(clock, scheduler, transport, ConnectionAuthenticator.NONE, observer, null);
    }

    public ConnectionCoordinator(ConnectionClock clock,
                                 ConnectionScheduler scheduler,
                                 ConnectionTransport transport,
                                 Observer observer,
                                 ConnectionDiagnosticsSink diagnosticsSink) {
        this(clock, scheduler, transport, ConnectionAuthenticator.NONE, observer, diagnosticsSink);
    }

    public ConnectionCoordinator(ConnectionClock clock,
                                 ConnectionScheduler scheduler,
                                 ConnectionTransport transport,
                                 ConnectionAuthenticator authenticator,
                                 Observer observer) {
        this(clock, scheduler, transport, authenticator, observer, null);
    }

    /**
     * Null authenticator and sink are replaced by their NONE forms, so later code calls them
     * without null checks; the observer gets no such default.
     */
    public ConnectionCoordinator(ConnectionClock clock,
                                 ConnectionScheduler scheduler,
                                 ConnectionTransport transport,
                                 ConnectionAuthenticator authenticator,
                                 Observer observer,
                                 ConnectionDiagnosticsSink diagnosticsSink) {
        this.clock = clock;
        this.scheduler = scheduler;
        this.transport = transport;
        this.authenticator = authenticator == null ? ConnectionAuthenticator.NONE : authenticator;
        this.observer = observer;
        this.diagnosticsSink = diagnosticsSink == null ? ConnectionDiagnosticsSink.NONE : diagnosticsSink;
    }

    /**
     * The request is published under the lock before the task is queued, so a cancel issued right
     * after can mark it cancelled before it ever runs.
     */
    public void connect(DeviceInfo device, ICallback<SSdkCode> callback) {
        ConnectionRequest request;
        synchronized (this) {
            request = new ConnectionRequest(device, callback);
            latestConnectionRequest = request;
            initialRequested = true;
        }
        scheduler.execute(() -> connectOnCoordinator(request));
    }

    /**
     * Marking the request cancelled right away makes a still-queued connectOnCoordinator for it
     * complete with CONNECT_CANCELLED instead of starting. Passing true only decides whether an
     * initial session also reports onInitialResult; teardown closes the transport either way.
     */
    public void cancel() {
        ConnectionRequest targetRequest;
        synchronized (this) {
            targetRequest = latestConnectionRequest;
            if (targetRequest != null) {
                targetRequest.cancelled = true;
            }
            initialRequested = false;
        }
        scheduler.execute(() -> cancelOnCoordinator(targetRequest, true));
    }

    /**
     * Shutdown runs in the same task right after teardown, so pending callbacks and observer
     * events fire before the scheduler stops.
     */
    public void destroy() {
        ConnectionRequest targetRequest;
        synchronized (this) {
            targetRequest = latestConnectionRequest;
            if (targetRequest != null) {
                targetRequest.cancelled = true;
            }
            initialRequested = false;
        }
        scheduler.execute(() -> {
            cancelOnCoordinator(targetRequest, true);
            scheduler.shutdown();
        });
    }

    /**
     * Unlike the stage callbacks, this goes directly to readyOnCoordinator rather than through a
     * lifecycle event.
     */
    public void onGattReady(long generation, long attemptId) {
        scheduler.execute(() -> readyOnCoordinator(generation, attemptId));
    }

    public void onServicesDiscovered(long generation, long attemptId) {
        onLifecycleEvent(new ConnectionLifecycleEvent(
                ConnectionLifecycleEvent.Kind.SERVICES_DISCOVERED, generation, attemptId));
    }

    public void onNotifyConfigured(long generation, long attemptId) {
        onLifecycleEvent(new ConnectionLifecycleEvent(
                ConnectionLifecycleEvent.Kind.NOTIFY_CONFIGURED, generation, attemptId));
    }

    public void onSenderReady(long generation, long attemptId) {
        onLifecycleEvent(new ConnectionLifecycleEvent(
                ConnectionLifecycleEvent.Kind.SENDER_READY, generation, attemptId));
    }

    public void onUsableConnectionBlocked(long generation, long attemptId) {
        onLifecycleEvent(new ConnectionLifecycleEvent(
                ConnectionLifecycleEvent.Kind.USABLE_CONNECTION_BLOCKED, generation, attemptId));
    }

    public void onGattFailure(long generation, long attemptId, SSdkCode code) {
        scheduler.execute(() -> gattFailedOnCoordinator(generation, attemptId, code));
    }

    public void onGattDisconnected(long generation, long attemptId) {
        onLifecycleEvent(new ConnectionLifecycleEvent(
                ConnectionLifecycleEvent.Kind.LINK_LOST, generation, attemptId));
    }

    /**
     * Null events are dropped before queueing; everything else is dispatched by kind on the
     * coordinator.
     */
    public void onLifecycleEvent(ConnectionLifecycleEvent event) {
        if (event == null) {
            return;
        }
        scheduler.execute(() -> lifecycleEventOnCoordinator(event));
    }

    /** The current attempt, or null when none. */
    public ConnectionAttempt currentAttemptSnapshot() {
        return currentAttempt;
    }

    /**
     * Null conditions are ignored; the condition is classified on the coordinator as permanent,
     * pausing or restoring.
     */
    public void onBluetoothConditionChanged(SystemCondition condition) {
        if (condition == null) {
            return;
        }
        scheduler.execute(() -> conditionOnCoordinator(condition));
    }

    /**
     * Like cancel, but the queued work clears the session without closing the transport, sending a
     * disconnect status or reporting an initial result.
     */
    public void invalidate() {
        synchronized (this) {
            if (latestConnectionRequest != null) {
                latestConnectionRequest.cancelled = true;
            }
            initialRequested = false;
        }
        scheduler.execute(this::invalidateOnCoordinator);
    }

    /** Whether an initial connect is pending or in flight. */
    public boolean isInitialConnecting() {
        return initialRequested;
    }

    public boolean isAuthenticationPending() {
        return state == State.AUTHENTICATION_PENDING;
    }

    public boolean isMaintenanceArmed() {
        return maintenanceArmed;
    }

    public boolean isRecoveryWaiting() {
        return state == State.MAINTENANCE_WAITING;
    }

    public boolean isRecoveryAuthenticating() {
        return state == State.RECOVERY_AUTH_PENDING;
    }

    /**
     * True in every state where a link or attempt exists but is not yet usable for commands:
     * authenticating, waiting for recovery, recovering, or authenticating a recovery.
     */
    public boolean isFrontendCommandGateActive() {
        State state = this.state;
        return state == State.AUTHENTICATION_PENDING
                || state == State.MAINTENANCE_WAITING
                || state == State.MAINTENANCE_RECOVERING
                || state == State.RECOVERY_AUTH_PENDING;
    }

    /**
     * Compares by identity, so it turns false as soon as any new attempt replaces this one,
     * including a recovery attempt of the same session.
     */
    public boolean isCurrentAttempt(ConnectionAttempt attempt) {
        return attempt != null && currentAttempt == attempt;
    }

    /**
     * Compares only the generation, so it stays true across recovery and resume attempts of one
     * session and turns false after teardown or invalidate bumps the generation.
     */
    public boolean isLiveSession(ConnectionAttempt attempt) {
        if (attempt == null) {
            return false;
        }
        return currentAttempt != null
                && currentAttempt.getGeneration() == attempt.getGeneration();
    }

    /**
     * LINK_FAILED is handled like a GATT failure with DEVICE_NOT_FOUND. Every other kind not
     * listed, such as the AUTH_ kinds, falls through to authentication handling.
     */
    private void lifecycleEventOnCoordinator(ConnectionLifecycleEvent event) {
        switch (event.getKind()) {
            case SERVICES_DISCOVERED:
                stageOnCoordinator(event.getGeneration(), event.getAttemptId(), Stage.SERVICES);
                return;
            case NOTIFY_CONFIGURED:
                stageOnCoordinator(event.getGeneration(), event.getAttemptId(), Stage.NOTIFY);
                return;
            case SENDER_READY:
                stageOnCoordinator(event.getGeneration(), event.getAttemptId(), Stage.SENDER);
                return;
            case USABLE_CONNECTION_BLOCKED:
                blockedOnCoordinator(event.getGeneration(), event.getAttemptId());
                return;
            case LINK_LOST:
                connectionLostOnCoordinator(event.getGeneration(), event.getAttemptId());
                return;
            case LINK_FAILED:
                gattFailedOnCoordinator(event.getGeneration(), event.getAttemptId(),
                        SSdkCode.DEVICE_NOT_FOUND);
                return;
            default:
                authenticationEventOnCoordinator(event);
        }
    }

    /**
     * A request is refused when it was cancelled, or when a newer request targets a different
     * device. A newer request for the same device does not refuse it, so both callers can join one
     * attempt.
     */
    private void connectOnCoordinator(ConnectionRequest request) {
        DeviceInfo device = request.device;
        ICallback<SSdkCode> callback = request.callback;
        ConnectionRequest currentLatest = latestConnectionRequest;
        if (request.cancelled || (request != currentLatest
                && currentLatest != null
                && !sameTarget(device, currentLatest.device))) {
            completeCallback(callback, SSdkCode.CONNECT_CANCELLED);
            return;
        }
        // Nothing is connecting and no session exists, for example after cancel or a failure has
        // cleared initialRequested.
        if (!initialRequested && currentAttempt == null) {
            completeCallback(callback, SSdkCode.CONNECT_CANCELLED);
            return;
        }
        if (device == null) {
            initialRequested = false;
            completeCallback(callback, SSdkCode.DEVICE_NOT_FOUND);
            return;
        }

        // Same device as the live session: depending on state, the caller either succeeds at once
        // or waits in pendingCallbacks for the next outcome. In the maintenance states that
        // outcome is the next recovery attempt's result, which can be a failure code.
        if (currentAttempt != null && sameTarget(device, currentAttempt.getDevice())) {
            if (state == State.CONNECTED) {
                currentAttemptRequest = request;
                initialRequested = false;
                completeCallback(callback, SSdkCode.SUCCESS);
            } else if (state == State.INITIAL_CONNECTING || state == State.AUTHENTICATION_PENDING) {
                // Coalesce: the current establishment will report for this caller too.
                currentAttemptRequest = request;
                pendingCallbacks.add(new PendingCallback(callback));
            } else if (state == State.MAINTENANCE_WAITING || state == State.PAUSED
                    || isRecoveryAttemptState()) {
                currentAttemptRequest = request;
                initialRequested = false;
                pendingCallbacks.add(new PendingCallback(callback));
            }
            return;
        }

        // A different device replaces the session. The old callers complete with CONNECT_CANCELLED
        // and no onInitialResult is sent before the new attempt starts.
        if (currentAttempt != null) {
            teardownSessionLocked(SSdkCode.CONNECT_CANCELLED, false);
        }
        startInitialAttemptLocked(device, callback, request);
    }

    /**
     * Clears all per-session counters and timers before the new attempt is published. The timeout
     * is stored in timeout so that success, failure or teardown can cancel it.
     */
    private void startInitialAttemptLocked(DeviceInfo device, ICallback<SSdkCode> callback, ConnectionRequest request) {
        generation++;
        long now = clock.nowMs();
        // The fifth constructor argument is set INITIAL_TIMEOUT_MS past the start time here, but
        // equal to the start time for recovery and resume attempts.
        currentAttempt = new ConnectionAttempt(generation, ++nextAttemptId,
                device, now, now + INITIAL_TIMEOUT_MS);
        currentAttemptRequest = request;
        state = State.INITIAL_CONNECTING;
        initialRequested = true;
        resetStageFlagsLocked();
        authChallengeIssued = false;
        maintenanceArmed = false;
        publiclyConnected = false;
        recoveryFailures = 0;
        cancelRecoveryBackoff();
        cancelStabilityReset();
        // Callers of an abandoned attempt were completed during teardown, so only this request's
        // callback remains.
        pendingCallbacks.clear();
        pendingCallbacks.add(new PendingCallback(callback));

        ConnectionAttempt attempt = currentAttempt;
        emitDiagnostic(ConnectionDiagnostics.ConnectionPhase.INITIAL_CONNECTING,
                "attempt_started", "-", false);
        // The lambda captures the generation and id, so a timeout that outlives its attempt is
        // caught as stale by isCurrent.
        timeout = scheduler.schedule(
                () -> timeoutOnCoordinator(attempt.getGeneration(), attempt.getAttemptId()),
                INITIAL_TIMEOUT_MS);
        transport.start(attempt);
    }

    /**
     * Bumping the generation voids the scheduled backoff and stability tasks. The transport is not
     * closed here.
     */
    private void invalidateOnCoordinator() {
        ConnectionRequest invalidatedRequest = currentAttemptRequest;
        emitDiagnostic(maintenanceArmed
                        ? ConnectionDiagnostics.ConnectionPhase.CONNECTED_MAINTAINED
                        : ConnectionDiagnostics.ConnectionPhase.INITIAL_CONNECTING,
                "cancelled", "-", false);
        generation++;
        cancelTimeout();
        cancelRecoveryBackoff();
        cancelRecoveryAttemptTimeout();
        cancelStabilityReset();
        currentAttempt = null;
        currentAttemptRequest = null;
        state = State.IDLE;
        // initialRequested is cleared only if no newer connect has replaced the invalidated
        // request.
        if (latestConnectionRequest == invalidatedRequest) {
            initialRequested = false;
        }
        maintenanceArmed = false;
        publiclyConnected = false;
        recoveryFailures = 0;
        completePending(SSdkCode.CONNECT_CANCELLED);
    }

    /**
     * A cancel for an older request, when the current attempt serves a different one, leaves the
     * session alone; it only clears initialRequested if the request is still the latest.
     */
    private void cancelOnCoordinator(ConnectionRequest request, boolean closeTransport) {
        if (request == latestConnectionRequest) {
            initialRequested = false;
        }
        if (currentAttempt == null) {
            return;
        }
        if (currentAttemptRequest != request && request != latestConnectionRequest) {
            return;
        }
        boolean initialSession = isInitialSessionState();
        teardownSessionLocked(SSdkCode.CONNECT_CANCELLED,
                initialSession && closeTransport);
    }

    /**
     * Also ignored once the attempt has left the initial states, because success or failure has
     * already cancelled and replaced it.
     */
    private void timeoutOnCoordinator(long attemptGeneration, long attemptId) {
        if (!isCurrent(attemptGeneration, attemptId) || !isInitialSessionState()) {
            noteStaleEvent(attemptGeneration, attemptId);
            return;
        }
        timeout = null;
        failureOnCoordinator(attemptGeneration, attemptId,
                SSdkCode.DEVICE_NOT_FOUND, "timeout");
    }

    private void readyOnCoordinator(long attemptGeneration, long attemptId) {
        // GATT ready marks all three stages at once.
        if (!isActiveEstablishingState() || !isCurrent(attemptGeneration, attemptId)) {
            noteStaleEvent(attemptGeneration, attemptId);
            return;
        }
        // Sets all three flags so a later individual stage event for this attempt has nothing left
        // to trigger.
        servicesDiscovered = true;
        notifyConfigured = true;
        senderReady = true;
        usableOnCoordinator();
    }

    private void stageOnCoordinator(long attemptGeneration, long attemptId, Stage stage) {
        // Outside INITIAL_CONNECTING and MAINTENANCE_RECOVERING, even a matching stage event is
        // treated as stale, including once authentication has started.
        if (!isActiveEstablishingState() || !isCurrent(attemptGeneration, attemptId)) {
            noteStaleEvent(attemptGeneration, attemptId);
            return;
        }
        switch (stage) {
            case SERVICES:
                servicesDiscovered = true;
                break;
            case NOTIFY:
                notifyConfigured = true;
                break;
            case SENDER:
                senderReady = true;
                break;
        }
        // The stages may arrive in any order; the attempt becomes usable on whichever arrives
        // last.
        if (servicesDiscovered && notifyConfigured && senderReady) {
            usableOnCoordinator();
        }
    }

    /**
     * A blocked usable connection fails an initial session outright, while in recovery it fails
     * only the current attempt. In CONNECTED or the waiting states nothing changes.
     */
    private void blockedOnCoordinator(long attemptGeneration, long attemptId) {
        if (!isCurrent(attemptGeneration, attemptId)) {
            noteStaleEvent(attemptGeneration, attemptId);
            return;
        }
        if (isInitialSessionState()) {
            failureOnCoordinator(attemptGeneration, attemptId, SSdkCode.DEVICE_NOT_FOUND);
        } else if (isRecoveryAttemptState()) {
            recoveryFailedOnCoordinator();
        }
    }

    private void gattFailedOnCoordinator(long attemptGeneration, long attemptId, SSdkCode code) {
        if (!isCurrent(attemptGeneration, attemptId)) {
            noteStaleEvent(attemptGeneration, attemptId);
            return;
        }
        if (isInitialSessionState()) {
            failureOnCoordinator(attemptGeneration, attemptId,
                    code == null ? SSdkCode.DEVICE_NOT_FOUND : code);
        } else if (isRecoveryAttemptState()) {
            // A stage failure during recovery fails ONLY the recovery attempt;
            // backoff scheduling continues afterwards.
            recoveryAttemptFailedOnCoordinator(
                    code == null ? SSdkCode.DEVICE_NOT_FOUND : code, "gatt_error");
        }
    }

    /**
     * Loss during an initial session fails it. Loss while connected and armed starts maintenance.
     * Loss in MAINTENANCE_WAITING or PAUSED changes nothing.
     */
    private void connectionLostOnCoordinator(long attemptGeneration, long attemptId) {
        if (!isCurrent(attemptGeneration, attemptId)) {
            noteStaleEvent(attemptGeneration, attemptId);
            return;
        }
        if (isInitialSessionState()) {
            failureOnCoordinator(attemptGeneration, attemptId, SSdkCode.DEVICE_NOT_FOUND);
        } else if (isRecoveryAttemptState()) {
            recoveryFailedOnCoordinator();
        } else if (state == State.CONNECTED && maintenanceArmed) {
            enterMaintenanceWaitingLocked();
        }
    }

    private boolean isActiveEstablishingState() {
        return state == State.INITIAL_CONNECTING || state == State.MAINTENANCE_RECOVERING;
    }

    private boolean isInitialSessionState() {
        return state == State.INITIAL_CONNECTING
                || state == State.AUTHENTICATION_PENDING;
    }

    private boolean isRecoveryAttemptState() {
        return state == State.MAINTENANCE_RECOVERING
                || state == State.RECOVERY_AUTH_PENDING;
    }

    private void resetStageFlagsLocked() {
        servicesDiscovered = false;
        notifyConfigured = false;
        senderReady = false;
        authLocalVerified = false;
        authDeviceConfirmed = false;
    }

    private void usableOnCoordinator() {
        // The policy is checked on the device of the current attempt each time, so recovery for
        // that device authenticates again.
        if (RedAuthenticationPolicy.requiresAuthentication(currentAttempt.getDevice())) {
            // Authentication applies to the initial establishment and to recovery
            // attempts; a recovery attempt enters its own authentication-pending state.
            if (state == State.MAINTENANCE_RECOVERING) {
                enterRecoveryAuthenticationPendingLocked();
            } else {
                enterAuthenticationPendingLocked();
            }
            return;
        }
        frontendReadyOnCoordinator();
    }

    /**
     * The initial timeout keeps running here, so a challenge left unanswered ends the session with
     * DEVICE_NOT_FOUND through timeoutOnCoordinator.
     */
    private void enterAuthenticationPendingLocked() {
        state = State.AUTHENTICATION_PENDING;
        if (authChallengeIssued) {
            return;
        }
        authChallengeIssued = true;
        emitDiagnostic(ConnectionDiagnostics.ConnectionPhase.AUTHENTICATION_PENDING,
                "auth_challenge_issued", "services+notify+sender", false);
        authenticator.issueChallenge(currentAttempt);
    }

    private void enterRecoveryAuthenticationPendingLocked() {
        state = State.RECOVERY_AUTH_PENDING;
        if (authChallengeIssued) {
            return;
        }
        authChallengeIssued = true;
        emitDiagnostic(ConnectionDiagnostics.ConnectionPhase.RECOVERY_CONNECTING,
                "auth_challenge_issued", "services+notify+sender", true);
        authenticator.issueChallenge(currentAttempt);
    }

    /**
     * Shared end of initial success, recovery success and both authentication paths. It cancels
     * whichever timer is running, arms maintenance and completes every waiting caller with
     * SUCCESS.
     */
    private void frontendReadyOnCoordinator() {
        cancelTimeout();
        cancelRecoveryAttemptTimeout();
        emitDiagnostic(ConnectionDiagnostics.ConnectionPhase.CONNECTED_MAINTAINED,
                "usable_connected", "services+notify+sender", false);
        state = State.CONNECTED;
        if (latestConnectionRequest == currentAttemptRequest) {
            initialRequested = false;
        }
        maintenanceArmed = true;
        completePending(SSdkCode.SUCCESS);
        // After a recovery, publiclyConnected was cleared on disconnect, so observers hear
        // connected again; a repeat success without a disconnect sends nothing.
        if (!publiclyConnected) {
            publiclyConnected = true;
            observer.onStatus(currentAttempt, DeviceStatus.connected);
        }
        // Restarted on every success, so the failure count resets only after
        // CONNECTION_STABLE_RESET_MS of continuous connection.
        scheduleStabilityReset();
    }

    /**
     * Stale events are filtered before the state check, so auth events from a replaced attempt
     * never touch the current flags.
     */
    private void authenticationEventOnCoordinator(ConnectionLifecycleEvent event) {
        if (!isCurrent(event.getGeneration(), event.getAttemptId())) {
            noteStaleEvent(event.getGeneration(), event.getAttemptId());
            return;
        }
        if (state == State.RECOVERY_AUTH_PENDING) {
            recoveryAuthenticationEventOnCoordinator(event);
            return;
        }
        if (state != State.AUTHENTICATION_PENDING) {
            // Auth events outside the pending state are ignored.
            return;
        }
        // Both AUTH_LOCAL_VERIFIED and AUTH_DEVICE_CONFIRMED must arrive, in either order; either
        // rejection or AUTH_TIMEOUT ends the initial session at once.
        switch (event.getKind()) {
            case AUTH_LOCAL_VERIFIED:
                authLocalVerified = true;
                break;
            case AUTH_DEVICE_CONFIRMED:
                authDeviceConfirmed = true;
                break;
            case AUTH_LOCAL_REJECTED:
            case AUTH_DEVICE_REJECTED:
                failureOnCoordinator(event.getGeneration(), event.getAttemptId(),
                        SSdkCode.AUTH_FAILED, "auth_rejected");
                return;
            case AUTH_TIMEOUT:
                failureOnCoordinator(event.getGeneration(), event.getAttemptId(),
                        SSdkCode.DEVICE_OPERATION_TIMEOUT, "auth_timeout");
                return;
            default:
                return;
        }
        if (authLocalVerified && authDeviceConfirmed) {
            emitDiagnostic(ConnectionDiagnostics.ConnectionPhase.AUTHENTICATION_PENDING,
                    "auth_succeeded", "-", false);
            frontendReadyOnCoordinator();
        }
    }

    private void recoveryAuthenticationEventOnCoordinator(ConnectionLifecycleEvent event) {
        // Same gating as the initial establishment, but on the recovery attempt:
        // both the local verification and the device confirmation are required
        // before the recovery attempt may commit.
        switch (event.getKind()) {
            case AUTH_LOCAL_VERIFIED:
                authLocalVerified = true;
                break;
            case AUTH_DEVICE_CONFIRMED:
                authDeviceConfirmed = true;
                break;
            case AUTH_LOCAL_REJECTED:
            case AUTH_DEVICE_REJECTED:
                // A rejected recovery counts as one more recovery failure and leads to the next
                // backoff, not to tearing down the session.
                recoveryAttemptFailedOnCoordinator(SSdkCode.AUTH_FAILED, "auth_rejected");
                return;
            case AUTH_TIMEOUT:
                recoveryAttemptFailedOnCoordinator(
                        SSdkCode.DEVICE_OPERATION_TIMEOUT, "auth_timeout");
                return;
            default:
                return;
        }
        if (authLocalVerified && authDeviceConfirmed) {
            emitDiagnostic(ConnectionDiagnostics.ConnectionPhase.RECOVERY_CONNECTING,
                    "auth_succeeded", "-", true);
            frontendReadyOnCoordinator();
        }
    }

    private void failureOnCoordinator(long attemptGeneration, long attemptId, SSdkCode code) {
        failureOnCoordinator(attemptGeneration, attemptId, code, "gatt_error");
    }

    /**
     * Ends an initial session without bumping the generation; clearing currentAttempt is enough to
     * make its later events stale. Callers complete first and observers hear onInitialResult last.
     */
    private void failureOnCoordinator(long attemptGeneration, long attemptId,
                                      SSdkCode code, String reason) {
        if (!isCurrent(attemptGeneration, attemptId) || !isInitialSessionState()) {
            noteStaleEvent(attemptGeneration, attemptId);
            return;
        }
        cancelTimeout();
        emitDiagnostic(ConnectionDiagnostics.ConnectionPhase.INITIAL_CONNECTING,
                reason, "-", false);
        ConnectionAttempt attempt = currentAttempt;
        ConnectionRequest attemptRequest = currentAttemptRequest;
        currentAttempt = null;
        currentAttemptRequest = null;
        state = State.IDLE;
        if (latestConnectionRequest == attemptRequest) {
            initialRequested = false;
        }
        closeTransportOnce(attempt);
        completePending(code);
        observer.onInitialResult(attempt, code);
    }

    /**
     * Permanent conditions end the session, pausing ones suspend a maintained session, and
     * restoring ones resume a paused one. A condition that is none of these is ignored.
     */
    private void conditionOnCoordinator(SystemCondition condition) {
        if (condition.isPermanent()) {
            haltOnCoordinator(condition);
        } else if (condition.isPausing()) {
            pauseOnCoordinator(condition);
        } else if (condition.isRestoring()) {
            resumeFromPauseOnCoordinator();
        }
    }

    private static String conditionReason(SystemCondition condition) {
        switch (condition) {
            case BLUETOOTH_OFF:
                return "bluetooth_off";
            case PERMISSION_TEMPORARILY_UNAVAILABLE:
                return "permission_temporarily_unavailable";
            case PERMISSION_PERMANENTLY_DENIED:
                return "permission_permanently_denied";
            case UNSUPPORTED_DEVICE:
                return "unsupported_device";
            default:
                // Locale.US keeps the lower-cased name independent of the device's default locale.
                return condition.name().toLowerCase(Locale.US);
        }
    }

    /**
     * An initial session ends with the condition's own code and an onInitialResult. An established
     * session ends with CONNECT_CANCELLED and no initial result, though observers still hear
     * disconnect if it was connected.
     */
    private void haltOnCoordinator(SystemCondition condition) {
        if (currentAttempt == null) {
            return;
        }
        emitDiagnostic(maintenanceArmed
                        ? ConnectionDiagnostics.ConnectionPhase.CONNECTED_MAINTAINED
                        : ConnectionDiagnostics.ConnectionPhase.INITIAL_CONNECTING,
                conditionReason(condition), "-", false);
        boolean initialSession = isInitialSessionState();
        teardownSessionLocked(
                initialSession ? condition.terminalCode() : SSdkCode.CONNECT_CANCELLED,
                initialSession);
    }

    /**
     * Authentication pending fails the initial session with the condition's code. A maintained
     * session stops all timers, closes its transport and parks in PAUSED. In INITIAL_CONNECTING or
     * IDLE nothing happens here.
     */
    private void pauseOnCoordinator(SystemCondition condition) {
        if (currentAttempt == null) {
            return;
        }
        if (state == State.AUTHENTICATION_PENDING) {
            failureOnCoordinator(currentAttempt.getGeneration(), currentAttempt.getAttemptId(),
                    condition.terminalCode(), conditionReason(condition));
            return;
        }
        if (maintenanceArmed && (state == State.CONNECTED
                || state == State.MAINTENANCE_WAITING
                || state == State.MAINTENANCE_RECOVERING
                || state == State.RECOVERY_AUTH_PENDING)) {
            emitDiagnostic(ConnectionDiagnostics.ConnectionPhase.PAUSED,
                    conditionReason(condition), "-", false);
            cancelRecoveryBackoff();
            cancelRecoveryAttemptTimeout();
            cancelStabilityReset();
            closeTransportOnce(currentAttempt);
            // Only a CONNECTED session reports disconnect; the waiting and recovering states
            // already reported it when the link was lost.
            if (state == State.CONNECTED) {
                publiclyConnected = false;
                observer.onStatus(currentAttempt, DeviceStatus.disconnect);
            }
            state = State.PAUSED;
        }
    }

    /**
     * The new attempt keeps the generation but takes a fresh id, so any late event from the
     * attempt closed at pause is stale. recoveryFailures is kept, so the first delay follows the
     * existing failure count.
     */
    private void resumeFromPauseOnCoordinator() {
        if (state != State.PAUSED || !maintenanceArmed || currentAttempt == null) {
            return;
        }
        emitDiagnostic(ConnectionDiagnostics.ConnectionPhase.MAINTENANCE_WAITING,
                "resumed_from_pause", "-", true);
        long now = clock.nowMs();
        DeviceInfo device = currentAttempt.getDevice();
        currentAttempt = new ConnectionAttempt(generation, ++nextAttemptId, device, now, now);
        state = State.MAINTENANCE_WAITING;
        scheduleNextRecovery();
    }

    /**
     * Observers hear disconnect before the transport closes. The stability reset is cancelled so a
     * half-counted stable period cannot clear the failure count.
     */
    private void enterMaintenanceWaitingLocked() {
        cancelStabilityReset();
        emitDiagnostic(ConnectionDiagnostics.ConnectionPhase.MAINTENANCE_WAITING,
                "passive_disconnect", "DISCONNECTED", false);
        ConnectionAttempt attempt = currentAttempt;
        publiclyConnected = false;
        if (attempt != null) {
            observer.onStatus(attempt, DeviceStatus.disconnect);
            closeTransportOnce(attempt);
        }
        state = State.MAINTENANCE_WAITING;
        scheduleNextRecovery();
    }

    /**
     * For example, on the first loss recoveryFailures is 0 and the retry starts after 1000 ms.
     * After two failed recoveries it waits 8000 ms.
     */
    private void scheduleNextRecovery() {
        cancelRecoveryBackoff();
        long scheduledGeneration = generation;
        long delay = backoffDelayMs(recoveryFailures);
        emitDiagnostic(ConnectionDiagnostics.ConnectionPhase.MAINTENANCE_WAITING,
                "recovery_scheduled", "-", true);
        recoveryBackoff = scheduler.schedule(
                () -> startRecoveryOnCoordinator(scheduledGeneration), delay);
    }

    /**
     * A backoff task that outlived a teardown, pause or recovery start does nothing, because the
     * generation, the state or the attempt no longer match.
     */
    private void startRecoveryOnCoordinator(long scheduledGeneration) {
        if (scheduledGeneration != generation
                || state != State.MAINTENANCE_WAITING
                || currentAttempt == null) {
            noteStaleEvent(scheduledGeneration, -1L);
            return;
        }
        recoveryBackoff = null;
        DeviceInfo device = currentAttempt.getDevice();
        state = State.MAINTENANCE_RECOVERING;
        resetStageFlagsLocked();
        authChallengeIssued = false;
        long now = clock.nowMs();
        currentAttempt = new ConnectionAttempt(
                scheduledGeneration, ++nextAttemptId, device, now, now);
        ConnectionAttempt attempt = currentAttempt;
        emitDiagnostic(ConnectionDiagnostics.ConnectionPhase.RECOVERY_CONNECTING,
                "attempt_started", "-", true);
        // The attempt timer is armed right after start, so a recovery attempt that never reaches
        // usable ends after RECOVERY_ATTEMPT_TIMEOUT_MS.
        transport.start(attempt);
        long attemptGeneration = attempt.getGeneration();
        long attemptId = attempt.getAttemptId();
        recoveryAttemptTimeout = scheduler.schedule(
                () -> recoveryTimeoutOnCoordinator(attemptGeneration, attemptId),
                RECOVERY_ATTEMPT_TIMEOUT_MS);
    }

    private void recoveryTimeoutOnCoordinator(long attemptGeneration, long attemptId) {
        if (!isCurrent(attemptGeneration, attemptId) || !isRecoveryAttemptState()) {
            noteStaleEvent(attemptGeneration, attemptId);
            return;
        }
        recoveryAttemptTimeout = null;
        recoveryAttemptFailedOnCoordinator(SSdkCode.DEVICE_OPERATION_TIMEOUT,
                "recovery_timeout");
    }

    private void recoveryFailedOnCoordinator() {
        recoveryAttemptFailedOnCoordinator(SSdkCode.DEVICE_NOT_FOUND, "gatt_error");
    }

    /**
     * Callers that joined during maintenance receive this attempt's failure code, not the
     * session's final result. The next wait then uses the increased count: after a first failure,
     * 3000 ms.
     */
    private void recoveryAttemptFailedOnCoordinator(SSdkCode code, String reason) {
        if (!isRecoveryAttemptState() || currentAttempt == null) {
            return;
        }
        cancelRecoveryAttemptTimeout();
        emitDiagnostic(ConnectionDiagnostics.ConnectionPhase.RECOVERY_CONNECTING,
                reason, "-", true);
        closeTransportOnce(currentAttempt);
        recoveryFailures++;
        completePending(code == null ? SSdkCode.DEVICE_NOT_FOUND : code);
        state = State.MAINTENANCE_WAITING;
        scheduleNextRecovery();
    }

    private void scheduleStabilityReset() {
        cancelStabilityReset();
        long resetGeneration = generation;
        // Fires only if the same session is still CONNECTED, so a disconnect followed by recovery
        // within the period keeps the count until the newer reset runs.
        stabilityReset = scheduler.schedule(() -> {
            if (resetGeneration == generation && state == State.CONNECTED) {
                recoveryFailures = 0;
            }
        }, CONNECTION_STABLE_RESET_MS);
    }

    /**
     * Values are captured before the fields are cleared, because the callbacks and observer events
     * at the end need the old attempt. Observers hear disconnect only if they were last told
     * connected, and onInitialResult only when the flag is set.
     */
    private void teardownSessionLocked(SSdkCode finalCode, boolean reportInitialResult) {
        ConnectionAttempt attempt = currentAttempt;
        ConnectionRequest attemptRequest = currentAttemptRequest;
        boolean wasConnected = publiclyConnected;
        emitDiagnostic(maintenanceArmed
                        ? ConnectionDiagnostics.ConnectionPhase.CONNECTED_MAINTAINED
                        : ConnectionDiagnostics.ConnectionPhase.INITIAL_CONNECTING,
                "cancelled", "-", false);
        // The bump voids any backoff or stability task still queued for the old session.
        generation++;
        cancelTimeout();
        cancelRecoveryBackoff();
        cancelRecoveryAttemptTimeout();
        cancelStabilityReset();
        currentAttempt = null;
        currentAttemptRequest = null;
        state = State.IDLE;
        if (latestConnectionRequest == attemptRequest) {
            initialRequested = false;
        }
        maintenanceArmed = false;
        publiclyConnected = false;
        recoveryFailures = 0;
        if (attempt != null) {
            closeTransportOnce(attempt);
            if (wasConnected) {
                observer.onStatus(attempt, DeviceStatus.disconnect);
            }
        }
        completePending(finalCode);
        if (reportInitialResult && attempt != null) {
            observer.onInitialResult(attempt, finalCode);
        }
    }

    /**
     * Both parts must match: the generation rejects events from earlier sessions, and the id
     * rejects earlier attempts within the same session.
     */
    private boolean isCurrent(long attemptGeneration, long attemptId) {
        return currentAttempt != null
                && currentAttempt.getGeneration() == attemptGeneration
                && currentAttempt.getAttemptId() == attemptId;
    }

    /**
     * horizonMs is the time since the current attempt started, or -1 with no attempt or a
     * non-positive start time. For example, a start at 1000 and now 4500 give 3500; Math.max keeps
     * it at 0 if the clock steps back.
     */
    private void emitDiagnostic(ConnectionDiagnostics.ConnectionPhase phase,
                               String reason,
                               String disconnectVerdict,
                               boolean recoveryAttempt) {
        ConnectionAttempt attempt = currentAttempt;
        long started = attempt == null ? -1L : attempt.getStartedAtMs();
        long horizonMs = started > 0L ? Math.max(0L, clock.nowMs() - started) : -1L;
        diagnosticsSink.record(new ConnectionDiagnostics(
                generation,
                attempt == null ? -1L : attempt.getAttemptId(),
                attempt == null || attempt.getDevice() == null ? "" : attempt.getDevice().getXsId(),
                attempt == null || attempt.getDevice() == null ? "" : safeRawMac(attempt.getDevice()),
                phase,
                disconnectVerdict,
                reason,
                recoveryAttempt ? recoveryFailures : -1,
                horizonMs));
    }

    /**
     * Any exception from getMac becomes an empty string, so recording a diagnostic never throws.
     */
    private static String safeRawMac(DeviceInfo device) {
        try {
            return device.getMac();
        } catch (Exception e) {
            return "";
        }
    }

    private void noteStaleEvent(long eventGeneration, long eventAttemptId) {
        long now = clock.nowMs();
        // For example, if the last record was at 20000, events until 29999 are dropped and one at
        // 30000 records.
        if (now - lastStaleDiagnosticMs < STALE_DIAGNOSTIC_INTERVAL_MS) {
            return;
        }
        lastStaleDiagnosticMs = now;
        diagnosticsSink.record(new ConnectionDiagnostics(
                eventGeneration, eventAttemptId,
                "", "",
                ConnectionDiagnostics.ConnectionPhase.INITIAL_CONNECTING,
                "-", "stale_attempt", -1, -1L));
    }

    /**
     * Matching uses getXsId only; a null id on the first device never matches.
     */
    private boolean sameTarget(DeviceInfo first, DeviceInfo second) {
        return first != null && second != null
                && first.getXsId() != null
                && first.getXsId().equals(second.getXsId());
    }

    private void closeTransportOnce(ConnectionAttempt attempt) {
        if (attempt == null || attempt.getAttemptId() == lastClosedAttemptId) {
            return;
        }
        lastClosedAttemptId = attempt.getAttemptId();
        transport.close(attempt);
    }

    private void cancelTimeout() {
        if (timeout != null) {
            timeout.cancel();
            timeout = null;
        }
    }

    private void cancelRecoveryBackoff() {
        if (recoveryBackoff != null) {
            recoveryBackoff.cancel();
            recoveryBackoff = null;
        }
    }

    private void cancelRecoveryAttemptTimeout() {
        if (recoveryAttemptTimeout != null) {
            recoveryAttemptTimeout.cancel();
            recoveryAttemptTimeout = null;
        }
    }

    private void cancelStabilityReset() {
        if (stabilityReset != null) {
            stabilityReset.cancel();
            stabilityReset = null;
        }
    }

    /**
     * The list is copied and cleared before any callback runs, so a callback added during the loop
     * waits for the next outcome instead of changing this iteration.
     */
    private void completePending(SSdkCode code) {
        List<PendingCallback> callbacks = new ArrayList<>(pendingCallbacks);
        pendingCallbacks.clear();
        for (PendingCallback callback : callbacks) {
            callback.complete(code);
        }
    }

    private void completeCallback(ICallback<SSdkCode> callback, SSdkCode code) {
        if (callback == null) {
            return;
        }
        callback.onCall(code);
    }

    /**
     * cancelled is volatile because caller threads set it under the lock while coordinator tasks
     * read it without one.
     */
    private static final class ConnectionRequest {
        private final DeviceInfo device;
        private final ICallback<SSdkCode> callback;
        private volatile boolean cancelled;

        private ConnectionRequest(DeviceInfo device, ICallback<SSdkCode> callback) {
            this.device = device;
            this.callback = callback;
        }
    }

    /**
     * The completed flag makes a second complete call do nothing, so a caller is answered at most
     * once; a null callback is simply marked completed.
     */
    private static final class PendingCallback {
        private final ICallback<SSdkCode> callback;
        private boolean completed;

        private PendingCallback(ICallback<SSdkCode> callback) {
            this.callback = callback;
        }

        private void complete(SSdkCode code) {
            if (completed) {
                return;
            }
            completed = true;
            if (callback != null) {
                callback.onCall(code);
            }
        }
    }

}
