/*
 * A floating recording control made of a small icon window and a circular menu panel, with exactly
 * one of the two brought up by each click, outside-click, start and stop path. Menu taps drive
 * screen recording, pause, resume, stop, screenshots and hiding through the shared
 * MediaProjectionHelper singleton. The same UI changes are also applied when EventBus start, stop,
 * pause, resume and cancel events arrive while SmartViewService is running. The elapsed `time`,
 * the single `timeCount` ticker posted on `handler`, and the first three circleMenuLayout children
 * are shared by all these paths. Background work reports back through `handler` messages or
 * `runOnUiThread`, so toasts are shown on the UI thread.
 */
package com.valrobex.lupingds.xfloatview.smart;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmemex.base.BaseApplication;
import com.elmemex.base.util.SharedPreferencesUtil;
import com.mask.photo.interfaces.SaveBitmapCallback;
import com.valrobex.lupingds.MRApplication;
import com.valrobex.lupingds.MainActivity;
import com.valrobex.lupingds.R;
import com.valrobex.lupingds.event.CancelEvent;
import com.valrobex.lupingds.event.DismissFloat;
import com.valrobex.lupingds.event.Fragment1PauseEvent;
import com.valrobex.lupingds.event.Fragment1ResumeEvent;
import com.valrobex.lupingds.event.Fragment1StartEvent;
import com.valrobex.lupingds.event.Fragment1StopEvent;
import com.valrobex.lupingds.event.OpenAudioEvent;
import com.valrobex.lupingds.event.PauseEvent;
import com.valrobex.lupingds.event.ResumeEvent;
import com.valrobex.lupingds.event.StartEvent;
import com.valrobex.lupingds.event.StopEvent;
import com.valrobex.lupingds.interfaces.MediaRecorderCallback;
import com.valrobex.lupingds.interfaces.ScreenCaptureCallback;
import com.valrobex.lupingds.service.SmartViewService;
import com.valrobex.lupingds.utils.FileUtils;
import com.valrobex.lupingds.utils.MediaProjectionHelper;
import com.valrobex.lupingds.utils.TimeUtils;
import com.valrobex.lupingds.widget.CircleMenuLayout;
import com.valrobex.lupingds.xfloatview.XFloatView;
import com.valrobex.lupingds.xfloatview.permission.rom.MiuiUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

//小火球管理类
public class SmartView {
    TextView tv_time;
    TextView tv_hide;
    TextView tv_stop_record;
    CircleMenuLayout circleMenuLayout;
    ImageView iv_circle_item;
    private SmartIcon mSmartIcon;
    private SmartPanel mSmartPanel;
    private Context mContext;
    /**
     * Timer label inside the icon window; it shows "00:00" while recording and is emptied, with a
     * transparent background, when stopped.
     */
    TextView tv_icon_time;
    private Activity mActivity;
    private TimeCount timeCount;
    /**
     * Elapsed recording time in milliseconds, advanced by 1000 per tick; only onStop resets it to
     * 0, so a pause followed by a resume continues from the same value.
     */
    long time = 0;

    /**
     * Message codes for `handler`; each one selects one of the four toasts.
     */
    final int RECORD_SUCCESS = 0;
    final int RECORD_FAIL = 1;
    final int CAPTURE_SUCCESS = 2;
    final int CAPTURE_FAIL = 3;

    /**
     * The activity is needed to start the projection service and to save screenshots, while the
     * context is used for the windows and toasts; construction leaves the panel showing.
     */
    public SmartView(Context context, Activity activity) {
        this.mContext = context;
        this.mActivity = activity;
        initView();
    }

    public void initView() {
        // initView is called again from refreshSmartView, so only register once
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Rebuilding replaces both windows but keeps timeCount and time, so a running count
        // survives refreshSmartView.
        mSmartIcon = new SmartIcon(mContext, 1);
        mSmartPanel = new SmartPanel(mContext, mActivity, XFloatView.TYPE_WATCH_OUTSIDE);
        tv_icon_time = mSmartIcon.findViewById(R.id.tv_icon_time);
        circleMenuLayout = mSmartPanel.findViewById(R.id.circle_layout);
        // Tapping the icon swaps it for the panel, and an outside click swaps back.
        mSmartIcon.setOnFloatViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSmartPanel.show();
                mSmartIcon.dismiss();
            }
        });

        mSmartPanel.setOnFloatOutSideClickListener(new OutsideClick() {
            @Override
            public void onOutsideClick() {
                mSmartPanel.dismiss();
                mSmartIcon.show();
            }
        });
        // Created only once, so removeCallbacks(timeCount) still finds the ticker that was posted
        // before a rebuild.
        if (timeCount == null) {
            timeCount = new TimeCount();
        }
        // Panel items forward to the private handlers below; the anchor item only posts an
        // OpenAudioEvent for other subscribers.
        mSmartPanel.setOnItemClickListener(new SmartPanel.onItemClickListener() {
            @Override
            public void onStop() {
                SmartView.this.onStop();
            }

            @Override
            public void onStart(boolean reStart) {
                SmartView.this.onStart(reStart);
            }

            @Override
            public void onHide() {
                SmartView.this.onHide();
            }

            @Override
            public void onCapture() {
                SmartView.this.onCapture();
            }

            @Override
            public void onHome() {
                SmartView.this.onHome();
            }

            @Override
            public void onAnchor() {
                EventBus.getDefault().post(new OpenAudioEvent());
            }
        });
        mSmartPanel.show();
        mSmartIcon.dismiss();

    }

    private void showRecordSuccessToast() {
        Toast.makeText(mContext, "录制成功，请前往视频列表查看", Toast.LENGTH_LONG).show();
    }

    private void showRecordFailToast() {
        Toast.makeText(mContext, "录制异常，请回主界面重试", Toast.LENGTH_LONG).show();
    }

    private void showCaptureFailToast() {
        Toast.makeText(mContext, "录制过程中才可进行截图,请先开启录制", Toast.LENGTH_LONG).show();
    }

    private void showCaptureSuccessToast() {
        Toast.makeText(mContext, "保存成功,请前往图片列表查看", Toast.LENGTH_LONG).show();
    }


    /**
     * When the projection service is off, this starts it with the stored float and voice
     * preferences and returns without recording. A fresh recording begins only when reStart is
     * true and BaseApplication.isRecording is false. Otherwise, on API 24 (N) and above, reStart
     * true resumes and false pauses; below N, either case stops the recording. Example:
     * reStart=false while recording on API 30 leads to onPause.
     */
    private void onStart(boolean reStart){
        if (!MediaProjectionHelper.getInstance().isServiceOn()){
            boolean isShowIco = SharedPreferencesUtil.getInstance().getBoolean("has_float");
            boolean has_voice = SharedPreferencesUtil.getInstance().getBoolean("has_voice");
            MediaProjectionHelper.getInstance().startService(mActivity, isShowIco,has_voice,true);
            return;
        }
        if (!reStart || BaseApplication.isRecording) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (reStart){
                    onResume();
                }else {
                    onPause();
                }
            } else {
                onStop();
            }
        }else {
            MRApplication.startFromFloat = true;
            mSmartPanel.dismiss();
            mSmartIcon.show();
            // Child 1 is shown and child 2 hidden during recording; onStop swaps them back, and
            // refresh re-lays out the circle afterwards.
            circleMenuLayout.getChildAt(1).findViewById(R.id.tv_circle_item).setVisibility(View.VISIBLE);
            circleMenuLayout.getChildAt(2).findViewById(R.id.tv_circle_item).setVisibility(View.GONE);
            circleMenuLayout.refresh();
            tv_icon_time.setText("00:00");
            tv_icon_time.setBackgroundResource(R.drawable.mengceng);
            TextView item = circleMenuLayout.getChildAt(0).findViewById(R.id.tv_circle_item);
            item.setText("00:00");
            // The recorder callbacks only send message codes, so the toasts are shown by `handler`
            // on its own thread.
            MediaProjectionHelper.getInstance().startMediaRecorder(new MediaRecorderCallback() {
                @Override
                public void onSuccess(File file) {
                    super.onSuccess(file);
                    handler.sendEmptyMessage(RECORD_SUCCESS);
                }

                @Override
                public void onFail() {
                    super.onFail();
                    handler.sendEmptyMessage(RECORD_FAIL);
                }
            });
            // The ticker starts at once and renders the current `time`, which is 0 unless it was
            // left over from an earlier count.
            handler.post(timeCount);
            EventBus.getDefault().post(new Fragment1StartEvent());
        }
    }

    /**
     * Marks child 0 as selected and reposts the ticker, so the counter continues from the stored
     * `time`.
     */
    private void onResume(){
        circleMenuLayout.getChildAt(0).findViewById(R.id.iv_circle_item).setSelected(true);
        MediaProjectionHelper.getInstance().resumeMediaRecorder();
        handler.post(timeCount);
        EventBus.getDefault().post(new Fragment1ResumeEvent());

    }

    /**
     * Removing the ticker freezes `time` at its current value, so the display holds still while
     * the recorder is paused.
     */
    private void onPause(){
        circleMenuLayout.getChildAt(0).findViewById(R.id.iv_circle_item).setSelected(false);
        MediaProjectionHelper.getInstance().pauseMediaRecorder();
        handler.removeCallbacks(timeCount);
        EventBus.getDefault().post(new Fragment1PauseEvent());
    }

    /**
     * The ticker is removed and `time` reset before anything else, so no further tick can
     * overwrite the idle labels set below.
     */
    private void onStop() {
        handler.removeCallbacks(timeCount);
        time = 0;
        // stopMediaRecorder runs on a separate thread, so the UI reset below goes ahead without
        // waiting for it to finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MediaProjectionHelper.getInstance().stopMediaRecorder();

            }
        }).start();
        SmartAnchorView anchorView = mSmartPanel.getAnchorView();
        if (anchorView != null) {
            anchorView.dismiss();
        }
        mSmartPanel.reSetUI();
        mSmartPanel.dismiss();
        mSmartIcon.show();
        // These calls restore the idle layout: child 1 hidden, child 2 shown, child 0 deselected
        // and labelled with the start text. They mirror the recording layout set in onStart.
        circleMenuLayout.getChildAt(1).findViewById(R.id.tv_circle_item).setVisibility(View.GONE);
        circleMenuLayout.getChildAt(2).findViewById(R.id.tv_circle_item).setVisibility(View.VISIBLE);
        circleMenuLayout.getChildAt(0).findViewById(R.id.iv_circle_item).setSelected(false);
        circleMenuLayout.refresh();
        tv_icon_time.setText("");
        tv_icon_time.setBackgroundResource(R.color.transparent);
        TextView item = circleMenuLayout.getChildAt(0).findViewById(R.id.tv_circle_item);
        item.setText("开始");
        EventBus.getDefault().post(new Fragment1StopEvent());

    }

    /**
     * Dismisses the anchor, the panel and the icon, leaving no floating window at all. It stores
     * has_float=false, which is also the preference onStart and onCapture pass when starting the
     * service.
     */
    private void onHide() {
        SmartAnchorView anchorView = mSmartPanel.getAnchorView();
        if (anchorView != null) {
            anchorView.dismiss();
        }
        mSmartPanel.dismiss();
        mSmartIcon.dismiss();
        SharedPreferencesUtil.getInstance().putBoolean("has_float", false);
        EventBus.getDefault().post(new DismissFloat());
    }

    /**
     * The check is case-sensitive and matches only the two listed spellings, so "OPPO" gives true
     * and "Oppo" gives false.
     */
    public static boolean isOppo(){
        if (Build.MANUFACTURER.contains("OPPO") || Build.MANUFACTURER.contains("oppo")){
            return true;
        }
        return false;
    }

    /**
     * Compares the whole manufacturer string against "xiaomi", ignoring case.
     */
    public static boolean isMIUI() {  //判断是否为小米手机
        String manufacturer = Build.MANUFACTURER;
        if ("xiaomi".equalsIgnoreCase(manufacturer)) {
            return true;
        }
        return false;
    }

    /**
     * Without an activity, nothing happens. On Xiaomi devices it first opens the permission editor
     * and shows a toast; on OPPO it only shows a toast. In every other case it goes straight on to
     * launch MainActivity.
     */
    private void onHome() {
        if (mActivity==null){
            return;
        }

        if (isMIUI()){
            MiuiUtils.jumpToPermissionsEditorActivity(mActivity);
            if (mActivity!=null){
                Toast.makeText(mActivity,"请去应用设置里允许'后台弹出界面‘权限,已有请忽略",Toast.LENGTH_LONG).show();
            }
        }else {
            if (isOppo()){
                if (mActivity!=null){
                    Toast.makeText(mActivity,"OPPO请去应用设置里允许'后台弹出界面‘权限,已有请忽略",Toast.LENGTH_LONG).show();
                }
            }
        }
        Intent intent = new Intent(mContext, MainActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the launch goes through the application
        // context rather than an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.getApplicationContext().startActivity(intent);
    }

    /**
     * When the service is off, this sets only_start_service before starting the service and then
     * returns, so that call takes no screenshot. Otherwise a successful capture is saved to a
     * file, and a failed one posts CAPTURE_FAIL.
     */
    private void onCapture() {
        if (!MediaProjectionHelper.getInstance().isServiceOn()) {
            boolean isShowIco = SharedPreferencesUtil.getInstance().getBoolean("has_float");
            boolean has_voice = SharedPreferencesUtil.getInstance().getBoolean("has_voice");
            SharedPreferencesUtil.getInstance().putBoolean("only_start_service", true);
            MediaProjectionHelper.getInstance().startService(mActivity, isShowIco, has_voice,true);
            return;
        }
        MediaProjectionHelper.getInstance().capture(new ScreenCaptureCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                super.onSuccess(bitmap);
                Log.e("doScreenCapture", "截取成功" + bitmap.getWidth() + "|" + bitmap.getHeight());
                saveBitmapToFile(bitmap, "ScreenCapture");
            }

            @Override
            public void onFail() {
                Log.e("doScreenCapture", "服务未启动");
                handler.sendEmptyMessage(CAPTURE_FAIL);
                super.onFail();
            }
        });

    }

    /**
     * A null bitmap fails at once on the caller's thread. Otherwise the work moves to a new
     * thread, where a null activity calls destroy() and returns with no callback. The file is the
     * pictures directory plus FileUtils.getDateName(filePrefix) plus ".png". PNG is lossless, so
     * the quality value of 100 has no effect. Both success and failure are delivered on the UI
     * thread through runOnUiThread.
     */
    public void saveBitmapToFile( final Activity activity, final Bitmap bitmap, final String filePrefix, final SaveBitmapCallback callback) {
        if (bitmap == null) {
            callback.onFail(new NullPointerException("Bitmap不能为null"));
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (activity == null) {
                        destroy();
                        return;
                    }
                    final File dir = FileUtils.getPicturesDir(activity);
                    dir.mkdirs();
                    final File file = new File(dir, FileUtils.getDateName(filePrefix) + ".png");
                    // try-with-resources closes the stream on both the success path and the
                    // exception path.
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.flush();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(file);
                            }
                        });
                    } catch (final Exception e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFail(e);
                            }
                        });
                    }
                }
            }).start();

        }
    }

    /**
     * Returns null once destroy has cleared mSmartPanel.
     */
    public SmartAnchorView getAnchorView() {
        if (mSmartPanel != null) {
            return mSmartPanel.getAnchorView();
        } else {
            return null;
        }
    }

    /**
     * Each run first displays `time`, then adds 1000 and reschedules the shared `timeCount` one
     * second later. Example: the first run shows 0 and sets time to 1000, and the next run, a
     * second later, shows 1000.
     */
    class TimeCount implements Runnable {
        @Override
        public void run() {
            String time_string = TimeUtils.formatTimeIntervalMinSecMills(time);
            tv_icon_time.setText(time_string);
            TextView item = circleMenuLayout.getChildAt(0).findViewById(R.id.tv_circle_item);
            item.setText(time_string);
            time += 1000;
            handler.postDelayed(timeCount, 1000);
        }
    }

    /**
     * Success and failure each show a toast.
     */
    private void saveBitmapToFile(final Bitmap bitmap, String filePrefix) {
        // The success message is routed through `handler`, while the failure toast is shown
        // directly because this callback already runs on the UI thread.
        saveBitmapToFile(mActivity, bitmap, filePrefix, new SaveBitmapCallback() {
            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                handler.sendEmptyMessage(CAPTURE_SUCCESS);
            }

            @Override
            public void onFail(Exception e) {
                super.onFail(e);
                e.printStackTrace();
                Toast.makeText(mContext, "截图保存失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Implemented by the listener that initView hands to the panel for touches outside it.
     */
    public interface OutsideClick {
        void onOutsideClick();
    }

    /**
     * Clears both windows, then rebuilds them through initView, which leaves the panel showing.
     */
    public void refreshSmartView() {
        if (mSmartIcon != null) {
            mSmartIcon.clear();
        }
        if (mSmartPanel != null) {
            mSmartPanel.clear();
        }
        initView();
    }

    /**
     * Clears both windows without rebuilding them, so neither is visible until refreshSmartView
     * runs; the fields still hold the cleared objects.
     */
    public void reSetTouchArea(){
        if (mSmartIcon != null) {
            mSmartIcon.clear();
        }
        if (mSmartPanel != null) {
            mSmartPanel.clear();
        }
    }

    /**
     * Only deselects child 0; the recorder and the ticker are left untouched.
     */
    private void cancel() {
        circleMenuLayout.getChildAt(0).findViewById(R.id.iv_circle_item).setSelected(false);
    }

    /**
     * removeCallbacksAndMessages(null) drops the pending ticker as well as any queued toast
     * messages. Unregistering means the event subscribers below stop receiving events.
     */
    public void destroy() {
        if (mSmartIcon != null) {
            mSmartIcon.clear();
            mSmartIcon = null;
        }
        if (mSmartPanel != null) {
            SmartAnchorView anchorView = mSmartPanel.getAnchorView();
            if (anchorView != null) {
                anchorView.clear();
            }
            mSmartPanel.clear();
            mSmartPanel = null;
        }
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Field initializers run before the constructor body, so `handler` already exists when
     * initView runs. It is bound to the looper of the thread that constructs this object, and
     * unknown message codes are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case RECORD_SUCCESS:
                    showRecordSuccessToast();
                    break;
                case RECORD_FAIL:
                    showRecordFailToast();
                    break;
                case CAPTURE_SUCCESS:
                    showCaptureSuccessToast();
                    break;
                case CAPTURE_FAIL:
                    showCaptureFailToast();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Applies the same recording layout as a fresh start, and also selects child 0, but does not
     * start the recorder itself. Removing the ticker before posting it keeps a single tick chain,
     * and `time` carries on from its current value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStartEvent(StartEvent startEvent) {
        if (!SmartViewService.isRunning()) {
            return;
        }
        mSmartPanel.dismiss();
        mSmartIcon.show();
        circleMenuLayout.getChildAt(1).findViewById(R.id.tv_circle_item).setVisibility(View.VISIBLE);
        circleMenuLayout.getChildAt(2).findViewById(R.id.tv_circle_item).setVisibility(View.GONE);
        circleMenuLayout.getChildAt(0).findViewById(R.id.iv_circle_item).setSelected(true);
        circleMenuLayout.refresh();
        tv_icon_time.setText("00:00");
        tv_icon_time.setBackgroundResource(R.drawable.mengceng);
        TextView item = circleMenuLayout.getChildAt(0).findViewById(R.id.tv_circle_item);
        item.setText("00:00");
        handler.removeCallbacks(timeCount);
        handler.post(timeCount);
    }

    /**
     * Each subscriber does nothing unless SmartViewService is running, then delegates to the
     * matching private handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStopEvent(StopEvent stopEvent) {
        if (!SmartViewService.isRunning()) {
            return;
        }
        onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResumeEvent(ResumeEvent resumeEvent) {
        if (!SmartViewService.isRunning()) {
            return;
        }
        onResume();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPauseEvent(PauseEvent pauseEvent) {
        if (!SmartViewService.isRunning()) {
            return;
        }
        onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCancelEvent(CancelEvent cancelEvent) {
        if (!SmartViewService.isRunning()) {
            return;
        }
        cancel();
    }
}
