/*
 * Shows the start-page ad on its own full-screen screen. onCreate builds an AdController for
 * START_PAGE with loading enabled and shows it in the splash container, and onDestroy releases it.
 * A touch that no child view consumes finishes the activity, and back-key presses are swallowed.
 */
package com.elmemex.base.ads;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.elmemex.base.R;
import com.elmemex.base.util.DateUtils;
import com.elmemex.base.util.MyStatusBarUtil;

public class SplashADActivity extends AppCompatActivity {
    private FrameLayout container;
    private AdController adController;


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Re-applied on each focus change, because regaining focus can bring the system bars back.
        MyStatusBarUtil.fullScreenWindow(hasFocus, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_ad);
        this.container = this.findViewById(R.id.splash_container);
        Log.e("广告步骤3", DateUtils.formatDateForName(System.currentTimeMillis()));
        adController = new AdController.Builder(this).setContainer(container)
                .setPage(ADConstants.START_PAGE).setLoading(true).create();
        adController.show();
    }

    protected void onResume() {
        super.onResume();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN finishes, so a single tap ends the screen once; the event still goes on
        // to the superclass.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            LogUtils.showLog("SplashADActivity:onTouchEvent");
            finish();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Same navigation as SplashActivity.goHome but without the main-thread check, so it must be
     * called on the UI thread.
     */
    public void goHome() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        Intent intent = new Intent();
        intent.setAction("com.valrobex.main");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the key as handled, so the back key never reaches the default
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adController != null) adController.destroy();
    }
}
