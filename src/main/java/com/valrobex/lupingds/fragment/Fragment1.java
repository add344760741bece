/*
 * Drives a screen recorder from one screen: the user picks landscape or portrait, a quality level
 * (stored as recorder_px 0, 1 or 2), and whether to show a floating window and record audio, with
 * these choices persisted in SharedPreferences. Tapping an orientation icon either asks to
 * (re)start the projection service through MediaProjectionHelper or, when the service already runs
 * in that orientation, shows a countdown popup directly. The projection result comes back through
 * confirmStartService, which also starts the countdown. When the countdown ends, recording starts,
 * the launcher is opened and a one-second timer runs on a message handler. Pause, resume and stop
 * act on the recorder directly, or are posted as EventBus events when SmartViewService is running.
 * Fields shared across these steps are isLandScape, playOrPause, time, coutdowntime and handler
 * messages 1 to 4.
 */
package com.valrobex.lupingds.fragment;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.elmemex.base.BaseApplication;
import com.elmemex.base.util.SharedPreferencesUtil;
import com.hjq.permissions.XXPermissions;
import com.valrobex.lupingds.MRApplication;
import com.valrobex.lupingds.R;
import com.valrobex.lupingds.activity.SettingsActivity;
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
import com.valrobex.lupingds.fromwjm.utils.PackageUtil;
import com.valrobex.lupingds.interfaces.MediaProjectionNotificationEngine;
import com.valrobex.lupingds.interfaces.MediaRecorderCallback;
import com.valrobex.lupingds.notifycation.NotificationHelper;
import com.valrobex.lupingds.service.SmartViewService;
import com.valrobex.lupingds.utils.MediaProjectionHelper;
import com.valrobex.lupingds.utils.TimeUtils;
import com.valrobex.lupingds.widget.SmoothCheckBox;
import com.valrobex.lupingds.xfloatview.permission.FloatWindowPermission;
import com.umeng.analytics.MobclickAgent;
import com.zyyoona7.popup.EasyPopup;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registers itself with the default EventBus in initView and unregisters in onDestroy. While
 * registered, the Fragment1*Event, DismissFloat and OpenAudioEvent subscribers let other
 * components change this screen on the main thread.
 */
public class Fragment1 extends BaseFragment implements View.OnClickListener {

    /**
     * Each label shows the running time while its orientation records, and the orientation's
     * prompt text when idle.
     */
    TextView tv_vert, tv_hori;
    /**
     * Pause/resume and stop buttons for each orientation. Only the pair for the active orientation
     * is made visible, and only while recording.
     */
    TextView tv_record_vert_stop, tv_record_vert_play_pause, tv_record_hori_stop, tv_record_hori_play_pause;
    /**
     * The three checkboxes behave as a radio group: checking one unchecks the other two and stores
     * its index (0, 1 or 2) under recorder_px.
     */
    SmoothCheckBox checkbox_m, checkbox_h, checkbox_xh;
    TextView tv_m, tv_h, tv_xh, tv_cout_title, tv_coutDown;
    Switch sw_hasFloat, sw_hasVoice;
    ImageView iv_record_hori, iv_record_vert, iv;
    TextView app_name;
    /**
     * Countdown popup shown before recording starts; its two text views are bound into
     * tv_cout_title and tv_coutDown when it is built.
     */
    private EasyPopup mToDesktop;
    /**
     * Countdown start value. TimeCount shows it before decrementing, so the ticks read 3, 2, 1, 0,
     * and recording begins on the tick that drives it to -1; it is then reset to 3.
     */
    int coutdowntime = 3;
    ImageView iv_setting;

    @Override
    protected int getLayoutId() {
        // Besides returning the layout, this forces the host window out of full-screen so the
        // status bar stays visible.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        return R.layout.layout_fragment1;
    }

    /**
     * Selects which label and button pair the timer and the layout updates touch. onClick sets it
     * after choosing a path, so the comparison there sees the orientation of the previous tap.
     */
    boolean isLandScape = true;
    /**
     * True while recording is running and the button offers pause; false while paused or idle.
     */
    boolean playOrPause = false;

    /**
     * Elapsed milliseconds shown by the timer. It advances 1000 per tick and is reset to 0 only by
     * removeCallbacksAndMessages.
     */
    long time = 0;

    /**
     * Displays the current value before adding 1000, so the first tick shows 0, then 1000, 2000
     * and so on. Re-sending message 1 after a second makes each message 1 start a self-repeating
     * chain. Pause ends the chain with removeMessages(1), and resume restarts it with an immediate
     * message, keeping time where it stopped.
     */
    private void startTimer() {
        String formatTime = TimeUtils.formatTimeIntervalMinSecMills(time);
        if (isLandScape) {
            tv_hori.setText(formatTime);
        } else {
            tv_vert.setText(formatTime);
        }
        time += 1000;
        handler.sendEmptyMessageDelayed(1, 1000L);
    }

    /**
     * Switches to the recording layout for the current orientation: both big icons are disabled,
     * and the active side shows its pause and stop buttons with the pause icon. playOrPause is set
     * to true to match.
     */
    private void updateImage() {
        if (isLandScape) {
            iv_record_vert.setBackgroundResource(R.mipmap.icon_vert_disable);
            iv_record_hori.setImageResource(R.mipmap.icon_two_half);
            iv_record_hori.setEnabled(false);

            tv_record_hori_play_pause.setVisibility(View.VISIBLE);
            tv_record_hori_stop.setVisibility(View.VISIBLE);

            tv_record_hori_play_pause.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getDrawable(R.mipmap.icon_half_pause), null, null);
            tv_record_hori_play_pause.setText("暂停");

            iv_record_vert.setImageResource(R.mipmap.icon_vert_disable);
            iv_record_vert.setEnabled(false);
        } else {
            iv_record_hori.setBackgroundResource(R.mipmap.icon_hori_disable);
            iv_record_vert.setImageResource(R.mipmap.icon_two_half);
            iv_record_vert.setEnabled(false);

            tv_record_vert_play_pause.setVisibility(View.VISIBLE);
            tv_record_vert_stop.setVisibility(View.VISIBLE);

            tv_record_vert_play_pause.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getDrawable(R.mipmap.icon_half_pause), null, null);
            tv_record_vert_play_pause.setText("暂停");

            iv_record_hori.setImageResource(R.mipmap.icon_hori_disable);
            iv_record_hori.setEnabled(false);
        }
        playOrPause = true;
    }

    /**
     * None of the Fragment1*Event handlers touch the recorder; each only updates this screen's
     * timer and buttons through the matching on*Record method.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFragment1StopEvent(Fragment1StopEvent fragment1StopEvent) {
        onStopRecord();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFragment1ResumeEvent(Fragment1ResumeEvent fragment1ResumeEvent) {
        onResumeRecord();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFragment1PauseEvent(Fragment1PauseEvent fragment1PauseEvent) {
        onPauseRecord();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFragment1StartEvent(Fragment1StartEvent fragment1StartEvent) {
        onStartRecord();
    }

    @Override
    protected void initView() {
        // Guarded so that a repeated initView does not register twice, which EventBus rejects with
        // an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        tv_vert = mRootView.findViewById(R.id.tv_vert);
        tv_hori = mRootView.findViewById(R.id.tv_hori);

        tv_record_vert_stop = mRootView.findViewById(R.id.tv_record_vert_stop);
        tv_record_vert_play_pause = mRootView.findViewById(R.id.tv_record_vert_play_pause);
        tv_record_hori_stop = mRootView.findViewById(R.id.tv_record_hori_stop);
        tv_record_hori_play_pause = mRootView.findViewById(R.id.tv_record_hori_play_pause);
        checkbox_m = mRootView.findViewById(R.id.checkbox_m);
        checkbox_h = mRootView.findViewById(R.id.checkbox_h);
        checkbox_xh = mRootView.findViewById(R.id.checkbox_xh);
        tv_m = mRootView.findViewById(R.id.tv_m);
        tv_h = mRootView.findViewById(R.id.tv_h);
        tv_xh = mRootView.findViewById(R.id.tv_xh);
        iv_setting = mRootView.findViewById(R.id.iv_setting);
        iv_record_hori = mRootView.findViewById(R.id.iv_record_hori);
        iv_record_vert = mRootView.findViewById(R.id.iv_record_vert);
        sw_hasFloat = mRootView.findViewById(R.id.sw_hasFloat);
        sw_hasVoice = mRootView.findViewById(R.id.sw_hasVoice);
        app_name = mRootView.findViewById(R.id.app_name);
        tv_record_vert_stop.setOnClickListener(this);
        tv_record_vert_play_pause.setOnClickListener(this);
        tv_record_hori_stop.setOnClickListener(this);
        tv_record_hori_play_pause.setOnClickListener(this);
        iv_record_vert.setOnClickListener(this);
        iv_record_hori.setOnClickListener(this);
        iv_setting.setOnClickListener(this);
        // The title comes from the manifest meta-data entry APP_NAME.
        app_name.setText(PackageUtil.getAppMetaData(getActivity(), "APP_NAME"));
        // Restores the stored quality before the checkbox listeners are attached, so restoring
        // does not run them.
        doSelectPx();
        // Each listener acts only on a check. Unchecking the other two boxes calls their listeners
        // with false, which do nothing.
        checkbox_m.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                if (isChecked) {
                    checkbox_h.setChecked(false);
                    checkbox_xh.setChecked(false);
                    SharedPreferencesUtil.getInstance().putInt("recorder_px", 0);
                    tv_m.setTextColor(getResources().getColor(R.color.color_theme));
                    tv_h.setTextColor(getResources().getColor(R.color.text_black));
                    tv_xh.setTextColor(getResources().getColor(R.color.text_black));
                }
            }
        });
        checkbox_h.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                if (isChecked) {
                    checkbox_m.setChecked(false);
                    checkbox_xh.setChecked(false);
                    SharedPreferencesUtil.getInstance().putInt("recorder_px", 1);
                    tv_m.setTextColor(getResources().getColor(R.color.text_black));
                    tv_h.setTextColor(getResources().getColor(R.color.color_theme));
                    tv_xh.setTextColor(getResources().getColor(R.color.text_black));
                }
            }
        });
        checkbox_xh.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                if (isChecked) {
                    checkbox_h.setChecked(false);
                    checkbox_m.setChecked(false);
                    SharedPreferencesUtil.getInstance().putInt("recorder_px", 2);
                    tv_m.setTextColor(getResources().getColor(R.color.text_black));
                    tv_h.setTextColor(getResources().getColor(R.color.text_black));
                    tv_xh.setTextColor(getResources().getColor(R.color.color_theme));
                }
            }
        });
        // While recording, turning audio on is refused. The setChecked(false) call re-enters this
        // listener with false, which then stores has_voice as false and skips the permission
        // check.
        sw_hasVoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (BaseApplication.isRecording && isChecked) {
                    Toast.makeText(getActivity(), "请先停止本次录屏", Toast.LENGTH_SHORT).show();
                    sw_hasVoice.setChecked(false);
                    return;
                }
                // The choice is stored before the permission check. A denial later overwrites it
                // with false, either in the dialog's negative button or in
                // onRequestPermissionsResult.
                SharedPreferencesUtil.getInstance().putBoolean("has_voice", isChecked);
                if (isChecked) {
                    MobclickAgent.onEvent(getActivity(), "10005_lupingshengying_open_click");
                    checkRecordPermission();
                }
            }
        });
        // When is_first_in is stored as true, the audio switch is restored from has_voice.
        // Otherwise it is set off, which stores has_voice false through the listener if the switch
        // was on, and is_first_in is written as false.
        if (SharedPreferencesUtil.getInstance().getBoolean("is_first_in")) {
            sw_hasVoice.setChecked(SharedPreferencesUtil.getInstance().getBoolean("has_voice"));
        } else {
            sw_hasVoice.setChecked(false);
            SharedPreferencesUtil.getInstance().putBoolean("is_first_in", false);
        }
        // Turning on stores has_float, asks for overlay permission and, when no dialog is returned
        // and the projection service is not on, continues to the float permission dialog. Turning
        // off stores false and stops SmartViewService. Turning on while recording bounces back
        // through the off branch.
        sw_hasFloat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (BaseApplication.isRecording && isChecked) {
                    Toast.makeText(getActivity(), "请先停止本次录屏", Toast.LENGTH_SHORT).show();
                    sw_hasFloat.setChecked(false);
                    return;
                }
                if (isChecked) {
                    MobclickAgent.onEvent(getActivity(), "10003_xianfuchuang_open_click");
                    SharedPreferencesUtil.getInstance().putBoolean("has_float", true);

                    // A non-null dialog means the permission flow is already showing, so the
                    // service dialog is not opened on top of it.
                    Dialog dialog = FloatWindowPermission.getInstance().applyFloatWindowPermission(getActivity());
                    boolean serviceOn = MediaProjectionHelper.getInstance().isServiceOn();
                    if (dialog == null && !serviceOn) {
                        showFloatPermissionDialog();
                    }
                } else {
                    MobclickAgent.onEvent(getActivity(), "10004_xianfuchuang_close_click");
                    SharedPreferencesUtil.getInstance().putBoolean("has_float", false);
                    SmartViewService.stop(getActivity());
                }
            }
        });
        // Restored after the listener is attached, so a change here runs the listener: turning on
        // can open permission dialogs, and turning off stops SmartViewService.
        sw_hasFloat.setChecked(SharedPreferencesUtil.getInstance().getBoolean("has_float"));
        initToDesktopPop();
        initData();
        // Created once and reused; both confirmStartService and onClick post this same runnable.
        if (timeCount == null) {
            timeCount = new TimeCount();
        }
    }

    /**
     * Starts the floating window service, records the choice and, if the projection service is not
     * on yet, asks for it through showFloatPermissionDialog.
     */
    public void confirmStartSmartService() {
        SmartViewService.start(getActivity());
        SharedPreferencesUtil.getInstance().putBoolean("has_float", true);
        boolean serviceOn = MediaProjectionHelper.getInstance().isServiceOn();
        if (!serviceOn) {
            showFloatPermissionDialog();
        }
    }

    //获取权限只启动服务
    public void startRecordServiceOnly() {
        // Reads the stored switch states rather than the live switches, and always starts in
        // landscape.
        boolean hasFloat = SharedPreferencesUtil.getInstance().getBoolean("has_float");
        boolean hasVoice = SharedPreferencesUtil.getInstance().getBoolean("has_voice");
        // Tells the next confirmStartService call to create the display only, skipping the popup
        // and countdown.
        SharedPreferencesUtil.getInstance().putBoolean("only_start_service", true);
        MediaProjectionHelper.getInstance().startService(mActivity, hasFloat, hasVoice, true);
    }

    //取消悬浮窗
    public void cancelFloat() {
        // The view may not be bound yet; unchecking runs the float listener, which stores false
        // and stops SmartViewService.
        if (sw_hasFloat != null) {
            sw_hasFloat.setChecked(false);
        }
    }

    /**
     * Receives the request code, result code and data of a screen-capture grant and hands them to
     * createVirtualDisplay.
     */
    public void confirmStartService(int requestCode, int resultCode, Intent data) {
        MediaProjectionHelper.getInstance().createVirtualDisplay(requestCode, resultCode, data, true, true);
        // The only_start_service flag is consumed once: it is cleared before returning, so the
        // next grant goes on to the countdown.
        if (SharedPreferencesUtil.getInstance().getBoolean("only_start_service")) {
            SharedPreferencesUtil.getInstance().putBoolean("only_start_service", false);
            return;
        }
        if (mToDesktop != null) {
            mToDesktop.showAtAnchorView(mRootView, 0, 0);
        }
        // timeCount is created in initView, so this must not run before initView.
        handler.post(timeCount);
    }

    /**
     * The engine is an anonymous class holding this fragment. It calls getString each time a
     * notification is built, so it needs the fragment attached at that moment.
     */
    private void initData() {
        // The notification is ongoing, so it cannot be swiped away while the service runs.
        // DEFAULT_ALL gives sound, vibration and lights.
        MediaProjectionHelper.getInstance().setNotificationEngine(new MediaProjectionNotificationEngine() {
            @Override
            public Notification getNotification() {
                String tickerText = getString(R.string.service_start);
                return NotificationHelper.getInstance().createSystem()
                        .setOngoing(true)
                        //设置状态栏显示的信息
                        .setTicker(tickerText)
                        .setContentText(tickerText)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .build();
            }
        });
    }

    /**
     * Only REQ_CODE_RECORD_AUDIO is handled in onRequestPermissionsResult; a camera result passes
     * through with no action.
     */
    public static final int REQ_CODE_RECORD_AUDIO = 303;
    public static final int REQ_CODE_CAMERA = 304;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQ_CODE_RECORD_AUDIO) {
            // An empty grantResults array, as when the request is interrupted, is treated as a
            // denial.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                SharedPreferencesUtil.getInstance().putBoolean("has_voice", true);
            } else {
                sw_hasVoice.setChecked(false);
                SharedPreferencesUtil.getInstance().putBoolean("has_voice", false);
            }
        }
    }

    /**
     * Returns true below Android M, or when RECORD_AUDIO is already held. Otherwise it shows an
     * explanation dialog and returns false at once, before the user answers. The request itself is
     * made from the dialog's positive button, and its result arrives in
     * onRequestPermissionsResult.
     */
    private boolean checkRecordPermission() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {

                new AlertDialog.Builder(requireContext())
                        .setTitle("申请权限")
                        .setMessage("使用该功能需要申请录音机权限，是否允许应用申请该权限？")
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQ_CODE_RECORD_AUDIO);
                            }
                        }).setNegativeButton("不允许", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sw_hasVoice.setChecked(false);
                        SharedPreferencesUtil.getInstance().putBoolean("has_voice", false);
                    }
                }).show();
                result = false;
            }
        }
        return result;
    }

    /**
     * Unlike the audio check, this requests CAMERA directly with no explanation dialog, and
     * returns false while the request is pending.
     */
    private boolean checkCameraPermission() {

        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, REQ_CODE_CAMERA);
                result = false;
            }
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If overlay permission was revoked in system settings, the stored flag is cleared
            // first. Refreshing the switch then turns it off and, through the listener, stops
            // SmartViewService.
            if (!Settings.canDrawOverlays(getActivity())) {
                SharedPreferencesUtil.getInstance().putBoolean("has_float", false);
            }
        }
        sw_hasFloat.setChecked(SharedPreferencesUtil.getInstance().getBoolean("has_float"));
        // Setting the audio switch on here runs its listener, which re-checks the record
        // permission and can show the explanation dialog again.
        sw_hasVoice.setChecked(SharedPreferencesUtil.getInstance().getBoolean("has_voice"));
        doSelectPx();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }

    /**
     * Applies the stored quality to the checkboxes and labels, logging an analytics event each
     * time it runs. A stored value outside 0 to 2 matches no case and leaves the boxes as they
     * are.
     */
    private void doSelectPx() {
        switch (SharedPreferencesUtil.getInstance().getInt("recorder_px")) {
            case 0:
                MobclickAgent.onEvent(getActivity(), "10006_biaoqing_click");
                checkbox_h.setChecked(false);
                checkbox_xh.setChecked(false);
                checkbox_m.setChecked(true);
                tv_m.setTextColor(getResources().getColor(R.color.color_theme));
                tv_h.setTextColor(getResources().getColor(R.color.text_black));
                tv_xh.setTextColor(getResources().getColor(R.color.text_black));
                break;
            case 1:
                MobclickAgent.onEvent(getActivity(), "10007_gaoqing_click");
                checkbox_xh.setChecked(false);
                checkbox_m.setChecked(false);
                checkbox_h.setChecked(true);
                tv_m.setTextColor(getResources().getColor(R.color.text_black));
                tv_h.setTextColor(getResources().getColor(R.color.color_theme));
                tv_xh.setTextColor(getResources().getColor(R.color.text_black));
                break;
            case 2:
                MobclickAgent.onEvent(getActivity(), "10008_chaoqing_click");
                checkbox_m.setChecked(false);
                checkbox_h.setChecked(false);
                checkbox_xh.setChecked(true);
                tv_m.setTextColor(getResources().getColor(R.color.text_black));
                tv_h.setTextColor(getResources().getColor(R.color.text_black));
                tv_xh.setTextColor(getResources().getColor(R.color.color_theme));
                break;
        }
    }

    //页面切换执行 实时刷新
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This can be called before initView has bound the views, hence the null checks before
        // refreshing the switches and quality.
        if (isVisibleToUser) {
            if (sw_hasFloat != null && sw_hasVoice != null) {
                sw_hasFloat.setChecked(SharedPreferencesUtil.getInstance().getBoolean("has_float"));
                sw_hasVoice.setChecked(SharedPreferencesUtil.getInstance().getBoolean("has_voice"));
                if (tv_m != null && tv_h != null && tv_xh != null) {
                    doSelectPx();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_record_vert_stop:
            case R.id.tv_record_hori_stop:
                // With the floating service running, the stop is sent as a StopEvent. The layout
                // reset below still runs here in both cases.
                if (SmartViewService.isRunning()) {
                    EventBus.getDefault().post(new StopEvent());
                } else {
                    // stop recording; the pending ticks go first, so the stop's own messages stay
                    removeCallbacksAndMessages();
                    doMediaRecorderStop();
                }
                // Resets only the active orientation's side: its label goes back to the prompt,
                // its pause and stop buttons hide with the pause icon restored, and both big icons
                // are re-enabled.
                if (isLandScape) {
                    tv_hori.setText(getString(R.string.main_click_hori));

                    tv_record_hori_play_pause.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getDrawable(R.mipmap.icon_half_pause), null, null);
                    tv_record_hori_play_pause.setText(getString(R.string.pause));

                    tv_record_hori_play_pause.setVisibility(View.GONE);
                    tv_record_hori_stop.setVisibility(View.GONE);

                    iv_record_vert.setEnabled(true);
                    iv_record_hori.setEnabled(true);

                    iv_record_hori.setImageResource(R.drawable.fragmen1_selector);
                    iv_record_hori.setVisibility(View.VISIBLE);
                    iv_record_vert.setImageResource(R.drawable.fragment1_selector1);
                } else {
                    tv_vert.setText(getString(R.string.main_click_vert));

                    tv_record_vert_play_pause.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getDrawable(R.mipmap.icon_half_pause), null, null);
                    tv_record_vert_play_pause.setText(getString(R.string.pause));

                    tv_record_vert_play_pause.setVisibility(View.GONE);
                    tv_record_vert_stop.setVisibility(View.GONE);

                    iv_record_hori.setEnabled(true);
                    iv_record_vert.setEnabled(true);

                    iv_record_vert.setImageResource(R.drawable.fragment1_selector1);
                    iv_record_vert.setVisibility(View.VISIBLE);
                    iv_record_hori.setImageResource(R.drawable.fragmen1_selector);
                }
                break;
            case R.id.tv_record_hori_play_pause://暂停、继续
                // The toggle follows playOrPause, not the recorder. With the floating service
                // running, only an event is posted and the timer chain is not touched in this
                // branch; otherwise the recorder is paused and message 1 is removed to freeze
                // time.
                if (playOrPause) {
                    if (SmartViewService.isRunning()) {
                        EventBus.getDefault().post(new PauseEvent());
                    } else {
                        doMediaRecorderPause();
                        handler.removeMessages(1);
                    }
                    tv_record_hori_play_pause.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getDrawable(R.mipmap.icon_half_start), null, null);
                    tv_record_hori_play_pause.setText(getString(R.string.resume_));
                    playOrPause = false;
                } else {
                    // Resuming directly sends message 1 at once, which restarts the one-second
                    // chain from the saved time.
                    if (SmartViewService.isRunning()) {
                        EventBus.getDefault().post(new ResumeEvent());
                    } else {
                        doMediaRecorderResume();
                        handler.sendEmptyMessage(1);
                    }
                    tv_record_hori_play_pause.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getDrawable(R.mipmap.icon_half_pause), null, null);
                    tv_record_hori_play_pause.setText(getString(R.string.pause));
                    playOrPause = true;
                }
                break;
            case R.id.tv_record_vert_play_pause://暂停、继续
                if (playOrPause) {
                    if (SmartViewService.isRunning()) {
                        EventBus.getDefault().post(new PauseEvent());
                    } else {
                        doMediaRecorderPause();
                        handler.removeMessages(1);
                    }
                    tv_record_vert_play_pause.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getDrawable(R.mipmap.icon_half_start), null, null);
                    tv_record_vert_play_pause.setText(getString(R.string.resume_));
                    playOrPause = false;
                } else {
                    if (SmartViewService.isRunning()) {
                        EventBus.getDefault().post(new ResumeEvent());
                    } else {
                        doMediaRecorderResume();
                        handler.sendEmptyMessage(1);
                    }
                    tv_record_vert_play_pause.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getDrawable(R.mipmap.icon_half_pause), null, null);
                    tv_record_vert_play_pause.setText(getString(R.string.pause));
                    playOrPause = true;
                }
                break;

            case R.id.iv_record_hori://横屏
                MobclickAgent.onEvent(getActivity(), "10001_hengping_click");
                // A tap during recording only shows a toast; isLandScape is left unchanged.
                if (BaseApplication.isRecording) {
                    Toast.makeText(getActivity(), getString(R.string.u_already_record), Toast.LENGTH_SHORT).show();
                    return;
                }

                // A projection service that is off, or one last started for portrait, needs a
                // restart in landscape, so the dialog is shown. For example, after a portrait
                // recording isLandScape is false, so tapping here asks to stop and restart the
                // service with landscape true. Otherwise the popup and countdown start directly.
                if (!MediaProjectionHelper.getInstance().isServiceOn() || !isLandScape) {
                    showRecordPermissionDialog(true);
                } else {
                    if (sw_hasFloat.isChecked() && !SmartViewService.isRunning()) {
                        SmartViewService.start(getActivity());
                    }
                    mToDesktop.showAtAnchorView(mRootView, 0, 0);
                    handler.post(timeCount);
                }
                // Set even when the dialog is shown and later refused, so the next tap compares
                // against this choice.
                isLandScape = true;
                break;
            case R.id.iv_record_vert://竖屏
                MobclickAgent.onEvent(getActivity(), "10002_shuping_click");
                if (BaseApplication.isRecording) {
                    Toast.makeText(getActivity(), getString(R.string.u_already_record), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Mirror of the landscape case: a projection service that is off, or one last used
                // in landscape, goes through the restart dialog for portrait.
                if (!MediaProjectionHelper.getInstance().isServiceOn() || isLandScape) {
                    showRecordPermissionDialog(false);
                } else {
                    if (sw_hasFloat.isChecked() && !SmartViewService.isRunning()) {
                        SmartViewService.start(getActivity());
                    }
                    mToDesktop.showAtAnchorView(mRootView, 0, 0);
                    handler.post(timeCount);
                }
                isLandScape = false;
                break;
            case R.id.iv_setting:
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                break;
        }
    }

    /**
     * updateImage already sets playOrPause; the assignment here repeats it.
     */
    private void onStartRecord() {
        handler.sendEmptyMessage(1);
        updateImage();
        playOrPause = true;
    }

    /**
     * Restarts the one-second chain and shows the pause icon on the active side, without touching
     * the recorder.
     */
    private void onResumeRecord() {
        handler.sendEmptyMessage(1);
        if (isLandScape) {
            tv_record_hori_play_pause.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getDrawable(R.mipmap.icon_half_pause), null, null);
            tv_record_hori_play_pause.setText(getString(R.string.pause));
        } else {
            tv_record_vert_play_pause.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getDrawable(R.mipmap.icon_half_pause), null, null);
            tv_record_vert_play_pause.setText(getString(R.string.pause));
        }
        playOrPause = true;
    }

    /**
     * Removing message 1 freezes time at its current value, so a later resume continues from
     * there.
     */
    private void onPauseRecord() {
        handler.removeMessages(1);
        if (isLandScape) {
            tv_record_hori_play_pause.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getDrawable(R.mipmap.icon_half_start), null, null);
            tv_record_hori_play_pause.setText(getString(R.string.resume_));
        } else {
            tv_record_vert_play_pause.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getDrawable(R.mipmap.icon_half_start), null, null);
            tv_record_vert_play_pause.setText(getString(R.string.resume_));
        }
        playOrPause = false;
    }

    /**
     * A null token removes every pending message and posted runnable on this handler: timer ticks,
     * the countdown runnable and messages 2 to 4. time is then reset to 0 for the next recording.
     */
    private void removeCallbacksAndMessages() {
        handler.removeCallbacksAndMessages(null);
        time = 0;
    }

    /**
     * Resets the same layout as the stop button, but only clears the handler and never calls the
     * recorder. It is reached through Fragment1StopEvent.
     */
    private void onStopRecord() {
        removeCallbacksAndMessages();

        if (isLandScape) {
            tv_hori.setText(getString(R.string.main_click_hori));

            tv_record_hori_play_pause.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getDrawable(R.mipmap.icon_half_pause), null, null);
            tv_record_hori_play_pause.setText(getString(R.string.pause));

            tv_record_hori_play_pause.setVisibility(View.GONE);
            tv_record_hori_stop.setVisibility(View.GONE);

            iv_record_hori.setVisibility(View.VISIBLE);

            iv_record_vert.setEnabled(true);
            iv_record_hori.setEnabled(true);
            iv_record_vert.setImageResource(R.drawable.fragment1_selector1);
            iv_record_hori.setImageResource(R.drawable.fragmen1_selector);
        } else {
            tv_vert.setText(getString(R.string.main_click_vert));

            tv_record_vert_play_pause.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getDrawable(R.mipmap.icon_half_pause), null, null);
            tv_record_vert_play_pause.setText(getString(R.string.pause));

            tv_record_vert_play_pause.setVisibility(View.GONE);
            tv_record_vert_stop.setVisibility(View.GONE);

            iv_record_vert.setVisibility(View.VISIBLE);

            iv_record_hori.setEnabled(true);

            iv_record_vert.setEnabled(true);
            iv_record_hori.setImageResource(R.drawable.fragmen1_selector);
            iv_record_vert.setImageResource(R.drawable.fragment1_selector1);
        }
    }

    private void initToDesktopPop() {
        // The popup cannot be dismissed by touching outside it, and dims the screen behind it to
        // 0.4. TimeCount writes into the two views bound here and dismisses the popup itself.
        mToDesktop = EasyPopup.create()
                .setContentView(getActivity(), R.layout.layout_todesktop)
                .setFocusAndOutsideEnable(false)
                .setBackgroundDimEnable(true)
                .setOutsideTouchable(false)
                .setDimValue(0.4f)
                .setOnViewListener(new EasyPopup.OnViewListener() {
                    @Override
                    public void initViews(View view, EasyPopup basePopup) {
                        tv_cout_title = view.findViewById(R.id.tv_position0);
                        tv_coutDown = view.findViewById(R.id.tv_position1);
                        // Taps on the countdown number are consumed and do nothing.
                        tv_coutDown.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }
                })
                .apply();
    }

    private void doServiceStart(boolean isLandScape) {
        // Uses the live switch states rather than the stored preferences.
        MediaProjectionHelper.getInstance().startService(getActivity(), sw_hasFloat.isChecked(), sw_hasVoice.isChecked(), isLandScape);
    }

    private void doMediaRecorderPause() {
        MediaProjectionHelper.getInstance().pauseMediaRecorder();
    }

    private void doMediaRecorderResume() {
        MediaProjectionHelper.getInstance().resumeMediaRecorder();
    }

    public void doServiceStop() {
        MediaProjectionHelper.getInstance().stopService(getActivity());
    }

    private void doMediaRecorderStart() {
        // Results are sent as handler messages: success posts 3, which shows a toast and falls
        // through to dismiss the loading dialog; failure posts 4, which only dismisses it.
        MediaProjectionHelper.getInstance().startMediaRecorder(new MediaRecorderCallback() {
            @Override
            public void onSuccess(File file) {
                super.onSuccess(file);
                Log.e("文件路径", file.getAbsolutePath());
                handler.sendEmptyMessage(3);
            }

            @Override
            public void onFail() {
                super.onFail();
                handler.sendEmptyMessage(4);
            }
        });
    }

    /**
     * The stop runs on a new thread, so stopMediaRecorder does not block the main thread. Message
     * 2 shows loading before the stop and message 4 hides it afterwards, both delivered through
     * the handler.
     */
    private void doMediaRecorderStop() {
        new Thread() {
            @Override
            public void run() {
                handler.sendEmptyMessage(2);
                MediaProjectionHelper.getInstance().stopMediaRecorder();
                handler.sendEmptyMessage(4);
            }
        }.start();
    }

    private void showFloatPermissionDialog() {
        // When overlay permission is already granted, the service starts at once without the
        // dialog.
        if (XXPermissions.isGranted(requireContext(), Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            startRecordServiceOnly();
            return;
        }
        new androidx.appcompat.app.AlertDialog.Builder(requireContext())
                .setTitle(R.string.permission_float_title)
                .setMessage(R.string.permission_record_float_content)
                .setPositiveButton(R.string.permission_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startRecordServiceOnly();
                    }
                }).setNegativeButton(R.string.permission_refuse, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unchecking runs the float listener, which stores has_float false and stops
                // SmartViewService.
                sw_hasFloat.setChecked(false);
            }
        }).show();
    }

    /**
     * The parameter shadows the field, so the service starts in the tapped orientation. The
     * running service is stopped first, then started again. Refusing does nothing.
     */
    private void showRecordPermissionDialog(final boolean isLandScape) {
        new androidx.appcompat.app.AlertDialog.Builder(requireContext())
                .setTitle(R.string.permission_record_title)
                .setMessage(R.string.permission_record_content)
                .setPositiveButton(R.string.permission_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doServiceStop();
                        doServiceStart(isLandScape);
                    }
                }).setNegativeButton(R.string.permission_refuse, null).show();
    }

    /**
     * EventBus picks the handler by parameter type, so this overload of onFragment1StopEvent
     * receives DismissFloat, not Fragment1StopEvent. Unchecking runs the float listener, which
     * stops SmartViewService.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFragment1StopEvent(DismissFloat dismissFloat) {
        if (sw_hasFloat != null) {
            sw_hasFloat.setChecked(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOpenAudioEvent(OpenAudioEvent openAudioEvent) {
        // Turning audio on runs the listener: it stores has_voice and checks the record
        // permission, or bounces back off while recording.
        if (sw_hasVoice != null) {
            sw_hasVoice.setChecked(true);
        }
    }

    /**
     * Message codes: 1 is a timer tick, 2 shows the loading dialog, 3 is a successful recording
     * and 4 dismisses loading. The no-argument constructor binds the handler to the looper of the
     * thread that builds the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    startTimer();
                    break;
                case 2:
                    showLoading();
                    break;
                case 3:
                    // A success message can arrive after the fragment is detached, so the toast is
                    // shown only while an activity is present.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "录制成功，请前往视频列表查看", Toast.LENGTH_LONG).show();
                    }
                    // fall through: also dismiss the loading dialog
                case 4:
                    dismissLoading();
                    break;
            }
        }
    };

    TimeCount timeCount;

    /**
     * Each run shows the current count in the popup, then decrements it and reposts itself a
     * second later while the count stays at or above 0. When the count drops below 0, it resets
     * coutdowntime, starts the recorder, dismisses the popup, opens the home screen, notifies the
     * floating service if it runs, and switches the layout and timer to recording.
     */
    class TimeCount implements Runnable {

        @Override
        public void run() {
            tv_cout_title.setText(getString(R.string.prepare_start));
            tv_coutDown.setText(coutdowntime + "");
            // The startFromFloat flag is cleared on every tick.
            MRApplication.startFromFloat = false;
            coutdowntime--;
            if (coutdowntime >= 0) {
                handler.postDelayed(timeCount, 1000);
            } else {
                handler.removeCallbacks(timeCount);
                // Reset before starting the recorder, so the next countdown again begins from 3.
                coutdowntime = 3;
                doMediaRecorderStart();
                mToDesktop.dismiss();
                Log.e("回到桌面", "TimeCount");
                // Opening the launcher sends this app to the background as recording starts.
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
                if (SmartViewService.isRunning()) {
                    EventBus.getDefault().post(new StartEvent());
                }
                updateImage();
                // The timer starts from the stored time, which is 0 after a previous stop or at
                // first use.
                handler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the projection service and the floating service. The fragment then unregisters
        // from EventBus and clears the handler, so no delayed tick or countdown step runs after
        // destruction.
        doServiceStop();
        SmartViewService.stop(getActivity());
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        removeCallbacksAndMessages();
    }
}
