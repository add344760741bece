package com.valrobex.lupingds.fromwjm.utils;

import android.app.Activity;

import com.valrobex.lupingds.R;
import com.valrobex.lupingds.fromwjm.custom.DiyToolbar;

public class BarUtil {

    /** Sets the page's toolbar title, with a back arrow when showBack. */
    public static void setToolBar(Activity activity, DiyToolbar toolbar, String title, boolean showBack) {
        toolbar.setTitle(title);
        if (showBack) toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material);
    }
}
