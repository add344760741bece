/*
 * Builds a padded row of a spinner beside a text view, 20 dp converted by density; setLoadingText
 * only changes that text.
 */
package com.tamsiree.rxui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stand-in for RxTool's RxDialogShapeLoading (not served): a spinner with a line of text.
 */
public class RxDialogShapeLoading extends Dialog {
    private final TextView text;

    public RxDialogShapeLoading(Context context) {
        super(context);
        int pad = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.addView(new ProgressBar(context));
        text = new TextView(context);
        text.setPadding(pad, 0, 0, 0);
        root.addView(text);
        setContentView(root);
    }

    public void setLoadingText(String loadingText) {
        text.setText(loadingText);
    }
}
