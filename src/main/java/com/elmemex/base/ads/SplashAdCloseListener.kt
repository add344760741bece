/*
 * Decides where to go when the splash ad closes, using the activity held by ttAd. If
 * ttAd.isLoading is set, it finishes that activity. Otherwise it calls goHome on a
 * SplashADActivity or SplashActivity. Show and click events are only logged.
 */
package com.elmemex.base.ads

import com.bytedance.sdk.openadsdk.CSJSplashAd
import com.elmemex.base.SplashActivity
import com.elmemex.base.iLog

class SplashAdCloseListener constructor(private val ttAd: TT_AD): CSJSplashAd.SplashAdListener {
    override fun onSplashAdShow(splashAd: CSJSplashAd?) {
        iLog("onAdShow")
    }

    override fun onSplashAdClick(splashAd: CSJSplashAd?) {
        iLog("onAdClicked")
    }

    override fun onSplashAdClose(splashAd: CSJSplashAd?, closeCode: Int) {
        val activity = ttAd.mActivity
        if (activity != null) {
            if (ttAd.isLoading) {
                activity.finish()
            } else {
                // Any other activity type is left open.
                if (activity is SplashADActivity) {
                    activity.goHome()
                } else if (activity is SplashActivity) {
                    activity.goHome()
                }
            }
        }
    }
}
