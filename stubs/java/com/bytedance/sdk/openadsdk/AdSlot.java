/*
 * Keeps only the code id from the builder, unlike the SDK's slot, which also carries sizes and ad
 * counts.
 */
package com.bytedance.sdk.openadsdk;

/** Stand-in for the toutiao SDK's ad slot (see TTAdSdk). */
public final class AdSlot {
    final String codeId;

    private AdSlot(String codeId) {
        this.codeId = codeId;
    }

    public static class Builder {
        private String codeId;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(codeId);
        }
    }
}
