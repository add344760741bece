package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import stubs.AdPlaceholder;

/**
 * Stand-in for the toutiao SDK's reward video (see TTAdSdk): the placeholder full screen; the
 * video completes and the reward arrives after 3 seconds, a tap closes it.
 */
public final class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);
    }

    public static final int VIDEO_MILLIS = 3000;

    private RewardAdInteractionListener listener;
    private boolean complete;

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the listener, unlike the SDK, which reports app downloads to it.
     */
    public void setDownloadListener(TTAppDownloadListener downloadListener) {
    }

    public void showRewardVideoAd(Activity activity) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        android.view.View ad = AdPlaceholder.create(activity, -1);
        ad.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(ad);
        dialog.setOnDismissListener(d -> {
            if (!complete) listener.onSkippedVideo();
            listener.onAdClose();
        });
        dialog.show();
        listener.onAdShow();
        AdPlaceholder.MAIN.postDelayed(() -> {
            complete = true;
            listener.onVideoComplete();
            listener.onRewardVerify(true, 1, "ad_free", 0, "");
            listener.onRewardArrived(true, 0, null);
        }, VIDEO_MILLIS);
    }
}
