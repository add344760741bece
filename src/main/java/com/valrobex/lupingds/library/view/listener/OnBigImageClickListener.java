/*
 * Hears a confirmed single tap on a preview picture, with its page.
 */
package com.valrobex.lupingds.library.view.listener;

import android.app.Activity;
import android.view.View;

public interface OnBigImageClickListener {
    void onClick(Activity activity, View view, int position);
}
