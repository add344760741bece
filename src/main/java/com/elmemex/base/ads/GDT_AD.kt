/*
 * Loads one GDT ad of the requested type into this page's views. The id comes from the stored
 * config or a built-in fallback. SDK callbacks are turned into the parent's show, click, close and
 * failure reports. Splash and banner go into the container and native ads into the native layout,
 * while insert ads show themselves. The SDK objects are kept in fields so that destroy can release
 * them.
 */
package com.elmemex.base.ads

import android.app.Activity
import android.app.Application
import android.widget.TextView
import com.elmemex.base.ads.AD.AdType
import com.qq.e.ads.banner2.UnifiedBannerADListener
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.managers.GDTAdSdk
import com.qq.e.comm.util.AdError

/**
 * Ads from the GDT SDK. It has no reward video here, so that type goes to toutiao.
 */
class GDT_AD : AbsADParent() {

    companion object {
        fun initGDT(app: Application) {
            // The stored key is read at init time, so a key fetched later takes effect only at the
            // next init.
            GDTAdSdk.init(app, idOr(adKeys().getkGDTMobSDKAppKey(), ADConstants.GDT_APP_KEY))
        }
    }

    private var skipView: TextView? = null
    private var bannerView: UnifiedBannerView? = null
    private var interstitialAD: UnifiedInterstitialAD? = null
    private var expressView: NativeExpressADView? = null

    fun setSkipVew(skipView: TextView?) {
        this.skipView = skipView
    }

    /**
     * A missing container or native layout ends the load silently: no failure is reported, so no
     * other source is tried.
     */
    override fun load(activity: Activity, type: AdType, callback: ErrorCallback, isRetry: Boolean) {
        val keys = adKeys()
        val posId = when (type) {
            AdType.SPLASH -> idOr(keys.getkGDTMobSDKKaiPingKey(), ADConstants.GDT_SPLASH_ID)
            AdType.BANNER -> idOr(keys.getkGDTMobSDKBannerKey(), ADConstants.GDT_BANNER_ID)
            AdType.INSET -> idOr(keys.getkGDTMobSDKChaPingKey(), ADConstants.GDT_INSERT_ID)
            // The reward type gets an empty id because it never reaches the SDK; it fails below
            // instead.
            AdType.SETTING -> ""
            else -> idOr(keys.getkGDTMobSDKNativeKey(), ADConstants.GDT_NATIVE_ID)
        }
        val fail = { error: AdError ->
            loadFailed("GDT", AD.AdOrigin.gdt, type, posId, error.errorCode, error.errorMsg, callback, isRetry)
        }
        val show = { reportShow(AD.AdOrigin.gdt, type, posId) }
        val click = { reportClick(AD.AdOrigin.gdt, type, posId) }
        when (type) {
            AdType.SPLASH -> {
                val container = mContainer ?: return
                SplashAD(activity, skipView, posId, object : SplashADListener {
                    override fun onADDismissed() = goHome()
                    override fun onNoAD(error: AdError) = fail(error)
                    override fun onADPresent() = show()
                    override fun onADClicked() = click()
                    override fun onADTick(millisUntilFinished: Long) {
                        // Rounds up to whole seconds: 2001 ms shows 3 and 2000 ms shows 2, so the
                        // count never reads 0 while time is left.
                        skipView?.text = "跳过 ${(millisUntilFinished + 999) / 1000}"
                    }
                }, 3000).fetchAndShowIn(container)
            }
            AdType.BANNER -> {
                val container = mContainer ?: return
                bannerView = UnifiedBannerView(activity, posId, object : UnifiedBannerADListener {
                    override fun onNoAD(error: AdError) = fail(error)
                    override fun onADReceive() = show()
                    override fun onADClicked() = click()
                }).also {
                    // The view is placed in the container before loading, so it appears as soon as
                    // the SDK fills it.
                    showIn(container, it)
                    it.loadAD()
                }
            }
            AdType.INSET -> {
                interstitialAD = UnifiedInterstitialAD(activity, posId, object : UnifiedInterstitialADListener {
                    override fun onADReceive() {
                        // Insert ads are shown as soon as they are received, through the stored
                        // field.
                        interstitialAD?.show()
                    }
                    override fun onNoAD(error: AdError) = fail(error)
                    override fun onADOpened() = show()
                    override fun onADClicked() = click()
                    override fun onADClosed() = reportClosed()
                }).also { it.loadAD() }
            }
            // A failure is made up here so that loadFailed hands the first attempt over to the
            // other source through the callback.
            AdType.SETTING -> fail(AdError(5004, "no reward video from this source"))
            else -> {
                val holder = mNativeAdLayout ?: return
                // Exactly one ad is requested. Only the first view returned is used; an empty list
                // shows nothing and reports nothing.
                NativeExpressAD(activity, ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), posId,
                    object : NativeExpressAD.NativeExpressADListener {
                        override fun onNoAD(error: AdError) = fail(error)
                        override fun onADLoaded(views: List<NativeExpressADView>) {
                            expressView = views.firstOrNull()?.also {
                                showIn(holder, it)
                                it.render()
                            }
                        }
                        override fun onADExposure(view: NativeExpressADView) = show()
                        override fun onADClicked(view: NativeExpressADView) = click()
                    }).loadAD(1)
            }
        }
    }

    /**
     * Releases all three held objects, but only when the type matches the one last passed to
     * showAdView; a call with any other type leaves them alone.
     */
    override fun destroy(type: AdType) {
        if (type != mType) return
        bannerView?.destroy()
        interstitialAD?.destroy()
        expressView?.destroy()
        bannerView = null
        interstitialAD = null
        expressView = null
    }
}
