/*
 * A LinearLayoutManager for the app's lists, built from a context with the default vertical,
 * non-reversed orientation.
 */
package com.valrobex.lupingds.adapter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class MyLayoutManager extends LinearLayoutManager {
    public MyLayoutManager(Context context) {
        super(context);
    }
}
