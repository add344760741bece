/*
 * Floating window that shows a camera preview in a SurfaceView shaped as a 2:1 rectangle along the
 * screen's long side. initView reads the preview's layout params and reshapes them for the
 * orientation stored in BaseApplication. It then starts the preview through CameraSurfaceHolder
 * only when the device reports camera hardware. screenRotate reshapes the same params later from
 * their current size. Touches reach the base float handling only inside the rectangle from
 * calcViewScreenLocationLandscape, and every touch is reported as consumed.
 */
package com.valrobex.lupingds.xfloatview.smart;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elmemex.base.BaseApplication;
import com.valrobex.lupingds.R;
import com.valrobex.lupingds.xfloatview.XFloatView;
import com.valrobex.lupingds.xfloatview.surfacecamera.Cameras.CameraSurfaceHolder;

public class SmartAnchorView extends XFloatView {
    private Context mContext;
    private Activity mActivity;
    SurfaceView surfaceView;
    CameraSurfaceHolder cameraSurfaceHolder = new CameraSurfaceHolder();

    public SmartAnchorView(Context context, Activity mActivity, int floatType) {
        super(context, floatType);
        this.mContext = context;
        this.mActivity = mActivity;
        // mContext and mActivity are assigned before this call because initView uses mActivity for
        // the hardware check and the preview, and uses mContext for the toast.
        initView();
    }

    private void initView() {
        //获取预览容器
        surfaceView = findViewById(R.id.main_sf_camera);
        //横屏下获取宽高并修改
        if (BaseApplication.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
            // Width falls back to height when width is 0. For example, width 0 and height 150 give
            // height 150 and width 300, which is a 2:1 landscape box.
            int width = layoutParams.width != 0 ? layoutParams.width : layoutParams.height;
            layoutParams.height = width;
            layoutParams.width = width * 2;
            surfaceView.setLayoutParams(layoutParams);
        } else {
            //竖屏下获取宽高并修改
            ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
            // Mirror of the landscape case with height preferred. For example, height 200 gives
            // width 200 and height 400.
            int width = layoutParams.height != 0 ? layoutParams.height : layoutParams.width;
            layoutParams.width = width;
            layoutParams.height = width * 2;
            surfaceView.setLayoutParams(layoutParams);
        }
        //具备摄像头时开启预览
        if (checkCameraHardware(mActivity)){
            // Without camera hardware the preview is never attached, but the resized surface is
            // still shown.
            cameraSurfaceHolder.setCameraSurfaceHolder(mActivity, surfaceView);
        }
    }

    /**
     * 判断硬件可用性
     */
    private boolean checkCameraHardware(Context context) {
        // A null context or a null PackageManager returns false without a toast. Only a device
        // that lacks the camera feature shows the message.
        if (context == null) return false;
        if (context.getPackageManager() != null)
            if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
                return true;
            } else {
                // The toast uses the stored mContext, not the context that was passed in.
                Toast.makeText(mContext, "不具备摄像头硬件", Toast.LENGTH_SHORT).show();
                return false;
            }
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_anchor;
    }

    @Override
    protected void initFloatView() {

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

    public void screenRotate(int orientation) {
        if (surfaceView == null) return;
        //横竖屏切换动态适配效果特殊处理
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
            // Unlike initView there is no zero fallback here. A portrait box of width 200 and
            // height 400 becomes height 200 and width 400.
            int width1 = layoutParams.width;
            layoutParams.height = width1;
            layoutParams.width = width1 * 2;
            surfaceView.setLayoutParams(layoutParams);
        } else {
            ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
            // Order matters because height is doubled from the width just assigned. Width 400 and
            // height 200 become width 200 and height 400.
            layoutParams.width = layoutParams.height;
            layoutParams.height = layoutParams.width * 2;
            surfaceView.setLayoutParams(layoutParams);
        }
        surfaceView.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches outside the rectangle are still consumed by returning true, so they don't pass
        // through to views underneath.
        if (calcViewScreenLocationLandscape(v).contains(event.getRawX(), event.getRawY()))
            super.onTouch(v, event);
        return true;
    }

}
