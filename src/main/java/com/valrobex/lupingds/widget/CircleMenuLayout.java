/*
 * Builds one child view for each adapter item, sizes itself to three times its largest child, and
 * places the visible children at equal angles on a circle around its center. The click listener is
 * read when a tap happens, so it may be set before or after the adapter.
 */
package com.valrobex.lupingds.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * Lays its adapter's items out evenly on a circle, the first at the top; hidden items leave no gap.
 */
public class CircleMenuLayout extends ViewGroup {

    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }

    private OnItemClickListener mListener;

    public CircleMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        // Each call replaces every child, so setting an adapter again rebuilds the whole menu from
        // scratch.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // No view is recycled: each item is asked for a new view with a null convertView.
            View item = adapter.getView(i, null, this);
            // The position is captured per item, so a tap reports the adapter index even when some
            // items are hidden.
            item.setOnClickListener(view -> {
                if (mListener != null) mListener.onItemClickListener(view, position);
            });
            addView(item);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    /** Lays the items out again after one was shown or hidden. */
    public void refresh() {
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured with no limit, so each takes its own wanted size.
        measureChildren(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int item = 0;
        for (int i = 0; i < getChildCount(); i++) {
            item = Math.max(item, Math.max(getChildAt(i).getMeasuredWidth(), getChildAt(i).getMeasuredHeight()));
        }
        // Room for three of the largest items across: with items of 60px and no padding, the
        // wanted size is 180px on each side.
        int size = item * 3 + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only visible children share the circle, so hiding one spreads the rest evenly with no
        // gap.
        int shown = 0;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() != GONE) shown++;
        }
        int centerX = (r - l) / 2;
        int centerY = (b - t) / 2;
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            // The radius keeps the whole item inside the box: a 300px box gives a center at 150,
            // and a 60px item gives a radius of 150 - 30 = 120.
            int radius = Math.min(centerX, centerY) - Math.max(child.getMeasuredWidth(), child.getMeasuredHeight()) / 2;
            // Angles start at -90 degrees, the top, and go clockwise: with 4 shown, the items sit
            // at -90, 0, 90 and 180, that is top, right, bottom and left.
            double angle = Math.toRadians(-90 + 360.0 * index++ / shown);
            int x = centerX + (int) (radius * Math.cos(angle)) - child.getMeasuredWidth() / 2;
            int y = centerY + (int) (radius * Math.sin(angle)) - child.getMeasuredHeight() / 2;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        }
    }
}
