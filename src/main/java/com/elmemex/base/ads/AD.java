/*
 * Groups two enums: ad formats in AdType and ad networks in AdOrigin.
 */
package com.elmemex.base.ads;

public abstract class AD {

    public enum AdType {
        SPLASH, BANNER, INSET, NATIVE, EXIT, SETTING
    }

    public enum AdOrigin {
        gdt, bd, google, toutiao,
    }
}
