package com.elmemex.base.baseclass;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Template for screens: the layout, then the bar colour, views, data and events in that order;
 * release() when the screen is destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initImmersionBar(Color.WHITE);
        initView();
        initData();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        release();
        super.onDestroy();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void initEvent();

    protected abstract void initImmersionBar(int color);

    protected void initData() {
    }

    protected void release() {
    }
}
