/*
 * Movable floating icon inflated from layout_smarticon. Its ic_show view is passed to the base
 * class's setRotateView together with the icon_float image when initFloatView runs. Touches are
 * forwarded to the base float handling only when they fall inside the rectangle from
 * calcViewScreenLocationLandscape. Every touch returns true, so the icon consumes events even
 * outside that rectangle.
 */
package com.valrobex.lupingds.xfloatview.smart;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.valrobex.lupingds.R;
import com.valrobex.lupingds.xfloatview.XFloatView;

public class SmartIcon extends XFloatView {

    public SmartIcon(Context context, int floatType) {
        super(context, floatType);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_smarticon;
    }

    @Override
    public void initFloatView() {
        this.setRotateView(findViewById(R.id.ic_show),R.mipmap.icon_float) ;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected boolean canMoveOrTouch() {
        return true;
    }

    @Override
    protected boolean isAdsorbView() {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (calcViewScreenLocationLandscape(v).contains(event.getRawX(), event.getRawY()))
            super.onTouch(v, event);
        return true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
