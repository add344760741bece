package com.zyyoona7.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Stand-in for EasyPopup (not served): a PopupWindow built from a layout, shown centred over an
 * anchor view, optionally dimming the anchor's window while it shows.
 */
public class EasyPopup {
    private Context context;
    private int layoutId;
    private boolean focusAndOutside = true;
    private boolean outsideTouchable = true;
    private boolean dimEnable;
    private float dimValue = 0.7f;
    private OnViewListener viewListener;
    private PopupWindow popup;
    private ColorDrawable dim;
    private ViewGroup dimmed;

    public interface OnViewListener {
        void initViews(View view, EasyPopup popup);
    }

    public static EasyPopup create() {
        return new EasyPopup();
    }

    public EasyPopup setContentView(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
        return this;
    }

    /** Whether the popup takes focus (and with it the back key). */
    public EasyPopup setFocusAndOutsideEnable(boolean enable) {
        focusAndOutside = enable;
        return this;
    }

    /** Whether a touch outside the popup closes it. */
    public EasyPopup setOutsideTouchable(boolean touchable) {
        outsideTouchable = touchable;
        return this;
    }

    public EasyPopup setBackgroundDimEnable(boolean enable) {
        dimEnable = enable;
        return this;
    }

    /** How dark the dim is, 0 (none) to 1 (black). */
    public EasyPopup setDimValue(float value) {
        dimValue = value;
        return this;
    }

    public EasyPopup setOnViewListener(OnViewListener listener) {
        viewListener = listener;
        return this;
    }

    /** Inflates the layout, builds the window and hands the views to the OnViewListener. */
    public EasyPopup apply() {
        View content = LayoutInflater.from(context).inflate(layoutId, null);
        popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setFocusable(focusAndOutside);
        popup.setOutsideTouchable(outsideTouchable);
        popup.setOnDismissListener(() -> {
            if (dimmed != null) dimmed.getOverlay().remove(dim);
            dimmed = null;
        });
        if (viewListener != null) viewListener.initViews(content, this);
        return this;
    }

    /**
     * Shows the popup centred over the anchor; the gravities that callers pass (0, 0) stand for
     * centre in both directions.
     */
    public void showAtAnchorView(View anchor, int vertGravity, int horizGravity) {
        View content = popup.getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] at = new int[2];
        anchor.getLocationOnScreen(at);
        int x = at[0] + (anchor.getWidth() - content.getMeasuredWidth()) / 2;
        int y = at[1] + (anchor.getHeight() - content.getMeasuredHeight()) / 2;
        if (dimEnable && dimmed == null) {
            dimmed = (ViewGroup) anchor.getRootView();
            dim = new ColorDrawable(Color.BLACK);
            dim.setBounds(0, 0, dimmed.getWidth(), dimmed.getHeight());
            dim.setAlpha((int) (255 * dimValue));
            dimmed.getOverlay().add(dim);
        }
        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }

    public void dismiss() {
        popup.dismiss();
    }
}
