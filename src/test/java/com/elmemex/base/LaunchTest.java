/*
 * Tests the launcher, SplashActivity, from the first-run agreement dialog to the main screen.
 * launch() builds the activity and waits until AD_KEYS has been stored, so ad decisions have their
 * keys. Agreeing starts the init service and an ad in splash_container; the main screen opens only
 * after the ad time has passed. The later tests preset the agreed, VIP and network state, or the
 * ad config, and check that each of these cases goes straight to the main screen without an ad.
 */
package com.elmemex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.elmemex.base.ads.ADConstants;
import com.elmemex.base.util.SharedPreferencesUtil;
import com.valrobex.lupingds.TestSupport;
import com.valrobex.lupingds.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;

/** The launcher's agreement, SDK setup, start-page ad and the way to the main screen. */
public class LaunchTest extends TestSupport {

    private ActivityController<SplashActivity> launch() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        // AD_KEYS is null until the keys have been written, so this waits for that fetch before
        // any test reads the screen.
        waitFor(() -> SharedPreferencesUtil.getInstance().getString(ADConstants.AD_KEYS) != null);
        return controller;
    }

    private static Intent mainIntent(SplashActivity activity) {
        // Each call consumes the next started intent; a second call returns the one after it, or
        // null.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void agreeSetsUpAndShowsTheStartAdThenOpensMain() {
        SplashActivity activity = launch().get();
        Dialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(findText(dialog.getWindow().getDecorView(), "《隐私政策》"));

        dialog.findViewById(R.id.btn_agree).performClick();
        // Agreeing starts InitService with its init action; disagreeing, in the next test, starts
        // no service at all.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(InitService.APP_INIT_ACTION, service.getAction());
        FrameLayout container = activity.findViewById(R.id.splash_container);
        waitFor(() -> showsAd(container));
        // While the ad is showing, nothing has been started yet.
        assertNull(mainIntent(activity));

        // Advancing the clock 3000 ms ends the ad, and only then is the main intent started and
        // the launcher finished.
        advance(3000);
        Intent main = mainIntent(activity);
        assertEquals("com.valrobex.main", main.getAction());
        assertTrue(main.hasCategory(Intent.CATEGORY_DEFAULT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void disagreeLeavesWithoutSetup() {
        SplashActivity activity = launch().get();
        latestDialog().findViewById(R.id.tv_disagree).performClick();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Disagreeing leaves AGREED_KEY unset, so the dialog would appear again on the next
        // launch.
        assertFalse(SharedPreferencesUtil.getInstance().getBoolean(AgreementDialog.AGREED_KEY));
    }

    @Test
    public void laterLaunchSkipsTheDialogAndVipSkipsTheAd() {
        // A stored agreement skips the dialog, and the VIP flag then skips the ad as well.
        SharedPreferencesUtil.getInstance().putBoolean(AgreementDialog.AGREED_KEY, true);
        SharedPreferencesUtil.getInstance().putBoolean(ADConstants.AD_VIP, true);
        SplashActivity activity = launch().get();
        assertNull(latestDialog());
        assertFalse(showsAd(activity));
        assertEquals("com.valrobex.main", mainIntent(activity).getAction());
    }

    @Test
    public void offlineOrFailedStartAdGoesHome() {
        SharedPreferencesUtil.getInstance().putBoolean(AgreementDialog.AGREED_KEY, true);
        ShadowConnectivityManager connectivity = shadowOf(RuntimeEnvironment.getApplication()
                .getSystemService(android.net.ConnectivityManager.class));
        // A null active network makes the device offline. One second later there is still no ad,
        // and main has opened.
        connectivity.setActiveNetworkInfo(null);
        SplashActivity activity = launch().get();
        advance(1000);
        assertFalse(showsAd(activity));
        assertEquals("com.valrobex.main", mainIntent(activity).getAction());
    }

    @Test
    public void startAdFailingOnBothSourcesOrFromAnUnservedOriginGoesHome() {
        SharedPreferencesUtil.getInstance().putBoolean(AgreementDialog.AGREED_KEY, true);
        // Both ad-key entries are empty, so neither ad source has a usable key.
        SharedPreferencesUtil.getInstance().putString(ADConstants.AD_KEYS,
                "{\"kTouTiaoKaiPing\":\"\",\"kGDTMobSDKKaiPingKey\":\"\"}");
        // The start page is enabled with origin toutiao at a 100 percent share, so the ad is
        // attempted, yet it cannot be served.
        SharedPreferencesUtil.getInstance().putString(ADConstants.START_PAGE,
                "{\"spread_screen\":{\"status\":true,\"times\":30,\"ad_origin\":\"toutiao\",\"ad_percent\":\"100\"}}");
        // The ad host is read from this system property; here it points at port 9 on the loopback
        // address.
        System.setProperty("ad_host", "http://127.0.0.1:9/");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> mainIntent(activity) != null);
        // The container stays visible but holds no ad when main opens.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash_container).getVisibility());
        assertFalse(showsAd(activity));

        SharedPreferencesUtil.getInstance().putString(ADConstants.START_PAGE,
                "{\"spread_screen\":{\"status\":true,\"times\":30,\"ad_origin\":\"google\",\"ad_percent\":\"100\"}}");
        SplashActivity google = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // For the google origin the clock moves 1000 ms on each check until the main intent
        // appears.
        waitFor(() -> {
            advance(1000);
            return mainIntent(google) != null;
        });
        assertFalse(showsAd(google));
    }
}
