/*
 * Drives HeartRate with synthetic 120x120 frames of one opaque colour, sent at 33 ms steps with
 * millisecond timestamps, and resets it with init before each run.
 */
package com.drarebex.heartrate;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Random;
import org.junit.Test;

public class HeartRateTest {
    private static int[] frame(int r, int g, int b) {
        int[] px = new int[120 * 120];
        Arrays.fill(px, 0xFF000000 | r << 16 | g << 8 | b);
        return px;
    }

    @Test
    public void pulsingRedFingerGivesItsRate() {
        HeartRate.init();
        Random noise = new Random(1);
        for (long t = 0; t <= 9000; t += 33) {
            double s = t / 1000.0;
            // Red rises 5 a second from 170 and pulses by 6 at 78/60 = 1.3 Hz, with seeded
            // Gaussian noise, so the reported rate must land within 3 of 78.
            int r = (int) Math.round(170 + 5 * s + 6 * Math.sin(2 * Math.PI * 78 / 60 * s) + noise.nextGaussian());
            HeartRate.task(frame(r, 40, 30), 1_700_000_000_000L + t);
        }
        assertEquals(HeartRate.MeasureStep.STEP_HEART_RATE_OK, HeartRate.getMeasureStepE());
        assertEquals(78, HeartRate.getHeartRate(), 3);
        assertEquals(2, HeartRate.getHeartRateStatus());
    }

    @Test
    public void noFingerIsNotReady() {
        HeartRate.init();
        for (long t = 0; t <= 6000; t += 33) HeartRate.task(frame(120, 120, 120), t);
        assertEquals(0, HeartRate.getMeasureStep());
        assertEquals(0, HeartRate.getHeartRate(), 0);
    }
}
