package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import stubs.AdPlaceholder;

/**
 * Stand-in for the toutiao SDK's express ad (see TTAdSdk): banner, native or insert, drawn as the
 * placeholder. A tap on it is a click; an insert shows in a dialog and closes with it.
 */
public final class TTNativeExpressAd {
    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    private final View view;
    private ExpressAdInteractionListener listener;
    private Dialog dialog;

    TTNativeExpressAd(Context context, int heightDp) {
        view = AdPlaceholder.create(context, heightDp);
        view.setOnClickListener(v -> listener.onAdClicked(v, 0));
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the listener, so no download events ever arrive, unlike the SDK, which reports app
     * downloads to it.
     */
    public void setDownloadListener(TTAppDownloadListener downloadListener) {
    }

    public void render() {
        AdPlaceholder.MAIN.post(() -> {
            listener.onRenderSuccess(view, -1, -2);
            listener.onAdShow(view, 0);
        });
    }

    public View getExpressAdView() {
        return view;
    }

    public void showInteractionExpressAd(Activity activity) {
        dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setOnDismissListener(d -> {
            if (listener instanceof AdInteractionListener) ((AdInteractionListener) listener).onAdDismiss();
        });
        dialog.show();
    }

    public void destroy() {
        if (dialog != null) dialog.dismiss();
        if (view.getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) view.getParent()).removeView(view);
        }
    }
}
