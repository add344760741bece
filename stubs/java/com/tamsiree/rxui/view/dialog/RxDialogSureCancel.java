/*
 * Lays out a centred message above a row of two equal-width buttons, cancel left of sure; each
 * setter only sets the message text or one button's click listener.
 */
package com.tamsiree.rxui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Stand-in for RxTool's RxDialogSureCancel (not served): a message with 取消 and 确定 buttons.
 * The buttons do only what their listeners do; neither closes the dialog by itself.
 */
public class RxDialogSureCancel extends Dialog {
    private final TextView content;
    private final Button sure;
    private final Button cancel;

    public RxDialogSureCancel(Context context) {
        super(context);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        content = new TextView(context);
        content.setGravity(Gravity.CENTER);
        content.setPadding(pad, pad, pad, pad);
        cancel = new Button(context);
        cancel.setText("取消");
        sure = new Button(context);
        sure.setText("确定");
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, -2, 1));
        buttons.addView(sure, new LinearLayout.LayoutParams(0, -2, 1));
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(content);
        root.addView(buttons);
        setContentView(root);
    }

    public void setContent(String text) {
        content.setText(text);
    }

    public void setSureListener(View.OnClickListener listener) {
        sure.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancel.setOnClickListener(listener);
    }
}
