/*
 * Robolectric tests of the ad code. They fetch the ad config from a local stub server, show the
 * list, exit and settings page ads on a simple activity, and check what is stored in preferences,
 * what is shown, and which timer threads are running. Later tests build on the config that
 * fetchAdConfig stores, and some change preferences directly to force one case.
 */
package com.elmemex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.elmemex.base.ads.ADConstants;
import com.elmemex.base.ads.AdController;
import com.elmemex.base.ads.AdManager;
import com.elmemex.base.ads.AdsManager;
import com.valrobex.lupingds.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import stubs.AdConfigServer;

/** The ad config from the server, the page ads, and the reward video. */
public class AdsTest extends TestSupport {
    private Activity activity;
    private FrameLayout banner;
    private FrameLayout nativeAd;

    /**
     * Builds a new activity whose content is a frame holding the banner container and the native
     * ad container.
     */
    private void page() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        banner = new FrameLayout(activity);
        nativeAd = new FrameLayout(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(banner);
        root.addView(nativeAd);
        activity.setContentView(root);
    }

    @Test
    public void configIsFetchedStoredPerPageAndKeptWhenTheServerFails() throws Exception {
        // The state request carries the app name and the channel; the server's record of it is
        // checked below.
        Map<String, String> state = new HashMap<>();
        state.put("name", "com.valrobex.lupingds");
        state.put("channel", "official");
        new AdsManager().getState(state);
        new AdsManager().getPhoneList(new HashMap<>());
        // Both requests are async, so the test waits until the phone list and the ad keys are
        // stored.
        waitFor(() -> prefs().getString(ADConstants.PHONE_LIST) != null && prefs().getString(ADConstants.AD_KEYS) != null);
        assertEquals("official", adServer.lastState.get("channel"));
        assertTrue(prefs().getString(ADConstants.DECIBEL_PAGE).contains("banner_screen"));
        assertTrue(prefs().getString(ADConstants.COMPASS_PAGE).contains("\"ad_origin\":\"gdt\""));
        assertTrue(prefs().getString(ADConstants.AD_KEYS).contains("tt-banner-8802"));
        assertTrue(prefs().getString(ADConstants.PHONE_LIST).contains("HUAWEI"));

        // A second stub server that answers the config request with ret 500.
        Path refused = Files.createTempFile("adconfig", ".json");
        Files.writeString(refused, "{\"adconfig\":{\"ret\":500,\"msg\":\"busy\"},\"phonelist\":{}}");
        AdConfigServer busy = new AdConfigServer(0, refused).start();
        // ad_host points the next request at the busy server.
        System.setProperty("ad_host", busy.url());
        new AdsManager().getState(state);
        waitFor(() -> busy.lastState != null);
        busy.stop();
        // Port 9 on the loopback address is expected to have nothing listening, so this request
        // fails to connect.
        System.setProperty("ad_host", "http://127.0.0.1:9/");
        new AdsManager().getState(state);
        Thread.sleep(300);
        // After the refused answer and the failed connection, the config stored by the first fetch
        // is still there.
        assertTrue(prefs().getString(ADConstants.DECIBEL_PAGE).contains("banner_screen"));
    }

    @Test
    public void listPageShowsBannerNativeAndInsertAndClosesTheBannerOnTime() {
        fetchAdConfig();
        page();
        new AdController.Builder(activity).setPage(ADConstants.LIST_PAGE)
                .setContainer(banner).setNativeAdLayout(nativeAd).create().show();
        waitFor(() -> showsAd(banner) && showsAd(nativeAd) && latestDialog() != null);
        assertTrue(showsAd(latestDialog().getWindow().getDecorView()));
        // After 120 seconds of advanced time the banner container is hidden.
        advance(120_000);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void exitPageShowsItsNativeAd() {
        fetchAdConfig();
        page();
        new AdController.Builder(activity).setPage(ADConstants.EXIT_PAGE).setNativeAdLayout(nativeAd).create().show();
        waitFor(() -> showsAd(nativeAd));
        // The exit page is given only a native container, so the banner container stays empty.
        assertFalse(showsAd(banner));
    }

    @Test
    public void bannerFailingOnBothSourcesIsAskedAgainTenSecondsLater() {
        fetchAdConfig();
        // The banner uses gdt at 100 percent with a change time of 30.
        prefs().putString(ADConstants.LIST_PAGE, "{\"banner_screen\":{\"status\":true,\"times\":0,"
                + "\"change_times\":30,\"ad_origin\":\"gdt\",\"ad_percent\":\"100\"}}");
        // Both banner keys are empty, so the banner fails on both sources.
        prefs().putString(ADConstants.AD_KEYS, "{\"kTouTiaoBannerKey\":\"\",\"kGDTMobSDKBannerKey\":\"\"}");
        page();
        new AdController.Builder(activity).setPage(ADConstants.LIST_PAGE).setContainer(banner).create().show();
        // The banner's last-change time is stamped once it has tried to load.
        waitFor(() -> prefs().getLong(ADConstants.LIST_PAGE + "AD_BANNER_LAST_CHANGE") > 0);
        advance(1000);
        assertFalse(showsAd(banner));
        // A toutiao key is given, so the retry 10 seconds later can load the banner.
        prefs().putString(ADConstants.AD_KEYS, "{\"kTouTiaoBannerKey\":\"tt-banner-8802\"}");
        advance(10_000);
        assertTrue(showsAd(banner));
    }

    /** Threads started since the given ones that wait for a banner timer's next tick. */
    private static long bannerTimers(Set<Thread> before) {
        // Counts threads started after the given set whose stack holds a DelayedWorkQueue frame,
        // that is, threads waiting on a scheduled task.
        return Thread.getAllStackTraces().entrySet().stream().filter(e -> !before.contains(e.getKey()))
                .filter(e -> Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().endsWith("DelayedWorkQueue")))
                .count();
    }

    @Test
    public void aShownAgainBannerKeepsOneTimerThatStopsForTheAdFreePeriod() throws Exception {
        fetchAdConfig();
        page();
        // Threads that already exist are left out of the timer count.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        AdManager manager = new AdManager(activity, ADConstants.LIST_PAGE, banner, null, null, false, "", nativeAd);
        manager.show();
        String lastChange = ADConstants.LIST_PAGE + ADConstants.AD_BANNER_LAST_CHANGE;
        waitFor(() -> prefs().getLong(lastChange) > 0);
        long first = prefs().getLong(lastChange);
        // The short sleep makes sure that a new change time is later than the first one.
        Thread.sleep(5);
        manager.show();
        waitFor(() -> prefs().getLong(lastChange) > first);
        // After the second show only one new timer thread remains.
        waitFor(() -> bannerTimers(before) == 1);

        // Gives one hour of ad-free time starting now; the next show then ends the banner timer.
        prefs().putLong(ADConstants.AD_VIDEO_SHOW_TIMES, 3_600_000);
        prefs().putLong(ADConstants.AD_VIDEO_LAST_SHOW, System.currentTimeMillis());
        manager.show();
        waitFor(() -> bannerTimers(before) == 0);

        // Clearing the free time and emptying the banner lets the next show fill it again.
        prefs().putLong(ADConstants.AD_VIDEO_SHOW_TIMES, 0);
        banner.removeAllViews();
        manager.show();
        waitFor(() -> showsAd(banner));
        manager.destroy();
    }

    @Test
    public void aBannerWithoutAChangeTimeLeavesThePageItsOtherAds() throws Exception {
        fetchAdConfig();
        // The banner has a change time of 0 beside an active native ad.
        prefs().putString(ADConstants.LIST_PAGE, "{\"banner_screen\":{\"status\":true,\"times\":0,\"change_times\":0,"
                + "\"ad_origin\":\"gdt\",\"ad_percent\":\"100\"},\"native_screen\":{\"status\":true,\"times\":0,"
                + "\"ad_origin\":\"gdt\",\"ad_percent\":\"100\"}}");
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Throwable[] died = new Throwable[1];
        // Catches exceptions from any thread, so a background thread dying during the ad work can
        // be seen.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> died[0] = e);
        try {
            page();
            new AdController.Builder(activity).setPage(ADConstants.LIST_PAGE)
                    .setContainer(banner).setNativeAdLayout(nativeAd).create().show();
            waitFor(() -> showsAd(nativeAd));
            Thread.sleep(200);
            // No thread died, the native ad still shows, and the banner stays empty.
            assertNull(died[0]);
            assertFalse(showsAd(banner));
        } finally {
            // The earlier handler is put back even when an assertion fails.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void rewardVideoGrantsAnHourFreeOfAdsEachTime() throws Exception {
        fetchAdConfig();
        page();
        // TAG_VIDEO on the settings page shows the reward video dialog.
        new AdManager(activity, ADConstants.SETTING_PAGE, banner, null, null, false, ADConstants.TAG_VIDEO, null).show();
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        advance(3000);
        assertEquals(1, prefs().getLong(ADConstants.AD_VIDEO_SHOW_COUNT));
        // One video grants 3,600,000 ms, which is one hour and reads as "01:00:00".
        assertEquals(3_600_000, prefs().getLong(ADConstants.AD_VIDEO_SHOW_TIMES));
        assertEquals("01:00:00", BaseApplication.leftVideoTimeStr);
        latestDialog().dismiss();

        new AdManager(activity, ADConstants.SETTING_PAGE, banner, null, null, false, ADConstants.TAG_VIDEO, null).show();
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        advance(3000);
        assertEquals(2, prefs().getLong(ADConstants.AD_VIDEO_SHOW_COUNT));
        // A second grant adds another hour: two hours is 7,200,000 ms, and the check leaves room
        // for the time already used up.
        assertTrue(prefs().getLong(ADConstants.AD_VIDEO_SHOW_TIMES) > 7_000_000);
        assertNotNull(BaseApplication.leftVideoTimeStr);
        latestDialog().dismiss();

        AdController list = new AdController.Builder(activity).setPage(ADConstants.LIST_PAGE)
                .setContainer(banner).setNativeAdLayout(nativeAd).create();
        list.show();
        // The insert ad's last-origin stamp shows that the list page's ad logic has run.
        waitFor(() -> prefs().getLong(ADConstants.LIST_PAGE + "ad_insert_last_origin") > 0);
        Thread.sleep(200);
        // Time is advanced in small steps so that any scheduled ad work gets its turn.
        for (int i = 0; i < 5; i++) advance(200);
        // During the ad-free time none of the list page's ads show: not the banner, not the native
        // ad and not the insert dialog.
        assertFalse(showsAd(banner));
        assertFalse(showsAd(nativeAd));
        assertFalse(latestDialog().isShowing());
    }
}
