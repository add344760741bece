/*
 * Walks the app from the splash activity to the main screen and its settings page in a single
 * Robolectric run, and saves a PNG of each screen instead of asserting anything. run waits for the
 * ad config to be stored, agrees in the agreement dialog and waits for the ad to show. It then
 * moves the clock on until the splash screen starts its next activity, and resolves that intent to
 * a class it builds itself. png draws the window, plus any dialog showing over it, into one
 * bitmap.
 */
package com.valrobex.lupingds;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elmemex.base.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Not a test: starts the app in Robolectric from the launcher activity, with the stand-in servers
 * running, agrees to the agreement as a user would, follows the screens it opens, visits the main
 * screen's four tabs and the settings page, and writes a PNG of each to target/screens. Run with: mvn -q test -Dtest=RunApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp extends TestSupport {

    @Test
    public void run() throws Exception {
        // The path is relative to the working directory, and mkdirs leaves an existing folder as
        // it is.
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The agreement dialog is captured only after the ad config has been stored under ad_keys.
        waitFor(() -> prefs().getString("ad_keys") != null);
        png(activity, new File(dir, "1-agreement.png"));
        latestDialog().findViewById(R.id.btn_agree).performClick();
        waitFor(() -> showsAd(activity));
        png(activity, new File(dir, "2-start-ad.png"));
        // Three seconds of looper time let the splash screen move on and start its next activity.
        advance(3000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The started intent is resolved through the package manager. If the splash screen started
        // nothing, or no activity matches the intent, the run prints the intent and returns
        // without failing.
        ResolveInfo target = next == null ? null
                : RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
        if (target == null) {
            System.out.println("The splash screen sent " + next + "; no activity takes it yet.");
            return;
        }
        Class<? extends Activity> main = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(main, next).setup().get();
        advance(1000);
        // A dialog still up after one second is dismissed so it does not cover the tab captures,
        // which are named 3-main-tab1 to 3-main-tab4.
        if (latestDialog() != null) latestDialog().dismiss();
        int[] tabs = {R.id.tab_record, R.id.tab_video, R.id.tab_picture, R.id.tab_tools};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            advance(1000);
            png(home, new File(dir, "3-main-tab" + (i + 1) + ".png"));
        }
        // Back on the first tab, the settings icon starts an activity whose class is read from the
        // intent's component, and the activity is built with that same intent.
        home.findViewById(tabs[0]).performClick();
        home.findViewById(R.id.iv_setting).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        png(Robolectric.buildActivity(Class.forName(settings.getComponent().getClassName())
                .asSubclass(Activity.class), settings).setup().get(), new File(dir, "4-settings.png"));
    }

    /** Draws the activity, and a dialog showing over it, into a PNG file. */
    static void png(Activity activity, File file) throws Exception {
        // The bitmap takes the decor view's laid-out size. A showing dialog is drawn over a black
        // layer at alpha 120 of 255 and centred by shifting the canvas half the size difference: a
        // 1080-wide window and an 800-wide dialog shift by 140.
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = latestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            canvas.drawARGB(120, 0, 0, 0);
            canvas.translate((decor.getWidth() - top.getWidth()) / 2f, (decor.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        // PNG is lossless, so the quality value 100 does not change the output.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}
