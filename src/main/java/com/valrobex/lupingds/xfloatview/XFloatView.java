/*
 * Inflates a root view, wraps it in non-focusable overlay window params anchored at the top-left,
 * and listens to every touch on that root. A touch is a tap unless it passes the touch slop; after
 * that it drags the window by changing params x and y. Whether the window is on screen is tracked
 * by mShowing, so show and dismiss add or remove it only once, and position changes made while it
 * is hidden wait for the next show.
 */
package com.valrobex.lupingds.xfloatview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * A view in its own overlay window over every app: built from getLayoutId(), then initFloatView()
 * and initListener(). It follows a drag when canMoveOrTouch(), snaps to the nearer side edge after
 * a drag when isAdsorbView(), and reports a tap to the click listener.
 */
public abstract class XFloatView implements View.OnTouchListener {
    /** floatType of a window that is also told of touches outside it. */
    public static final int TYPE_WATCH_OUTSIDE = 2;

    protected Context mContext;
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mParams;
    private final View mRootView;
    /**
     * A finger must move more than this many pixels from the down point before the touch counts as
     * a drag.
     */
    private final int mTouchSlop;
    private View.OnClickListener mClickListener;
    private boolean mShowing;
    /**
     * The down point in screen coordinates and the window's position at that moment; each move
     * places the window relative to these values.
     */
    private float mDownX;
    private float mDownY;
    private int mStartX;
    private int mStartY;
    private boolean mMoved;

    public XFloatView(Context context, int floatType) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Inflated with no parent, so the root's own layout params are not applied; the window's
        // params set its size.
        mRootView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        // The root is measured once here so that it has a measured size before it is added to a
        // window.
        mRootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // A non-focusable window leaves key input and focus with the app underneath it.
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        if (floatType == TYPE_WATCH_OUTSIDE) flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                flags, PixelFormat.TRANSLUCENT);
        // Top-start gravity makes params x and y offsets from the top-left corner of the screen.
        mParams.gravity = Gravity.TOP | Gravity.START;
        mRootView.setOnTouchListener(this);
        // These hooks run inside this constructor, before a subclass's own field initializers and
        // constructor body, so they may use only what this class has already set up.
        initFloatView();
        initListener();
    }

    protected abstract int getLayoutId();

    protected abstract void initFloatView();

    protected abstract void initListener();

    protected abstract boolean canMoveOrTouch();

    protected abstract boolean isAdsorbView();

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) mRootView.findViewById(id);
    }

    public View getFloatRootView() {
        return mRootView;
    }

    public XFloatView setOnFloatViewClickListener(View.OnClickListener listener) {
        mClickListener = listener;
        return this;
    }

    public void show() {
        if (mShowing) return;
        // mShowing stops a second addView of the same root; dismiss resets it so the window can be
        // shown again.
        mWindowManager.addView(mRootView, mParams);
        mShowing = true;
    }

    public void dismiss() {
        if (!mShowing) return;
        // The removal happens right away instead of waiting for the next frame.
        mWindowManager.removeViewImmediate(mRootView);
        mShowing = false;
    }

    /** Removes the window and drops the click listener. */
    public void clear() {
        dismiss();
        mClickListener = null;
    }

    protected void initFloatViewPosition(int x, int y) {
        mParams.x = x;
        mParams.y = y;
        // While hidden, only the params change, and the window opens at this position on the next
        // show.
        if (mShowing) mWindowManager.updateViewLayout(mRootView, mParams);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are relative to the screen, so they do not shift as the window
                // moves under the finger.
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mStartX = mParams.x;
                mStartY = mParams.y;
                mMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownX;
                float dy = event.getRawY() - mDownY;
                // Once the slop is passed, mMoved stays true until the next down, so the touch can
                // no longer become a tap.
                if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) mMoved = true;
                // The new position is the start plus the finger's offset, so the window follows
                // the finger with no jump.
                if (mMoved && canMoveOrTouch()) initFloatViewPosition(mStartX + (int) dx, mStartY + (int) dy);
                break;
            case MotionEvent.ACTION_UP:
                // A touch that never passed the slop counts as a tap and goes to the click
                // listener.
                if (!mMoved) {
                    if (mClickListener != null) mClickListener.onClick(v);
                } else if (isAdsorbView()) {
                    int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
                    int center = mParams.x + mRootView.getWidth() / 2;
                    // The window snaps to the side nearer its center: with a screen 1080 wide, a
                    // window 100 wide at x 600 has its center at 650, which is past 540, so it
                    // goes to x 980.
                    initFloatViewPosition(center < screenWidth / 2 ? 0 : screenWidth - mRootView.getWidth(), mParams.y);
                }
                break;
            default:
                break;
        }
        // Returning true consumes every event, so the move and up events keep coming to this
        // listener after the down.
        return true;
    }

    /** The view's rectangle on the screen, from where it is drawn. */
    protected RectF calcViewScreenLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // getLocationOnScreen fills the array with the view's left and top on screen; the size
        // comes from the view's laid-out width and height.
        return new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /** The view's rectangle on the screen, from the window's position, which holds in either orientation. */
    protected RectF calcViewScreenLocationLandscape(View view) {
        // Based on the window's params rather than on where the view is drawn; the x and y are
        // offsets from the top-left corner.
        return new RectF(mParams.x, mParams.y, mParams.x + view.getWidth(), mParams.y + view.getHeight());
    }

    protected int getStatusBarHeight() {
        // Looks up the platform's status_bar_height dimension by name and gives 0 when the
        // dimension does not exist.
        int id = mContext.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? mContext.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Shows the image in the view and gives it one turn, so the ball is seen to appear. */
    protected void setRotateView(ImageView view, int resId) {
        view.setImageResource(resId);
        // Both pivots are set to half the view's own size, so it turns about its center.
        RotateAnimation turn = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        // One full turn over 800ms.
        turn.setDuration(800);
        view.startAnimation(turn);
    }
}
