package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import stubs.AdPlaceholder;

/** Stand-in for the GDT SDK's express ad view (see GDTAdSdk): the placeholder, 200dp high. */
public final class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;

    NativeExpressADView(Context context, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.listener = listener;
    }

    public void render() {
        android.view.View ad = AdPlaceholder.create(getContext(), 200);
        ad.setOnClickListener(v -> listener.onADClicked(this));
        addView(ad);
        // In this stub render reports exposure on a later main-thread turn, whether or not the
        // view is on screen.
        AdPlaceholder.MAIN.post(() -> listener.onADExposure(this));
    }

    public void destroy() {
        removeAllViews();
    }
}
