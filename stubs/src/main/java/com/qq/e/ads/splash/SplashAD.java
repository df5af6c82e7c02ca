// Stand-in for the GDT ad SDK's SplashAD (com.qq.e, not served here), an ad service with no ads to
// serve: a fetch loads a blank ad valid for 30 minutes; showing it puts a blank view in the given
// container for 5 seconds with a tick each second, then takes it away. A tap on it is a click.
// Every event reaches the SplashADListener on the main thread.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    static final long VALID_MS = 30 * 60_000L, SHOW_MS = 5000, TICK_MS = 1000;
    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** elapsedRealtime until which the loaded ad may be shown; 0 when there is none. */
    private long validUntil;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchTimeoutMs) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAdOnly() {
        main.post(() -> {
            AdError error = AdError.check(posId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            validUntil = SystemClock.elapsedRealtime() + VALID_MS;
            listener.onADLoaded(System.currentTimeMillis() + VALID_MS);
        });
    }

    public boolean isValid() {
        return SystemClock.elapsedRealtime() < validUntil;
    }

    public void showAd(ViewGroup container) {
        if (!isValid()) {
            main.post(() -> listener.onNoAD(new AdError(3, "no loaded ad")));
            return;
        }
        validUntil = 0;
        View ad = new View(activity);
        ad.setOnClickListener(v -> listener.onADClicked());
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onADPresent();
        listener.onADExposure();
        for (long t = TICK_MS; t < SHOW_MS; t += TICK_MS) {
            long left = SHOW_MS - t;
            main.postDelayed(() -> listener.onADTick(left), t);
        }
        main.postDelayed(() -> {
            container.removeView(ad);
            listener.onADDismissed();
        }, SHOW_MS);
    }
}
