/*
 * Tests the start-page ad that can appear when the app returns from the background. Each test
 * opens AgreementContentActivity as the app's only screen. comeBack then stops it, back-dates the
 * stored background time and starts it again. The spread period and VIP values written to prefs()
 * before each return decide whether SplashADActivity is started.
 */
package com.elmemex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elmemex.base.ads.ADConstants;
import com.elmemex.base.ads.LifecycleCallbacks;
import com.elmemex.base.ads.SplashADActivity;
import com.valrobex.lupingds.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start-page ad again when the app comes back from the background. */
public class BackgroundSplashTest extends TestSupport {

    /** Sends the app's one screen to the background, as if it left minutes ago, and brings it back. */
    private Intent comeBack(ActivityController<AgreementContentActivity> screen) {
        screen.pause().stop();
        // Back-dating by 60 000 ms puts one minute of background time against AD_SPREAD_PERIOD. A
        // period of 30 000 is shorter and the ad starts; a period of 120 000 is longer and it does
        // not.
        prefs().putLong(ADConstants.AD_APP_BACKGROUND_TIME, System.currentTimeMillis() - 60_000);
        screen.start();
        // getNextStartedActivity removes the intent it returns, so each call sees only what this
        // return started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void comingBackAfterTheSplashPeriodShowsTheStartAdOverTheApp() {
        prefs().putLong(ADConstants.AD_SPREAD_PERIOD, 30_000);
        ActivityController<AgreementContentActivity> screen =
                Robolectric.buildActivity(AgreementContentActivity.class).setup();
        Intent ad = comeBack(screen);
        assertEquals(SplashADActivity.class.getName(), ad.getComponent().getClassName());

        fetchAdConfig();
        // The ad screen is built from the intent the app itself started, after the ad
        // configuration has been fetched.
        Activity splash = Robolectric.buildActivity(SplashADActivity.class, ad).setup().get();
        waitFor(() -> showsAd(splash));
        advance(3000);
        assertTrue(splash.isFinishing());
        // After its 3 s the ad screen only finishes and starts nothing, which leaves the screen
        // below it in front.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void noAdWhenAskedNotToOrForVipOrWithinThePeriod() {
        prefs().putLong(ADConstants.AD_SPREAD_PERIOD, 30_000);
        ActivityController<AgreementContentActivity> screen =
                Robolectric.buildActivity(AgreementContentActivity.class).setup();
        LifecycleCallbacks.Companion.setShowAd(false);
        assertNull(comeBack(screen));
        // The suppression covers one return only: the flag reads true again afterwards.
        assertTrue(LifecycleCallbacks.Companion.isShowAd());

        prefs().putBoolean(ADConstants.AD_VIP, true);
        assertNull(comeBack(screen));

        prefs().putBoolean(ADConstants.AD_VIP, false);
        prefs().putLong(ADConstants.AD_SPREAD_PERIOD, 120_000);
        assertNull(comeBack(screen));
        // None of the three suppressed returns finished the app's screen.
        assertFalse(screen.get().isFinishing());
    }
}
