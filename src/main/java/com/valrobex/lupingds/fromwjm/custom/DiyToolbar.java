/*
 * A toolbar whose navigation click either finishes its host activity or hands back handling to a
 * listener. After finishActivity(false), it picks the fragment callback when the host has back
 * stack entries and the activity callback otherwise.
 */
package com.valrobex.lupingds.fromwjm.custom;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

/**
 * The pages' toolbar. Its back arrow finishes the page, or, after finishActivity(false), goes to
 * the OnBackClickListener: onFragmentBackClick while the page has fragments on its back stack,
 * else onActivityBackClick.
 */
public class DiyToolbar extends Toolbar {
    private boolean finishActivity = true;
    private OnBackClickListener listener;

    public interface OnBackClickListener {
        void onActivityBackClick();

        void onFragmentBackClick();
    }

    public DiyToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNavigationOnClickListener(v -> back());
    }

    public void finishActivity(boolean finish) {
        finishActivity = finish;
    }

    public void setOnBackClickListener(OnBackClickListener listener) {
        this.listener = listener;
    }

    private void back() {
        // The loop unwraps base contexts until it reaches an Activity, because the view's context
        // may be a wrapper such as a themed one. A chain with no Activity ends in a failed cast.
        Context context = getContext();
        while (!(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        // With finishActivity false and no listener set, a back click does nothing.
        if (finishActivity) {
            ((Activity) context).finish();
        } else if (listener != null) {
            if (context instanceof FragmentActivity
                    && ((FragmentActivity) context).getSupportFragmentManager().getBackStackEntryCount() > 0) {
                listener.onFragmentBackClick();
            } else {
                listener.onActivityBackClick();
            }
        }
    }
}
