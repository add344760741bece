/*
 * Loads one toutiao ad of the requested type. The code id comes from the stored config or a
 * built-in fallback. Splash and reward video have their own SDK calls. Banner, insert and native
 * ads share one express listener and the render step, which keeps the ad for destroy and places or
 * pops it up. Failures go through loadFailed, so a first failure hands over to the other source.
 * The class also stores reward-video results and formats seconds for display.
 */
package com.elmemex.base.ads

import android.app.Activity
import android.app.Application
import android.view.View
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.CSJAdError
import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.elmemex.base.ads.AD.AdType
import com.elmemex.base.util.SharedPreferencesUtil

/**
 * Ads from the toutiao (Pangle/CSJ) SDK.
 */
class TT_AD : AbsADParent() {

    companion object {
        fun init(app: Application) {
            // The app id is read from stored keys at init time, so a key fetched later is used
            // only from the next init on.
            val config = TTAdConfig.Builder()
                .appId(idOr(adKeys().getkTouTiaoAppKey(), ADConstants.TOUTIAO_ID))
                .appName(app.packageManager.getApplicationLabel(app.applicationInfo).toString())
                .build()
            TTAdSdk.init(app, config)
            TTAdSdk.start(TTAdInitCallback())
        }
    }

    private var expressAd: TTNativeExpressAd? = null

    override fun load(activity: Activity, type: AdType, callback: ErrorCallback, isRetry: Boolean) {
        val keys = adKeys()
        val codeId = when (type) {
            AdType.SPLASH -> idOr(keys.getkTouTiaoKaiPing(), ADConstants.TOUTIAO_SPLASH_ID)
            AdType.BANNER -> idOr(keys.getkTouTiaoBannerKey(), ADConstants.TOUTIAO_BANNER_ID)
            AdType.INSET -> idOr(keys.getkTouTiaoChaPingKey(), ADConstants.TOUTIAO_INSERT_ID)
            AdType.SETTING -> idOr(keys.getkTouTiaoJiLiKey(), ADConstants.TOUTIAO_JILI)
            else -> idOr(keys.getkTouTiaoSeniorKey(), ADConstants.TOUTIAO_NATIVE)
        }
        // The slot carries only the code id; size and other options are left to the SDK.
        val slot = AdSlot.Builder().setCodeId(codeId).build()
        val adNative = TTAdSdk.getAdManager().createAdNative(activity)
        val fail = { code: Int, msg: String? ->
            loadFailed("TT", AD.AdOrigin.toutiao, type, codeId, code, msg, callback, isRetry)
        }
        when (type) {
            AdType.SPLASH -> adNative.loadSplashAd(slot, object : TTAdNative.CSJSplashAdListener {
                override fun onSplashLoadFail(error: CSJAdError) = fail(error.code, error.msg)

                override fun onSplashRenderSuccess(ad: CSJSplashAd) {
                    // The close listener is attached before the view is shown. A null container
                    // leaves the rendered splash unshown, without reporting a failure.
                    ad.setSplashAdListener(SplashAdCloseListener(this@TT_AD))
                    mContainer?.let { showIn(it, ad.splashView) }
                }
            }, 3500)
            AdType.SETTING -> adNative.loadRewardVideoAd(slot, object : TTAdNative.RewardVideoAdListener {
                override fun onError(code: Int, message: String?) = fail(code, message)

                override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
                    ad.setRewardAdInteractionListener(RewardVideoInteractionListener(this@TT_AD))
                    ad.setDownloadListener(AppDownloadListener())
                    // The reward video plays full screen over the activity as soon as it loads.
                    ad.showRewardVideoAd(activity)
                }
            })
            else -> {
                val listener = object : TTAdNative.NativeExpressAdListener {
                    override fun onError(code: Int, message: String?) = fail(code, message)

                    override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                        // Only the first returned ad is rendered; an empty list shows nothing and
                        // reports no failure.
                        ads.firstOrNull()?.let { render(activity, it, type, codeId) }
                    }
                }
                // The three express loads differ only in the SDK call; the shared listener and the
                // render step handle the type.
                when (type) {
                    AdType.BANNER -> adNative.loadBannerExpressAd(slot, listener)
                    AdType.INSET -> adNative.loadInteractionExpressAd(slot, listener)
                    else -> adNative.loadNativeExpressAd(slot, listener)
                }
            }
        }
    }

    private fun render(activity: Activity, ad: TTNativeExpressAd, type: AdType, codeId: String) {
        // Kept so that destroy can release the ad later.
        expressAd = ad
        ad.setDownloadListener(AppDownloadListener())
        ad.setExpressInteractionListener(object : TTNativeExpressAd.AdInteractionListener {
            override fun onAdClicked(view: View, adType: Int) = reportClick(AD.AdOrigin.toutiao, type, codeId)

            override fun onAdShow(view: View, adType: Int) = reportShow(AD.AdOrigin.toutiao, type, codeId)

            override fun onRenderSuccess(view: View, width: Float, height: Float) {
                // Insert ads pop up over the activity. The others are placed in the holder for
                // their type once rendered; with no holder they stay hidden.
                if (type == AdType.INSET) ad.showInteractionExpressAd(activity)
                else holderFor(type)?.let { showIn(it, view) }
            }

            override fun onAdDismiss() = reportClosed()
        })
        // Nothing shows until this render completes and onRenderSuccess fires.
        ad.render()
    }

    override fun destroy(type: AdType) {
        // Only releases the ad when the type matches the one last passed to showAdView.
        if (type == mType) {
            expressAd?.destroy()
            expressAd = null
        }
    }

    /**
     * Stores a finished reward video: the count of videos, when it ended and the ad-free time it
     * grants, under the keys that AdManager and the video list read.
     */
    fun saveVideoShowTime(count: Long, delay: Long) {
        // All three values are overwritten on each call; the time stored is the moment of this
        // call.
        val prefs = SharedPreferencesUtil.getInstance()
        prefs.putLong(ADConstants.AD_VIDEO_SHOW_COUNT, count)
        prefs.putLong(ADConstants.AD_VIDEO_LAST_SHOW, System.currentTimeMillis())
        prefs.putLong(ADConstants.AD_VIDEO_SHOW_TIMES, delay)
    }

    /**
     * Seconds as hh:mm:ss.
     */
    fun getInterval(seconds: Long): String =
        String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
}
