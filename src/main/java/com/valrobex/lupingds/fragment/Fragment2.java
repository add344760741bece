/*
 * Lists the recordings in the app's movies folder as a scrollable video list, and lets VIP users
 * export a recording to the public DCIM folder or share it. Scans run on a two-thread pool
 * whenever the page becomes visible, or resumes while visible. Each scan reads every file's
 * duration and orientation, then hands fresh lists to the main thread, which swaps them into the
 * adapter's list and the shared orientation list before redrawing. Export and share both reread
 * login state and VIP level from preferences first, and send anyone else to the purchase screen. A
 * banner ad is built on the first resume, shown on each resume and destroyed on each pause.
 */
package com.valrobex.lupingds.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elmemex.base.ads.ADConstants;
import com.elmemex.base.ads.AdController;
import com.hjq.permissions.IPermissionInterceptor;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.PermissionFragment;
import com.hjq.permissions.XXPermissions;
import com.valrobex.lupingds.MRApplication;
import com.valrobex.lupingds.R;
import com.valrobex.lupingds.adapter.MyLayoutManager;
import com.valrobex.lupingds.adapter.VideoListAdapter;
import com.valrobex.lupingds.bean.Video;
import com.valrobex.lupingds.fromwjm.ui.activity.BuyVipActivity;
import com.valrobex.lupingds.library.tool.file.FileUtil;
import com.valrobex.lupingds.service.SmartViewService;
import com.valrobex.lupingds.utils.FileUtils;
import com.valrobex.lupingds.utils.TimeUtils;
import com.valrobex.lupingds.utils.VideoUtils;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Fragment2 extends BaseFragment implements VideoListAdapter.OnItemClickListener<Video> {
    TextView tv_path;
    FrameLayout ll_ad_banner;
    SwipeRecyclerView rv_subject;
    /**
     * The adapter is built on this same list object, so filling it in place and notifying the
     * adapter is what redraws the screen; the field itself is never reassigned.
     */
    List<Video> list = new ArrayList<>();
    VideoListAdapter videoListAdapter;
    AdController adController;
    private boolean mIsLogin;
    private int mVipLevel;
    private SharedPreferences mSharedPreferences;
    private int REQ_CODE_STORE = 502;
    /**
     * Two worker threads run both scans and export copies, so two scans can overlap in time.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(2);
    /**
     * Stays true until the first onResume builds the ad controller.
     */
    private boolean isFirst = true;

    @Override
    protected int getLayoutId() {
        return R.layout.layout_fragment2;
    }

    @Override
    protected void initView() {
        tv_path = mRootView.findViewById(R.id.tv_path);
        rv_subject = mRootView.findViewById(R.id.rv_subject);
        ll_ad_banner = mRootView.findViewById(R.id.ll_ad_banner);
        LinearLayoutManager layoutManager = new MyLayoutManager(getActivity());

        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rv_subject.setLayoutManager(layoutManager);

        videoListAdapter = new VideoListAdapter(getActivity(), list);
        rv_subject.setAdapter(videoListAdapter);
        // Shows the same folder that getAllFileByTime scans.
        tv_path.setText("视频文件路径:" + FileUtils.getMoviesDir(getActivity()).getAbsolutePath());
    }

    /**
     * Created with the fragment and bound to that thread's looper. Message 1 shows the loading
     * indicator; any other value redraws the list and dismisses it, so each scan starts with 1 and
     * ends with 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) showLoading();
            else {
                videoListAdapter.notifyDataSetChanged();
                dismissLoading();

            }
        }
    };

    @Override
    protected void initEvent() {
        videoListAdapter.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(Video video) {
        MobclickAgent.onEvent(mActivity, "20005_videolist_daochu");
        getUserInfo();
        // The single & is a non-short-circuit boolean AND, and > binds tighter, so this reads as
        // mIsLogin & (mVipLevel > 0); a user who is logged in with level 0 goes to the purchase
        // screen.
        if (mIsLogin & mVipLevel > 0) {//拥有vip，则直接导出

            export(new File(video.image));

        } else {//没有vip，则跳转到购买vip页面

            Intent intent = new Intent(getActivity(), BuyVipActivity.class);
            startActivity(intent);
        }

    }

    private void getUserInfo() {
        // Read fresh on each click rather than cached, so a value written to the user_info
        // preferences elsewhere applies at the next tap; missing keys count as logged out with
        // level 0.
        mSharedPreferences = MRApplication.getBaseAppContext().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        mIsLogin = mSharedPreferences.getBoolean("isLogin", false);
        mVipLevel = mSharedPreferences.getInt("vip_level", 0);
    }

    @Override
    public void onShareClick(Video video) {
        getUserInfo();
        if (mIsLogin & mVipLevel > 0) {//拥有vip，则直接分享

            share(video);

        } else {//没有vip，则跳转到购买vip页面

            Intent intent = new Intent(getActivity(), BuyVipActivity.class);
            startActivity(intent);
        }
    }

    private void share(Video bean) {
        // The authority is the package name plus .fileProvider and must match a provider declared
        // for the app, or getUriForFile throws. The read grant lets the receiving app open the
        // content URI instead of a raw path.
        Uri uri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".fileProvider", new File(bean.image));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent shareIntent = Intent.createChooser(intent, "分享");
        // setFlags replaces the flags of the chooser intent with NEW_TASK alone.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().startActivity(shareIntent);
    }

    private void export(File file) {
        // Asks for all-files storage access before copying. The interceptor opens the request page
        // directly when the permission is already held, and otherwise asks first in a dialog.
        // Choosing not to allow only closes the dialog without reaching the callback, so nothing
        // is copied.
        XXPermissions.with(this)
                .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                // 设置权限请求拦截器
                .interceptor(new IPermissionInterceptor() {


                    @Override
                    public void launchPermissionRequest(Activity activity, List<String> allPermissions, OnPermissionCallback callback) {
                        // 注意：这里的获取的权限是：android.permission.MANAGE_EXTERNAL_STORAGE
                        if (XXPermissions.isGranted(activity, allPermissions)) {
                            // 启动 XXPermissions 内置的权限申请页面
                            PermissionFragment.launch(activity, new ArrayList<>(allPermissions), this, callback);
                        } else {
                            new AlertDialog.Builder(activity)
                                    .setTitle("提示")
                                    .setMessage("导出文件需要使用存储权限，是否允许应用申请该权限？")
                                    .setPositiveButton("允许", (dialog, which) -> {
                                        // 启动 XXPermissions 内置的权限申请页面
                                        PermissionFragment.launch(activity, new ArrayList<>(allPermissions), this, callback);
                                    })
                                    .setNegativeButton("不允许", (dialog, which) -> {

                                    }).show();
                        }
                    }
                }).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // The copy happens only when every requested permission was granted, on the pool
                // so that a long recording does not hold up the screen.
                if (all) executorService.execute(() -> {
                    // The copy gets a date-based name in the public DCIM folder. It is copied
                    // before the values are built because getVideoContentValues reads the file's
                    // length.
                    File destinationFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                            FileUtils.getDateName("") + ".mp4");
                    FileUtil.copyFile(file, destinationFile);
                    ContentResolver contentResolver = mActivity.getContentResolver();
                    // One timestamp fills the taken, modified and added dates alike.
                    ContentValues videoContentValues = getVideoContentValues(mActivity.getBaseContext(), destinationFile, System.currentTimeMillis());
                    /**
                     * 将视频/照片信息添加到media表中
                     */
                    Uri insert = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videoContentValues);
                /** 发送广播通知系统图库刷新数据 **/
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, insert);
                    // The broadcast carries the URI returned by insert rather than a file URI.
                    mActivity.sendBroadcast(mediaScanIntent);
                    // The toast goes through runOnUiThread because this code runs on a pool
                    // thread.
                    mActivity.runOnUiThread(() -> Toast.makeText(mActivity, "导出到相册成功！", Toast.LENGTH_SHORT).show());
                });
            }
        });
    }

    /**
     * Builds a MediaStore row from raw column names. _data is the absolute path and _size is the
     * file's current length in bytes, so the file must already be fully written. The time is
     * stored in milliseconds as passed.
     */
    public static ContentValues getVideoContentValues(Context context, File file, long time) {
        ContentValues values = new ContentValues();
        values.put("title", file.getName());
        values.put("_display_name", file.getName());
        values.put("mime_type", "video/mp4");
        values.put("datetaken", time);
        values.put("date_modified", time);
        values.put("date_added", time);
        values.put("_data", file.getAbsolutePath());
        values.put("_size", file.length());
        return values;
    }


    /**
     * Synchronized because the pool has two threads and both setUserVisibleHint and onResume can
     * queue a refresh. Each scan fills lists of its own, which replace list and videoOrientations on
     * the main thread, so a second scan replaces the first instead of adding to it.
     */
    private synchronized void getAllList() {

        // A null result means the folder is missing or holds no files.
        List<File> fileList = getAllFileByTime();
        List<Video> videos = new ArrayList<>();
        List<Integer> orientations = new ArrayList<>();
        // An empty folder still shows its empty lists, so the loading indicator is dismissed and
        // the list is redrawn empty.
        if (fileList == null || fileList.size() == 0) {
            showList(videos, orientations);
            return;
        }
        // orientations gets one entry per video in the same order as videos, so index i of each
        // refers to the same file.

        for (File file : fileList
        ) {
            String videoName = file.getName();
            String path = file.getAbsolutePath();
            String modifiedTime = TimeUtils.formatDateForName(file.lastModified());
            // Element 0 is used as the duration, and elements 1 and 2 are compared to pick the
            // orientation.
            long[] videoMessage = VideoUtils.getLocalVideoDuration(file.getAbsolutePath());
            long duration = videoMessage[0];
            String formatLength = TimeUtils.formatTimeIntervalMinSecMills(duration);
            Video video = new Video(videoName, path, modifiedTime, duration, formatLength);
            videos.add(video);
            /**
             * 判断视频是横屏还是竖屏
             */
            if (videoMessage[1] > videoMessage[2]) {
                orientations.add(1);
                Log.e("getAllList视频规格:", "横");
            } else {
                orientations.add(0);
                Log.e("getAllList视频规格:", "竖");
            }
        }
        showList(videos, orientations);

    }

    /** On the main thread: a scan's lists replace the shown ones, then message 0 redraws. */
    private void showList(List<Video> videos, List<Integer> orientations) {
        // The posted swap and message 0 go to the same handler queue in that order, so the lists
        // are replaced before the adapter is notified. Doing the swap there also keeps changes to
        // list off the worker thread.
        handler.post(() -> {
            list.clear();
            list.addAll(videos);
            MRApplication.videoOrientations.clear();
            MRApplication.videoOrientations.addAll(orientations);
        });
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.e("fragment2", "onHiddenChanged");
        super.onHiddenChanged(hidden);
    }

    public boolean isVisibleToUser;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.e("fragment2", "setUserVisibleHint" + isVisibleToUser);
        // Stored for onResume, which rescans only while the page is visible.
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser) {
            // Cleared on the calling thread before the scan is queued. The Thread object is used
            // only as a Runnable, so its run method executes on a pool thread and no extra thread
            // starts.
            list.clear();
            executorService.execute(new Thread(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1);
                    getAllList();
                }
            }));
        }
    }

    @Override
    public void onResume() {
        Log.e("fragment2", "onResume");
        super.onResume();
        MobclickAgent.onResume(getActivity());
        // The banner ad is created on the first resume and shown on each, as onPause destroys it.
        if (isFirst) {
            isFirst = false;
            adController = new AdController.Builder(getActivity())
                    .setContainer(ll_ad_banner)
                    .setPage(ADConstants.LIST_PAGE)
                    .create();
        }
        adController.show();
        if (isVisibleToUser) {
            list.clear();
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1);
                    getAllList();
                }
            });
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
        // Null only if onPause comes before the first onResume has built the controller.
        if (adController != null) {
            adController.destroy();
        }
    }

    /**
     * Returns the unsorted folder listing, or null when the folder is missing, is not a directory,
     * cannot be listed or holds nothing.
     */
    private File[] getAllFile() {
        File rootFile = FileUtils.getMoviesDir(getActivity());
        if (rootFile.exists() && rootFile.isDirectory()) {
            File[] fileList = rootFile.listFiles();
            if (fileList == null || fileList.length == 0) {
                return null;
            }
            return fileList;
        }
        return null;
    }

    /**
     * Follows the same null rules as getAllFile, but returns the files in the order that
     * FileUtils.listFileSortByModifyTime gives.
     */
    private List<File> getAllFileByTime() {
        File rootFile = FileUtils.getMoviesDir(getActivity());
        if (rootFile.exists() && rootFile.isDirectory()) {
            List<File> fileList = FileUtils.listFileSortByModifyTime(rootFile.getAbsolutePath());
            if (fileList == null || fileList.size() == 0) {
                return null;
            }
            return fileList;
        }
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("fragment2", "onDestroy");
        // After shutdown the pool accepts no new tasks, though tasks already queued still run.
        executorService.shutdown();
        SmartViewService.stop(getActivity());
    }

}
