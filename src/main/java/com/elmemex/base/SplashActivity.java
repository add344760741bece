/*
 * Drives the first screen. onCreate reports the package, channel and version to AdsManager,
 * requests the phone list and then shows the agreement dialog. The dialog's callback starts
 * InitService, initializes both ad SDKs and calls showStartAd. showStartAd either shows the
 * start-page ad in the container or calls goHome, which opens the main screen and finishes this
 * activity. The resume, pause and destroy hooks report to Umeng analytics and release the ad
 * controller.
 */
package com.elmemex.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.elmemex.base.ads.ADConstants;
import com.elmemex.base.ads.AdController;
import com.elmemex.base.ads.AdsManager;
import com.elmemex.base.ads.GDT_AD;
import com.elmemex.base.ads.TT_AD;
import com.elmemex.base.util.AdVIPUtil;
import com.elmemex.base.util.DateUtils;
import com.elmemex.base.util.PackageUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class SplashActivity extends AppCompatActivity {
    FrameLayout container;
    private AdController adController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        container = findViewById(R.id.splash_container);

        // The channel is read from the manifest's UMENG_CHANNEL meta-data entry.
        String currentChannel = PackageUtils.getAppMetaData(this, "UMENG_CHANNEL");
        String currentVersionName = PackageUtils.getVersionName(this);
        Map<String, String> params = new HashMap<>();
        params.put("name", this.getPackageName());
        params.put("channel", currentChannel);
        params.put("version", currentVersionName);
        // The two error-level timestamp logs bracket the AdsManager calls, so the log shows when
        // those calls start and return.
        Log.e("时间节点3", DateUtils.formatDateForName(System.currentTimeMillis()));
        AdsManager adsManager = new AdsManager();
        adsManager.getState(params);
        // getPhoneList is sent an empty parameter map, unlike getState.
        adsManager.getPhoneList(new HashMap<>());
        Log.e("时间节点4", DateUtils.formatDateForName(System.currentTimeMillis()));
        // SDK setup and the start ad are deferred into this callback, so none of them run unless
        // the dialog invokes it.
        AgreementDialog.Companion.showDialog(this, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                InitService.start(getApplication());
                TT_AD.Companion.init(getApplication());
                GDT_AD.Companion.initGDT(getApplication());
                showStartAd();
                return null;
            }
        });
    }

    public void showStartAd() {
        // The builder ties the controller to START_PAGE and the splash container; setLoading is
        // not called here, unlike in SplashADActivity.
        adController = new AdController.Builder(this)
                .setPage(ADConstants.START_PAGE)
                .setContainer(container).create();
        // Users for whom isVIP returns true skip the ad, but adController is still created so
        // onDestroy can release it.
        if (!AdVIPUtil.isVIP()) {
            adController.show();
        } else {
            goHome();
        }
    }

    public void goHome() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Forces the window out of full-screen mode before the main screen starts.
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                Intent intent = new Intent();
                // The main screen is reached by the implicit action "com.valrobex.main" with the
                // default category, so the target activity must declare a matching intent filter.
                intent.setAction("com.valrobex.main");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                startActivity(intent);
                finish();
            }
        };
        // Runs inline when already on the main thread and otherwise posts through runOnUiThread,
        // because window flags and activity starts belong on the UI thread; this lets callers on
        // any thread use goHome.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            runOnUiThread(runnable);
        }

    }

    protected void onResume() {
        super.onResume();
        // The onResume and onPause calls are paired so Umeng can time each visit to this screen.
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        // adController stays null if the dialog callback never ran.
        if (adController != null) adController.destroy();
    }


}
