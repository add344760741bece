package com.valrobex.lupingds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmemex.base.ads.LifecycleCallbacks;
import com.elmemex.base.util.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.AdConfigServer;
import stubs.UserServer;
import stubs.WeChatAuthServer;

/**
 * Base of the app's tests: the ad config, user server and WeChat sign-in stand-ins run and the app
 * is pointed at them; helpers wait for the app's worker threads and look into views.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    protected AdConfigServer adServer;
    protected UserServer userServer;
    protected WeChatAuthServer weChatServer;

    @Before
    public void startServers() throws Exception {
        adServer = new AdConfigServer(0, configFile()).start();
        System.setProperty("ad_host", adServer.url());
        userServer = new UserServer(0).start();
        System.setProperty("user_host", userServer.url());
        weChatServer = new WeChatAuthServer(0).start();
        System.setProperty("wx_host", weChatServer.url());
        Field started = LifecycleCallbacks.class.getDeclaredField("started");
        started.setAccessible(true);
        started.setInt(LifecycleCallbacks.Companion.getInstance(), 0);
        LifecycleCallbacks.Companion.setShowAd(true);
    }

    @After
    public void stopServers() {
        adServer.stop();
        userServer.stop();
        weChatServer.stop();
    }

    /** The config the ad stand-in answers with; tests may give their own. */
    protected Path configFile() {
        return AdConfigServer.DEFAULT_CONFIG;
    }

    protected static SharedPreferencesUtil prefs() {
        return SharedPreferencesUtil.getInstance();
    }

    /** Runs the main looper, and waits for worker threads, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in time");
    }

    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Fetches the ad config as the splash screen does and waits until it is stored. */
    protected void fetchAdConfig() {
        new com.elmemex.base.ads.AdsManager().getState(new java.util.HashMap<>());
        waitFor(() -> prefs().getString("ad_keys") != null);
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The first text view, under root, whose text contains the given text; null if none. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether the stand-in ad placeholder shows under root. */
    public static boolean showsAd(View root) {
        TextView ad = findText(root, "广告");
        return ad != null && ad.isShown();
    }

    public static boolean showsAd(Activity activity) {
        return showsAd(activity.getWindow().getDecorView());
    }
}
