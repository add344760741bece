/*
 * Hosts four tab fragments in a ViewPager that keeps all of them alive, and keeps the tab bar and
 * the pager in step in both directions. It stores the current orientation in
 * BaseApplication.orientation at start and on every configuration change. Activity results for
 * screen-capture consent and the overlay permission are routed to fragment1 or, on refusal of
 * capture, to MediaProjectionHelper.
 */
package com.valrobex.lupingds;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elmemex.base.BaseApplication;
import com.valrobex.lupingds.fragment.Fragment1;
import com.valrobex.lupingds.fragment.Fragment2;
import com.valrobex.lupingds.fragment.Fragment3;
import com.valrobex.lupingds.fragment.Fragment4;
import com.valrobex.lupingds.utils.MediaProjectionHelper;
import com.valrobex.lupingds.widget.ExitDialog;
import com.valrobex.lupingds.xfloatview.permission.FloatWindowPermission;

/**
 * The main screen: the record, video, picture and tools tabs in a pager with a tab bar. It hands
 * the screen-capture consent and the overlay permission results to the record tab.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * fragment1 is also fragments[0], the first tab, and is the instance that receives the
     * activity results below.
     */
    private final Fragment1 fragment1 = new Fragment1();
    private final Fragment[] fragments = {fragment1, new Fragment2(), new Fragment3(), new Fragment4()};
    /**
     * Tab view ids in the same order as fragments, so index i of one matches index i of the other.
     */
    private final int[] tabs = {R.id.tab_record, R.id.tab_video, R.id.tab_picture, R.id.tab_tools};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BaseApplication.orientation = getResources().getConfiguration().orientation;
        ViewPager pager = findViewById(R.id.view_pager);
        // A limit of length - 1 keeps all four pages within range of any selected page, so none is
        // torn down while swiping.
        pager.setOffscreenPageLimit(fragments.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Returns the pre-built instances, so the adapter never creates fragments of its
                // own.
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Both swipes and setCurrentItem from a tab click land here.
                selectTab(position);
            }
        });
        for (int i = 0; i < tabs.length; i++) {
            // Copied into an effectively final local so the lambda can capture it.
            final int position = i;
            findViewById(tabs[i]).setOnClickListener(view -> pager.setCurrentItem(position));
        }
        // No page-change event fires for the initial page, so the first tab is marked here
        // directly.
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = findViewById(tabs[i]);
            // Only the tab at position is selected, and every other tab is cleared.
            tab.setSelected(i == position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MediaProjectionHelper.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // On consent, the request code, result code and consent intent are passed on
                // unchanged; any other result stops the helper's service.
                fragment1.confirmStartService(requestCode, resultCode, data);
            } else {
                MediaProjectionHelper.getInstance().stopService(this);
            }
        } else if (requestCode == FloatWindowPermission.REQUEST_CODE) {
            // Before Android 6.0, overlays need no runtime grant. From 6.0 on, canDrawOverlays is
            // asked directly, because the settings screen does not report the user's choice in
            // resultCode.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(this)) {
                fragment1.confirmStartSmartService();
            } else {
                fragment1.cancelFloat();
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the shared orientation current when the configuration changes without the activity
        // being recreated.
        BaseApplication.orientation = newConfig.orientation;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never finishes the activity directly.
        new ExitDialog(this).show();
    }
}
