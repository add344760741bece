/*
 * Posts a check of the position id to the main thread. On success it fills the container with the
 * placeholder and adds a skip label when none is given. It then reports a tick each second
 * (fetchDelay 3000 gives 3000, 2000 and 1000 at 0, 1000 and 2000 ms) and dismisses once, after
 * fetchDelay.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

import stubs.AdPlaceholder;

/**
 * Stand-in for the GDT SDK's splash ad (see GDTAdSdk): the placeholder, ticking each second and
 * dismissed after fetchDelay milliseconds or when the skip view (the app's, else its own) is tapped.
 */
public final class SplashAD {
    private final Activity activity;
    private final View skipView;
    private final String posId;
    private final SplashADListener listener;
    private final int fetchDelay;
    private boolean dismissed;

    public SplashAD(Activity activity, View skipView, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.skipView = skipView;
        this.posId = posId;
        this.listener = listener;
        this.fetchDelay = fetchDelay;
    }

    public void fetchAndShowIn(ViewGroup container) {
        AdPlaceholder.MAIN.post(() -> {
            AdError error = AdError.check(posId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            View ad = AdPlaceholder.create(activity, -1);
            ad.setOnClickListener(v -> listener.onADClicked());
            container.removeAllViews();
            container.addView(ad, new FrameLayout.LayoutParams(-1, -1));
            View skip = skipView;
            if (skip == null) {
                TextView own = new TextView(activity);
                own.setText("跳过");
                own.setTextColor(Color.WHITE);
                own.setPadding(30, 15, 30, 15);
                container.addView(own, new FrameLayout.LayoutParams(-2, -2, Gravity.END | Gravity.TOP));
                skip = own;
            }
            skip.setOnClickListener(v -> dismiss());
            listener.onADPresent();
            for (int left = fetchDelay; left > 0; left -= 1000) {
                final long millis = left;
                AdPlaceholder.MAIN.postDelayed(() -> {
                    if (!dismissed) listener.onADTick(millis);
                }, fetchDelay - left);
            }
            AdPlaceholder.MAIN.postDelayed(this::dismiss, fetchDelay);
        });
    }

    private void dismiss() {
        if (dismissed) return;
        dismissed = true;
        listener.onADDismissed();
    }
}
