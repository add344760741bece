/*
 * Gives the tabs a fixed setup order. onCreateView inflates the layout id a subclass supplies, and
 * onViewCreated then calls initView followed by initEvent, so both can find their views under
 * mRootView. The host activity is kept from onAttach. That lets showLoading build a non-cancelable
 * spinner dialog once and reuse it until dismissLoading hides it.
 */
package com.valrobex.lupingds.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

/**
 * Base of the main screen's tabs: inflates getLayoutId(), then runs initView and initEvent once the
 * view exists.
 */
public abstract class BaseFragment extends Fragment {
    protected View mRootView;
    protected Activity mActivity;
    private Dialog mLoading;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means the fragment must be attached to an Activity; any other context throws
        // ClassCastException.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView runs before initEvent, so listeners set in initEvent can rely on views that
        // initView prepared.
        initView();
        initEvent();
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected void initEvent() {
    }

    /**
     * A spinner over the page until dismissLoading; ignored once the page has left its activity.
     */
    public void showLoading() {
        if (mActivity == null || mActivity.isFinishing()) return;
        if (mLoading == null) {
            mLoading = new Dialog(mActivity);
            mLoading.setContentView(new ProgressBar(mActivity));
            mLoading.setCancelable(false);
            if (mLoading.getWindow() != null) {
                mLoading.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        mLoading.show();
    }

    public void dismissLoading() {
        if (mLoading != null && mLoading.isShowing()) mLoading.dismiss();
    }

    protected void gone(View... views) {
        for (View view : views) {
            if (view != null) view.setVisibility(View.GONE);
        }
    }
}
