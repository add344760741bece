package com.elmemex.base.ads

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.elmemex.base.SplashActivity
import com.elmemex.base.util.AdVIPUtil
import com.elmemex.base.util.SharedPreferencesUtil

/**
 * Watches the app go to the background and come back; after the splash period it shows the
 * start-page ad again over the app.
 */
class LifecycleCallbacks private constructor() : Application.ActivityLifecycleCallbacks {

    companion object {
        private val instance = LifecycleCallbacks()

        fun getInstance(): LifecycleCallbacks = instance

        /**
         * Cleared by screens that leave the app for a moment on purpose (a permission dialog), so
         * that coming back shows no ad; set again once the app is back.
         */
        var isShowAd = true
    }

    private var started = 0

    override fun onActivityStarted(activity: Activity) {
        started++
        if (started != 1) return
        val prefs = SharedPreferencesUtil.getInstance()
        val background = prefs.getLong(ADConstants.AD_APP_BACKGROUND_TIME)
        val away = System.currentTimeMillis() - background
        if (background > 0 && isShowAd && !AdVIPUtil.isVIP()
            && away > prefs.getLong(ADConstants.AD_SPREAD_PERIOD)
            && activity !is SplashActivity && activity !is SplashADActivity
        ) {
            activity.startActivity(Intent(activity, SplashADActivity::class.java))
        }
        isShowAd = true
    }

    override fun onActivityStopped(activity: Activity) {
        started--
        if (started == 0) {
            SharedPreferencesUtil.getInstance().putLong(ADConstants.AD_APP_BACKGROUND_TIME, System.currentTimeMillis())
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
