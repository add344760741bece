package com.tamsiree.rxkit.view;

import android.content.Context;
import android.widget.Toast;

import com.tamsiree.rxkit.RxTool;

/**
 * Stand-in for RxTool's RxToast (not served): plain short toasts. The forms without a Context
 * show at once through RxTool's context; the forms with one return the toast to show.
 */
public class RxToast {

    public static Toast warning(Context context, String msg) {
        return Toast.makeText(context, msg, Toast.LENGTH_SHORT);
    }

    public static Toast success(Context context, String msg) {
        return Toast.makeText(context, msg, Toast.LENGTH_SHORT);
    }

    public static Toast error(Context context, String msg) {
        return Toast.makeText(context, msg, Toast.LENGTH_SHORT);
    }

    public static void warning(String msg) {
        warning(RxTool.getContext(), msg).show();
    }

    public static void success(String msg) {
        success(RxTool.getContext(), msg).show();
    }

    public static void error(String msg) {
        error(RxTool.getContext(), msg).show();
    }
}
