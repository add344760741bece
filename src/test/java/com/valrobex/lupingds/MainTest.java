/*
 * Checks the path from SplashActivity to MainActivity, the exit dialog shown on back, and
 * PermissionUtil's requests, all through Robolectric activities. Steps that depend on the fetched
 * ad config are awaited with waitFor, and timed steps are moved on with advance.
 */
package com.valrobex.lupingds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elmemex.base.SplashActivity;
import com.elmemex.base.ads.ADConstants;
import com.valrobex.lupingds.activity.SettingsActivity;
import com.valrobex.lupingds.fragment.Fragment1;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Launch to the main screen, the exit dialog, and the permission helpers. */
public class MainTest extends RecordTestSupport {

    @Test
    public void launchAgreesShowsTheStartAdAndOpensTheFourTabs() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Once AD_KEYS is stored, the agree button of the latest dialog is clicked. The start ad
        // then shows, and three seconds later the splash starts its next screen.
        waitFor(() -> prefs().getString(ADConstants.AD_KEYS) != null);
        latestDialog().findViewById(R.id.btn_agree).performClick();
        waitFor(() -> showsAd(splash));
        advance(3000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // The intent is resolved through the package manager rather than read as a component, so
        // however it names its target, it must land on MainActivity.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0);
        assertEquals(MainActivity.class.getName(), target.activityInfo.name);

        // Started with the splash's own intent, the main screen has four pages and opens on the
        // record tab. Clicking the tools tab selects page 3.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(main.findViewById(R.id.tab_record).isSelected());
        main.findViewById(R.id.tab_tools).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.tab_tools).isSelected());
        assertFalse(main.findViewById(R.id.tab_record).isSelected());
        main.findViewById(R.id.iv_setting).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeLeavingWithTheExitAdUnlessVip() {
        // The ad config is fetched first so the exit dialog has a native ad to show.
        fetchAdConfig();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        Dialog exit = latestDialog();
        assertEquals("退出后录制任务会终止,是否退出屏幕录制?", ((TextView) exit.findViewById(R.id.tv_title_tip)).getText().toString());
        waitFor(() -> showsAd(exit.findViewById(R.id.ll_native_ad)));
        exit.findViewById(R.id.exit_cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());

        // With AD_VIP set, a second back press shows the dialog with no ad even after a second.
        // Confirming finishes the activity.
        prefs().putBoolean(ADConstants.AD_VIP, true);
        main.onBackPressed();
        Dialog vip = latestDialog();
        advance(1000);
        assertFalse(showsAd(vip.findViewById(R.id.ll_native_ad)));
        vip.findViewById(R.id.exit_confirm).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void permissionHelpersAskOnlyForWhatIsMissing() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment1 tab = RecordTestSupport.recordTab(main);
        String[] camera = {Manifest.permission.CAMERA};
        // Without CAMERA granted, both helpers return false and request it, one through the
        // fragment and one through the activity with request code 8.
        assertFalse(PermissionUtil.INSTANCE.requestPermission(tab, camera, 7));
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(PermissionUtil.INSTANCE.requestPermission2(main, camera, 8));
        assertEquals(8, shadowOf(main).getLastRequestedPermission().requestCode);

        // Once the permission is granted, both return true, and an empty list also returns true.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(PermissionUtil.INSTANCE.requestPermission(tab, camera, 7));
        assertTrue(PermissionUtil.INSTANCE.requestPermission2(main, new String[0], 9));
    }
}
