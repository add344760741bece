/*
 * Draws its whole state from mChecked in onDraw and toggles it on each click through setChecked,
 * which redraws and tells the listener. Sizes come from the smaller side of the view, so the
 * circle and tick scale together.
 */
package com.valrobex.lupingds.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.valrobex.lupingds.R;

/**
 * A round check box: a ring when unchecked, a filled circle with a tick when checked; a tap
 * toggles it.
 */
public class SmoothCheckBox extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mTick = new Path();
    private boolean mChecked;
    private OnCheckedChangeListener mListener;

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A tap flips the state through setChecked, so taps and code calls take the same path to
        // the listener.
        setOnClickListener(view -> setChecked(!mChecked));
    }

    public boolean isChecked() {
        return mChecked;
    }

    /** Tells the listener only of a change. */
    public void setChecked(boolean checked) {
        // Setting the same value again does nothing: there is no redraw and the listener is not
        // called.
        if (mChecked == checked) return;
        mChecked = checked;
        invalidate();
        if (mListener != null) mListener.onCheckedChanged(this, checked);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The drawing is anchored at the top-left corner, so on a view that is not square it fills
        // the top-left square.
        float size = Math.min(getWidth(), getHeight());
        // The stroke is one tenth of the side; the tick reuses this width when it is drawn below.
        float stroke = size / 10;
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(getResources().getColor(mChecked ? R.color.color_theme : R.color.text_gray));
        mPaint.setStyle(mChecked ? Paint.Style.FILL : Paint.Style.STROKE);
        // The radius is reduced by a full stroke: for size 50 and stroke 5, the radius is 20, so
        // the ring reaches 22.5 from the center and stays inside the 25 half-side.
        canvas.drawCircle(size / 2, size / 2, size / 2 - stroke, mPaint);
        if (mChecked) {
            mTick.reset();
            // The tick's points are fractions of the side; for size 50 they are (14,26), (22,34)
            // and (37,18).
            mTick.moveTo(size * 0.28f, size * 0.52f);
            mTick.lineTo(size * 0.44f, size * 0.68f);
            mTick.lineTo(size * 0.74f, size * 0.36f);
            // The same paint is switched to a white stroke for the tick, and it is set again at
            // the start of each draw.
            mPaint.setColor(getResources().getColor(R.color.white));
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(mTick, mPaint);
        }
    }
}
