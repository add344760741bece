package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.qq.e.comm.util.AdError;

import stubs.AdPlaceholder;

/** Stand-in for the GDT SDK's insert ad (see GDTAdSdk): the placeholder in a dialog. */
public final class UnifiedInterstitialAD {
    private final Activity activity;
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private Dialog dialog;

    public UnifiedInterstitialAD(Activity activity, String posId, UnifiedInterstitialADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        AdPlaceholder.MAIN.post(() -> {
            AdError error = AdError.check(posId);
            if (error != null) listener.onNoAD(error);
            else listener.onADReceive();
        });
    }

    /**
     * In this stub show does not depend on loadAD: it builds and opens the placeholder dialog even
     * after onNoAD.
     */
    public void show() {
        View ad = AdPlaceholder.create(activity, 300);
        ad.setOnClickListener(v -> listener.onADClicked());
        dialog = new Dialog(activity);
        dialog.setContentView(ad);
        dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setOnDismissListener(d -> listener.onADClosed());
        dialog.show();
        listener.onADOpened();
    }

    public void destroy() {
        if (dialog != null) dialog.dismiss();
    }
}
