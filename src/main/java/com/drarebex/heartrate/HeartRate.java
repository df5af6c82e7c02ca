package com.drarebex.heartrate;

import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * 摄像头心率 (PPG): a finger over the lens and torch turns the frame red; its red mean rises and
 * falls with each pulse. task() takes one frame (ARGB pixels, time in ms). The finger counts as
 * present while the red mean is bright and dominant; the red means of the last 8 s are resampled
 * at 25 Hz, detrended by a 1.5 s moving average, and the autocorrelation peak between 40 and
 * 200 bpm gives the period. Signal = peak correlation 0-100; the rate counts once it is >= 50.
 * Steps: 0 finger not ready, 1 finger ready (collecting), 2 heart rate OK.
 * Heart-rate status: 0 none, 1 slow (< 60), 2 normal, 3 fast (> 100).
 */
public final class HeartRate {
    public enum MeasureStep { STEP_FINGER_NOT_READY, STEP_FINGER_READY, STEP_HEART_RATE_OK }

    private static final double FS = 25;
    private static final long WINDOW = 8000, MIN_SPAN = 5000;
    private static final ArrayDeque<double[]> samples = new ArrayDeque<>();
    private static MeasureStep step = MeasureStep.STEP_FINGER_NOT_READY;
    private static double red, heartRate;
    private static int signal;

    private HeartRate() {}

    public static synchronized void init() {
        samples.clear();
        step = MeasureStep.STEP_FINGER_NOT_READY;
        heartRate = 0;
        signal = 0;
    }

    public static synchronized void task(int[] argb, long time) {
        long r = 0, g = 0, b = 0;
        for (int p : argb) { r += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF; }
        int n = Math.max(argb.length, 1);
        red = (double) r / n;
        if (red < 60 || r < 1.5 * Math.max(g, b)) { init(); return; }
        // Frames handled out of order (older than the last one kept) are skipped.
        if (!samples.isEmpty() && time <= samples.peekLast()[0]) return;
        samples.addLast(new double[]{time, red});
        while (time - samples.peekFirst()[0] > WINDOW) samples.removeFirst();
        step = MeasureStep.STEP_FINGER_READY;
        heartRate = 0;
        signal = 0;
        double t0 = samples.peekFirst()[0], span = time - t0;
        if (span < MIN_SPAN) return;
        int m = (int) (span * FS / 1000) + 1;
        double[] x = new double[m];
        Iterator<double[]> it = samples.iterator();
        double[] a = it.next(), c = it.next();
        for (int i = 0; i < m; i++) {
            double t = t0 + i * 1000 / FS;
            while (t > c[0] && it.hasNext()) { a = c; c = it.next(); }
            x[i] = a[1] + (c[1] - a[1]) * (t - a[0]) / (c[0] - a[0]);
        }
        double[] sum = new double[m + 1];
        for (int i = 0; i < m; i++) sum[i + 1] = sum[i] + x[i];
        int h = (int) (FS * 0.75);
        double[] y = new double[m];
        double e = 0;
        for (int i = 0; i < m; i++) {
            int lo = Math.max(0, i - h), hi = Math.min(m, i + h + 1);
            y[i] = x[i] - (sum[hi] - sum[lo]) / (hi - lo);
            e += y[i] * y[i];
        }
        if (e == 0) return;
        int kMin = (int) (FS * 60 / 200), kMax = Math.min((int) Math.ceil(FS * 60 / 40), m - 2);
        double[] ac = new double[kMax + 2];
        for (int k = kMin - 1; k <= kMax + 1; k++) {
            double s = 0;
            for (int i = 0; i + k < m; i++) s += y[i] * y[i + k];
            ac[k] = s / e;
        }
        int best = -1;
        for (int k = kMin; k <= kMax; k++)
            if (ac[k] >= ac[k - 1] && ac[k] >= ac[k + 1] && (best < 0 || ac[k] > ac[best])) best = k;
        if (best < 0) return;
        double q = Math.min(1, Math.max(0, ac[best] * m / (m - best)));
        signal = (int) Math.round(q * 100);
        if (q < 0.5) return;
        double d = ac[best - 1] - 2 * ac[best] + ac[best + 1];
        double lag = best + (d == 0 ? 0 : 0.5 * (ac[best - 1] - ac[best + 1]) / d);
        heartRate = 60 * FS / lag;
        step = MeasureStep.STEP_HEART_RATE_OK;
    }

    public static synchronized int getMeasureStep() { return step.ordinal(); }

    public static synchronized MeasureStep getMeasureStepE() { return step; }

    public static synchronized double getHeartRate() { return heartRate; }

    public static synchronized int getSignalStatus() { return signal; }

    public static synchronized int getHeartRateStatus() {
        return heartRate <= 0 ? 0 : heartRate < 60 ? 1 : heartRate > 100 ? 3 : 2;
    }

    public static synchronized double getRed() { return red; }
}
