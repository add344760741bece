/*
 * Hears a long press on a preview picture; the activity ignores its result.
 */
package com.valrobex.lupingds.library.view.listener;

import android.app.Activity;
import android.view.View;

public interface OnBigImageLongClickListener {
    boolean onLongClick(Activity activity, View view, int position);
}
