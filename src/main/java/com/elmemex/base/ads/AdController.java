package com.elmemex.base.ads;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * The ads of one page, built with Builder and shown by an AdManager.
 */
public class AdController {
    private final AdManager adManager;

    private AdController(Builder builder) {
        adManager = new AdManager(builder.activity, builder.page, builder.container, null, null,
                builder.isLoading, "", builder.nativeAdLayout);
    }

    public void show() {
        adManager.show();
    }

    public void destroy() {
        adManager.destroy();
    }

    public static class Builder {
        private final Activity activity;
        private String page;
        private FrameLayout container;
        private FrameLayout nativeAdLayout;
        private boolean isLoading;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setPage(String page) {
            this.page = page;
            return this;
        }

        public Builder setContainer(FrameLayout container) {
            this.container = container;
            return this;
        }

        public Builder setNativeAdLayout(FrameLayout nativeAdLayout) {
            this.nativeAdLayout = nativeAdLayout;
            return this;
        }

        /**
         * True when the ad screen opens over the running app, so closing it just finishes.
         */
        public Builder setLoading(boolean isLoading) {
            this.isLoading = isLoading;
            return this;
        }

        public AdController create() {
            return new AdController(this);
        }
    }
}
