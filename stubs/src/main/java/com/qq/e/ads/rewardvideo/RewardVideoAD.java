// Stand-in for the GDT ad SDK's RewardVideoAD (com.qq.e, not served here), an ad service with no
// ads to serve: a load gives a blank video ad; showing it covers the activity with a blank view
// that "plays" for 5 seconds, then the reward is given and the ad closes. A tap on it is a click.
// Every event reaches the RewardVideoADListener on the main thread.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;

public class RewardVideoAD {
    static final long PLAY_MS = 5000;
    private final String posId;
    private final RewardVideoADListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean loaded;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        main.post(() -> {
            AdError error = AdError.check(posId);
            if (error != null) {
                listener.onError(error);
                return;
            }
            loaded = true;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public void showAD(Activity activity) {
        if (!loaded) {
            main.post(() -> listener.onError(new AdError(3, "no loaded ad")));
            return;
        }
        loaded = false;
        ViewGroup root = activity.findViewById(android.R.id.content);
        View ad = new View(activity);
        ad.setOnClickListener(v -> listener.onADClick());
        root.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onADShow();
        listener.onADExpose();
        main.postDelayed(() -> {
            listener.onVideoComplete();
            listener.onReward(new HashMap<>());
            root.removeView(ad);
            listener.onADClose();
        }, PLAY_MS);
    }
}
