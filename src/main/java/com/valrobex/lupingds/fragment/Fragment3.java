/*
 * Shows the image files of the app's picture directory in a three-column grid, lets the user
 * select and delete them, and opens a tapped one in a full-screen preview. Reloads start from
 * setUserVisibleHint, or from onResume when the page is visible and not in edit mode. A pool
 * thread reads and wraps the files, while messages 1 and 0 on the main-thread handler show and
 * dismiss a loading indicator around the swap of the list. Selection state lives in each Video's
 * isSelect flag, the index counter, isSelectAll and isEdit, and each path that changes it keeps
 * the labels and the delete button in step.
 */
package com.valrobex.lupingds.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elmemex.base.ads.ADConstants;
import com.elmemex.base.ads.AdController;
import com.elmemex.base.util.AdVIPUtil;
import com.valrobex.lupingds.R;
import com.valrobex.lupingds.adapter.PictureListAdapter;
import com.valrobex.lupingds.bean.Video;
import com.valrobex.lupingds.library.ImagePreview;
import com.valrobex.lupingds.library.view.listener.OnBigImageClickListener;
import com.valrobex.lupingds.library.view.listener.OnBigImageLongClickListener;
import com.valrobex.lupingds.library.view.listener.OnBigImagePageChangeListener;
import com.valrobex.lupingds.library.view.listener.OnOriginProgressListener;
import com.valrobex.lupingds.utils.FileUtils;
import com.valrobex.lupingds.utils.TimeUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts as the adapter's item listener: a tap opens a preview, and the checkbox callback toggles
 * selection only while editing.
 */
public class Fragment3 extends BaseFragment implements PictureListAdapter.OnItemClickListener {
    /**
     * Last value passed to setUserVisibleHint; onResume reloads only while it is true.
     */
    public boolean isVisibleToUser;
    /**
     * Backing list the adapter reads; showList swaps its contents and deletion removes entries
     * from it directly.
     */
    List<Video> list = new ArrayList<>();
    PictureListAdapter pictureListAdapter;
    TextView tv_path;
    TextView tv_edit;
    RecyclerView rv_list;
    TextView tv_select_num;
    Button btn_delete;
    LinearLayout mDeleteBottomDialog;
    private String TAG = "fragment3";
    /**
     * True while checkboxes and the bottom delete bar are shown; onResume skips its reload then so
     * a selection in progress is kept.
     */
    boolean isEdit = false;
    /**
     * Count of selected items, e.g. two checked then one unchecked leaves 1; it drives the delete
     * button, the count label and the dialog wording.
     */
    private int index = 0;
    TextView select_all;
    /**
     * True once every item is selected, by select all or by checking the last unchecked item;
     * selectAllMain reads it to choose between selecting and clearing all.
     */
    boolean isSelectAll = false;

    FrameLayout ll_ad_banner, ll_ad_native;

    AdController adController;

    /**
     * Reloads run on these two threads; getAllList is synchronized so two reloads do not overlap.
     * After shutdown in onDestroy the pool takes no new work.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(2);

    /**
     * Built on the main thread, so messages are handled there: what 1 shows the loading indicator,
     * any other what redraws the grid and dismisses it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                showLoading();
            } else {
                pictureListAdapter.notifyDataSetChanged();
                dismissLoading();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.layout_fragment3;
    }

    @Override
    protected void initView() {
        ll_ad_banner = mRootView.findViewById(R.id.ll_ad_banner);
        ll_ad_native = mRootView.findViewById(R.id.ll_ad_native);

        tv_path = mRootView.findViewById(R.id.tv_path);
        tv_edit = mRootView.findViewById(R.id.tv_edit);
        tv_select_num = mRootView.findViewById(R.id.tv_select_num);
        btn_delete = mRootView.findViewById(R.id.btn_delete);
        select_all = mRootView.findViewById(R.id.select_all);
        mDeleteBottomDialog = mRootView.findViewById(R.id.mDeleteBottomDialog);

        rv_list = mRootView.findViewById(R.id.rv_list);
        rv_list.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // The adapter shares the same list instance, so later changes to list show up after a
        // notifyDataSetChanged call.
        pictureListAdapter = new PictureListAdapter(list, getActivity(), this);
        rv_list.setAdapter(pictureListAdapter);
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving edit mode hides the checkboxes but keeps the isSelect flags and index as
                // they are.
                if (!isEdit) {
                    tv_edit.setText("取消");
                    isEdit = true;
                    mDeleteBottomDialog.setVisibility(View.VISIBLE);
                    if (pictureListAdapter != null) {
                        pictureListAdapter.showCheckBox(true);
                    }
                } else {
                    tv_edit.setText("编辑");
                    isEdit = false;
                    mDeleteBottomDialog.setVisibility(View.GONE);
                    if (pictureListAdapter != null) {
                        pictureListAdapter.showCheckBox(false);
                    }
                }
            }
        });
        select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAllMain();
            }
        });
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePictures();
            }
        });
        // Shows the absolute path of the same directory that getAllFileByTime scans.
        tv_path.setText("图片文件路径:" + FileUtils.getPicturesDir(getActivity()).getAbsolutePath());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getActivity());

        // VIP users get no ads and both containers are hidden; otherwise a new controller is built
        // on every resume and destroyed in onPause.
        if (!AdVIPUtil.isVIP()) {
            adController = new AdController.Builder(getActivity())
                    .setContainer(ll_ad_banner)
                    .setNativeAdLayout(ll_ad_native)
                    .setPage(ADConstants.LIST_PAGE)
                    .create();
            adController.show();
        } else {
            gone(ll_ad_banner, ll_ad_native);
        }

        // 可见且不在编辑状态时重新加载列表
        if (isVisibleToUser && !isEdit) {
            // Empties the list before the background scan starts; showList clears it again before
            // filling it.
            list.clear();

            // The Thread object serves only as a Runnable, so its run body executes on a pool
            // thread. Message 1 is queued before the scan, so the indicator appears before the
            // results arrive.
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
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
        if (adController != null) {
            adController.destroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets a reload already running finish but refuses new ones.
        executorService.shutdown();
    }

    @Override
    public void onItemDeleteClick(int position) {
        // Outside edit mode the checkbox callback changes nothing.
        if (isEdit) {
            Video video = list.get(position);
            if (!video.isSelect) {
                index++;
                video.isSelect = true;
                // Checking the last unchecked item, e.g. the third of three (index 3 equals size
                // 3), switches to the select-all state.
                if (index == list.size()) {
                    isSelectAll = true;
                    select_all.setText("取消全选");
                }
            } else {
                // Any uncheck leaves at least one item unchecked, so the select-all state is
                // always cleared here.
                video.isSelect = false;
                index--;
                isSelectAll = false;
                select_all.setText("全选");
            }
            setBtnBackground(index);
            tv_select_num.setText(String.valueOf(index));
            pictureListAdapter.notifyDataSetChanged();
        }
    }

    private void selectAllMain() {
        if (pictureListAdapter == null) return;

        if (!isSelectAll) {
            for (int i = 0, length = list.size(); i < length; i++) {
                Video video = list.get(i);
                video.isSelect = true;
            }
            // The counter is set straight to the list size instead of being counted, so items that
            // were already checked are not counted twice.
            index = list.size();

            btn_delete.setEnabled(true);
            select_all.setText("取消全选");
            isSelectAll = true;
        } else {
            for (int i = 0, length = list.size(); i < length; i++) {
                Video video = list.get(i);
                video.isSelect = false;
            }
            index = 0;

            btn_delete.setEnabled(false);
            select_all.setText("全选");
            isSelectAll = false;
        }
        pictureListAdapter.notifyDataSetChanged();
        setBtnBackground(index);
        tv_select_num.setText(String.valueOf(index));

    }

    private void setBtnBackground(int index) {
        // Any selection enables the button with the clickable red background; a count of 0
        // disables it with the other colour.
        if (index != 0) {
            btn_delete.setBackgroundResource(R.color.red_can_click);
            btn_delete.setEnabled(true);
        } else {
            btn_delete.setBackgroundResource(R.color.red_can_not_click);
            btn_delete.setEnabled(false);
        }
    }

    /**
     * 确认后删除选中的图片
     */
    private void deletePictures() {
        // With nothing selected no dialog opens, and the button is only disabled.
        if (index == 0) {
            btn_delete.setEnabled(false);
        } else {
            AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            // The dialog is shown before its window content is replaced, so the pop_user layout
            // takes the place of the one AlertDialog sets up when shown.
            dialog.show();
            if (dialog.getWindow() == null) {
                return;
            }
            dialog.getWindow().setContentView(R.layout.pop_user);
            TextView tv_msg = dialog.findViewById(R.id.tv_msg);
            Button btn_cancle = dialog.findViewById(R.id.btn_cancle);
            Button btn_sure = dialog.findViewById(R.id.btn_sure);
            // The message and both handlers are set only when all three views are found in
            // pop_user.
            if (tv_msg != null && btn_cancle != null && btn_sure != null) {
                // One item gets singular wording; any larger count is written into the message,
                // e.g. "这3个条目".
                if (index == 1) {
                    tv_msg.setText("删除后不可恢复，是否删除该条目？");
                } else {
                    tv_msg.setText("删除后不可恢复，是否删除这" + index + "个条目？");
                }
                btn_cancle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                btn_sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        List<Video> delete = new ArrayList<>();
                        // Walks from the end so removing an entry never shifts one not yet
                        // visited; for [A, B, C] with B and C checked, C goes at i=3, B at i=2,
                        // and A stays.
                        for (int i = list.size(); i > 0; i--) {
                            Video picture = list.get(i - 1);
                            if (picture.isSelect) {
                                delete.add(picture);
                                list.remove(picture);
                                index--;
                                // Removes the file on disk as well as the list entry, so the
                                // deletion cannot be undone from this screen.
                                FileUtils.deleteFile(new File(picture.image));
                            }
                        }
                        // Resets the count after the loop rather than relying on the decrements,
                        // so the counter and the label are both 0 once deletion finishes, and
                        // select all starts unselected again.
                        index = 0;
                        isSelectAll = false;
                        select_all.setText("全选");
                        tv_select_num.setText(String.valueOf(index));
                        setBtnBackground(index);
                        if (list.size() == 0) {
                            mDeleteBottomDialog.setVisibility(View.GONE);
                        }
                        pictureListAdapter.notifyDataSetChanged();
                        dialog.dismiss();

                        // Confirming a delete always ends edit mode, the same way the edit button
                        // does.
                        tv_edit.setText("编辑");
                        isEdit = false;
                        mDeleteBottomDialog.setVisibility(View.GONE);
                        if (pictureListAdapter != null) {
                            pictureListAdapter.showCheckBox(false);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        // Only the tapped image is passed to the previewer, so the start index is 0.
        ImagePreview.getInstance()
                // 上下文
                .setContext(getActivity())
                // 设置从第几张开始看（索引从0开始）
                .setIndex(0)
                .setImage(list.get(position).image)
                // 设置加载引擎
                .setLoadStrategy(ImagePreview.LoadStrategy.Default)
                // 缩放过渡动画时长
                .setZoomTransitionDuration(300)
                // 预览图片是否可滑动关闭
                .setEnableDragClose(false)
                // 是否可以上下滑动关闭
                .setEnableUpDragClose(false)
                // 点击是否关闭预览
                .setEnableClickClose(true)
                // 是否显示顶部关闭按钮
                .setShowCloseButton(false)
                // 是否显示底部下载按钮
                .setShowDownButton(true)
                // 是否显示底部分享按钮
                .setShowShareButton(true)
                // 是否显示指示器
                .setShowIndicator(false)
                // 单独设置底部指示器样式
                .setIndicatorShapeResId(R.drawable.shape_indicator_bg)
                // 加载图片是否提示失败
                .setShowErrorToast(false)
                // 加载失败图片展示
                .setErrorPlaceHolder(R.drawable.load_failed)
                // 大图点击事件
                .setBigImageClickListener(new OnBigImageClickListener() {
                    @Override
                    public void onClick(Activity activity, View view, int position) {
                        Log.d(TAG, "onClick: ");
                    }
                })
                // 大图长按事件
                .setBigImageLongClickListener(new OnBigImageLongClickListener() {
                    @Override
                    public boolean onLongClick(Activity activity, View view, int position) {
                        Log.d(TAG, "onLongClick: ");
                        return false;
                    }
                })
                // 设置原图加载时的进度样式与进度回调
                .setProgressLayoutId(R.layout.sh_default_progress_layout, new OnOriginProgressListener() {
                    @Override
                    public void progress(View progressLayout, int progress) {
                        Log.d(TAG, "progress: " + progress);
                        ProgressBar mProgressView = progressLayout.findViewById(R.id.sh_progress_view);
                        TextView mTextView = progressLayout.findViewById(R.id.sh_progress_text);
                        mProgressView.setProgress(progress);
                        mTextView.setText(progress + "%");
                    }

                    @Override
                    public void finish(View progressLayout) {
                        Log.d(TAG, "finish: ");
                    }
                })
                // 设置大图滑动事件
                .setBigImagePageChangeListener(new OnBigImagePageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        Log.d(TAG, "onPageScrolled: ");
                    }

                    @Override
                    public void onPageSelected(int position) {
                        Log.d(TAG, "onPageSelected: ");
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        Log.d(TAG, "onPageScrollStateChanged: ");
                    }
                })
                .start();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Becoming visible always reloads, even in edit mode, unlike onResume, which checks
        // isEdit.
        this.isVisibleToUser = isVisibleToUser;

        if (isVisibleToUser) {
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


    /**
     * 获取按修改时间排序后的图片文件列表
     */
    private List<File> getAllFileByTime() {
        // Returns files in the order listFileSortByModifyTime gives; null when the directory is
        // missing, is not a directory, or has no files.
        File fileImagesDir = FileUtils.getPicturesDir(getActivity());
        if (fileImagesDir.exists() && fileImagesDir.isDirectory()) {
            List<File> files = FileUtils.listFileSortByModifyTime(fileImagesDir.getAbsolutePath());
            if (files != null && files.size() != 0) {
                return files;
            }
        }
        return null;
    }

    /**
     * Synchronized so that reloads started from setUserVisibleHint and onResume run one after the
     * other on the two-thread pool. Each fills a list of its own, which replaces list on the main
     * thread, so a second reload replaces the first instead of adding to it.
     */
    private synchronized void getAllList() {
        // Runs on a pool thread; only showList touches the shared list and views, by posting to
        // the main thread.
        List<File> allFileByTime = getAllFileByTime();
        List<Video> pictures = new ArrayList<>();
        if (allFileByTime != null && allFileByTime.size() != 0) {
            for (File file : allFileByTime) {
                String name = file.getName();
                String path = file.getAbsolutePath();
                // Each file becomes a Video with its name, absolute path, formatted modify time, a
                // duration of 0 and a length text formatted from 0.
                String date = TimeUtils.formatDateForName(file.lastModified());
                String length = TimeUtils.formatTimeIntervalMinSecMills(0L);
                Video video = new Video(name, path, date, 0L, length);
                pictures.add(video);
            }
            // Both branches show their list, so the loading indicator shown by message 1 is always
            // dismissed, even when the directory is missing or empty.
            showList(pictures);
        } else {
            showList(pictures);
        }
    }

    /**
     * On the main thread: the reloaded pictures, none of them selected, replace the shown ones and
     * the selection count starts again from 0; then message 0 redraws.
     */
    private void showList(List<Video> pictures) {
        // Posted rather than run here because the list and views belong to the main thread.
        handler.post(() -> {
            list.clear();
            list.addAll(pictures);
            index = 0;
            isSelectAll = false;
            select_all.setText("全选");
            tv_select_num.setText(String.valueOf(index));
            setBtnBackground(index);
        });
        // Queued after the post on the same handler, so the list is already replaced when message
        // 0 redraws the grid and dismisses the loading indicator.
        handler.sendEmptyMessage(0);
    }


    /**
     * 获取图片目录下的文件
     */
    private File[] getAllFile() {
        // Same checks as getAllFileByTime, but returns listFiles as given, unsorted, or null when
        // nothing is there.
        File fileImagesDir = FileUtils.getPicturesDir(getActivity());
        if (fileImagesDir.exists() && fileImagesDir.isDirectory()) {
            File[] objects = fileImagesDir.listFiles();
            if (objects != null && objects.length != 0) {
                return objects;
            }
        }
        return null;
    }
}
