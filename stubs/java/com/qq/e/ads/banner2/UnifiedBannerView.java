package com.qq.e.ads.banner2;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

import stubs.AdPlaceholder;

/** Stand-in for the GDT SDK's banner (see GDTAdSdk): the placeholder, 60dp high. */
public final class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        // In this stub the load answers on a later main-thread turn and fails only when
        // AdError.check refuses the position id or the app id.
        AdPlaceholder.MAIN.post(() -> {
            AdError error = AdError.check(posId);
            if (error != null) {
                listener.onNoAD(error);
                return;
            }
            View ad = AdPlaceholder.create(getContext(), 60);
            ad.setOnClickListener(v -> listener.onADClicked());
            removeAllViews();
            addView(ad);
            listener.onADReceive();
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
