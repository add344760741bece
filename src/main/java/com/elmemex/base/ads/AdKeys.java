/*
 * Carries the app key and per-format slot keys for two ad networks as plain mutable strings,
 * reached through AdPage.getAdvertisement. The setters store whatever they are given with no
 * checks, so any field may be null until it is set. The fields have package access, so other
 * classes in this package can read them without the getters.
 */
package com.elmemex.base.ads;

public class AdKeys {
    String kTouTiaoAppKey;
    String kTouTiaoKaiPing;
    String kTouTiaoBannerKey;
    String kTouTiaoChaPingKey;

    /**
     * These two keys have no counterpart in the kGDTMobSDK group below.
     */
    String kTouTiaoJiLiKey;
    String kTouTiaoSeniorKey;

    /**
     * The second group, prefixed kGDTMobSDK, also starts with its app key, and it adds a native
     * key that the first group lacks.
     */
    String kGDTMobSDKAppKey;
    String kGDTMobSDKChaPingKey;
    String kGDTMobSDKKaiPingKey;
    String kGDTMobSDKBannerKey;
    String kGDTMobSDKNativeKey;

    /**
     * Accessors keep the field name verbatim after get or set, lowercase k included, so the field
     * kTouTiaoAppKey pairs with getkTouTiaoAppKey.
     */
    public String getkTouTiaoAppKey() {
        return kTouTiaoAppKey;
    }

    public void setkTouTiaoAppKey(String kTouTiaoAppKey) {
        this.kTouTiaoAppKey = kTouTiaoAppKey;
    }

    public String getkTouTiaoKaiPing() {
        return kTouTiaoKaiPing;
    }

    public void setkTouTiaoKaiPing(String kTouTiaoKaiPing) {
        this.kTouTiaoKaiPing = kTouTiaoKaiPing;
    }

    public String getkTouTiaoBannerKey() {
        return kTouTiaoBannerKey;
    }

    public void setkTouTiaoBannerKey(String kTouTiaoBannerKey) {
        this.kTouTiaoBannerKey = kTouTiaoBannerKey;
    }

    public String getkTouTiaoChaPingKey() {
        return kTouTiaoChaPingKey;
    }

    public void setkTouTiaoChaPingKey(String kTouTiaoChaPingKey) {
        this.kTouTiaoChaPingKey = kTouTiaoChaPingKey;
    }

    public String getkTouTiaoJiLiKey() {
        return kTouTiaoJiLiKey;
    }

    public void setkTouTiaoJiLiKey(String kTouTiaoJiLiKey) {
        this.kTouTiaoJiLiKey = kTouTiaoJiLiKey;
    }

    public String getkTouTiaoSeniorKey() {
        return kTouTiaoSeniorKey;
    }

    public void setkTouTiaoSeniorKey(String kTouTiaoSeniorKey) {
        this.kTouTiaoSeniorKey = kTouTiaoSeniorKey;
    }

    public String getkGDTMobSDKAppKey() {
        return kGDTMobSDKAppKey;
    }

    public void setkGDTMobSDKAppKey(String kGDTMobSDKAppKey) {
        this.kGDTMobSDKAppKey = kGDTMobSDKAppKey;
    }

    public String getkGDTMobSDKChaPingKey() {
        return kGDTMobSDKChaPingKey;
    }

    public void setkGDTMobSDKChaPingKey(String kGDTMobSDKChaPingKey) {
        this.kGDTMobSDKChaPingKey = kGDTMobSDKChaPingKey;
    }

    public String getkGDTMobSDKKaiPingKey() {
        return kGDTMobSDKKaiPingKey;
    }

    public void setkGDTMobSDKKaiPingKey(String kGDTMobSDKKaiPingKey) {
        this.kGDTMobSDKKaiPingKey = kGDTMobSDKKaiPingKey;
    }

    public String getkGDTMobSDKBannerKey() {
        return kGDTMobSDKBannerKey;
    }

    public void setkGDTMobSDKBannerKey(String kGDTMobSDKBannerKey) {
        this.kGDTMobSDKBannerKey = kGDTMobSDKBannerKey;
    }

    public String getkGDTMobSDKNativeKey() {
        return kGDTMobSDKNativeKey;
    }

    public void setkGDTMobSDKNativeKey(String kGDTMobSDKNativeKey) {
        this.kGDTMobSDKNativeKey = kGDTMobSDKNativeKey;
    }
}
