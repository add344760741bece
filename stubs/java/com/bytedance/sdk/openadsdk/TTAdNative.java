package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import stubs.AdPlaceholder;

/**
 * Stand-in for the toutiao SDK's loader (see TTAdSdk). Every load with a slot id succeeds with the
 * placeholder ad; one with an empty slot id fails with code 40006.
 */
public final class TTAdNative {
    public static final int NO_SLOT = 40006;

    public interface CSJSplashAdListener {
        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    private static boolean empty(AdSlot slot) {
        return slot.codeId == null || slot.codeId.isEmpty();
    }

    /**
     * The timeout is ignored in this stub, unlike the SDK, which fails the load when the timeout
     * runs out.
     */
    public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeout) {
        AdPlaceholder.MAIN.post(() -> {
            if (empty(slot)) listener.onSplashLoadFail(new CSJAdError(NO_SLOT, "slot id is empty"));
            else listener.onSplashRenderSuccess(new CSJSplashAd(context));
        });
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        AdPlaceholder.MAIN.post(() -> {
            if (empty(slot)) listener.onError(NO_SLOT, "slot id is empty");
            else listener.onRewardVideoAdLoad(new TTRewardVideoAd());
        });
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, 60);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, 300);
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, 200);
    }

    private void loadExpress(AdSlot slot, NativeExpressAdListener listener, int heightDp) {
        AdPlaceholder.MAIN.post(() -> {
            if (empty(slot)) listener.onError(NO_SLOT, "slot id is empty");
            else listener.onNativeExpressAdLoad(Collections.singletonList(new TTNativeExpressAd(context, heightDp)));
        });
    }
}
