package com.elmemex.base.ads;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * The ads of one page, built with Builder. Each show() runs a new AdManager, so a page can show its
 * ads again after destroy().
 */
public class AdController {
    private final Builder builder;
    private AdManager adManager;

    private AdController(Builder builder) {
        this.builder = builder;
    }

    public void show() {
        destroy();
        adManager = new AdManager(builder.activity, builder.page, builder.container, null, null,
                builder.isLoading, "", builder.nativeAdLayout);
        adManager.show();
    }

    public void destroy() {
        if (adManager != null) adManager.destroy();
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
