/*
 * Lists the recorded videos and lets the user play, trim, share, export, delete or rename each one
 * from its row. onBindViewHolder fills a row from a Video whose image field holds the file's
 * absolute path, which is also used as the thumbnail source, the player's input and the target of
 * delete and rename. Export and share are passed to the registered listener, cut and thumbnail
 * taps open VideoPlayActivity, and delete and rename change the file, then call getAllList to
 * rebuild mItems from the movies directory. The adapter edits the caller's list in place, so that
 * list and the on-screen rows stay in step. The fifth row can also host a native ad, limited by a
 * stored show interval and VIP status.
 */
package com.valrobex.lupingds.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elmemex.base.ads.ADConstants;
import com.elmemex.base.ads.AdController;
import com.elmemex.base.util.AdVIPUtil;
import com.elmemex.base.util.SharedPreferencesUtil;
import com.valrobex.lupingds.MRApplication;
import com.valrobex.lupingds.R;
import com.valrobex.lupingds.activity.VideoPlayActivity;
import com.valrobex.lupingds.bean.Video;
import com.valrobex.lupingds.utils.FileUtils;
import com.valrobex.lupingds.utils.ScreenUtils;
import com.valrobex.lupingds.utils.TimeUtils;
import com.valrobex.lupingds.utils.VideoUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the constructor's argument, so getAllList clears and refills the caller's own
     * list.
     */
    List<Video> mItems = new ArrayList<>();
    Activity mActivity;
    private OnItemClickListener mOnItemClickListener = null;

    /**
     * Callbacks receive the bound Video itself, not a position.
     */
    public interface OnItemClickListener<T> {
        void onItemClick(T t);
        void onShareClick(T t);
    }

    /**
     * Rebuilt each time the ad row is bound while an ad may show; only the latest controller is
     * kept.
     */
    AdController adController;

    public VideoListAdapter(Activity context, List<Video> mItems) {
        this.mActivity = context;
        this.mItems = mItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_videolist, viewGroup, false);
        RecyclerView.ViewHolder holder = new ItemHolder(v);
        return holder;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ItemHolder itemHolder = (ItemHolder) viewHolder;
        // Hidden first because rows are recycled, so a holder that showed the ad elsewhere starts
        // clean.
        itemHolder.nativeAd.setVisibility(View.GONE);
        // Only adapter position 4, the fifth row, is considered for an ad.
        if (itemHolder.getAdapterPosition() == 4) {
            long adThrottleTimes = SharedPreferencesUtil.getInstance().getLong(ADConstants.AD_VIDEO_SHOW_TIMES, 0);
            long spaceTime =  System.currentTimeMillis()-SharedPreferencesUtil.getInstance().getLong(ADConstants.AD_VIDEO_LAST_SHOW);
            // The stored value acts as a minimum gap in milliseconds since the last show: with a
            // 60000 gap and the last show 20000 ms ago, 60000 - 20000 > 0, so the ad stays hidden.
            if(adThrottleTimes-spaceTime> 0){
                itemHolder.nativeAd.setVisibility(View.GONE);
            }else {
                if (!AdVIPUtil.isVIP()){
                    itemHolder.nativeAd.setVisibility(View.VISIBLE);
                    adController = new AdController.Builder(mActivity)
                            .setNativeAdLayout(itemHolder.nativeAd)
                            .setPage(ADConstants.LIST_PAGE)
                            .create();
                    adController.show();
                }else {
                    itemHolder.nativeAd.setVisibility(View.GONE);

                }

            }
        }
        // Read after the ad check; the final copy is what every click listener below acts on.
        final Video item = mItems.get(i);
        itemHolder.btn_export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mOnItemClickListener!=null){
                    mOnItemClickListener.onItemClick(item);
                }

            }
        });

        itemHolder.iv_cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(mActivity, "20004_videolist_jianji");
                Intent intent = new Intent(mActivity, VideoPlayActivity.class);
                intent.putExtra("videoPath", item.image);
                // Orientation is looked up by the same index as the row; if
                // MRApplication.videoOrientations is shorter, 0 is sent.
                intent.putExtra("orientation", MRApplication.videoOrientations.size() > i ? MRApplication.videoOrientations.get(i) : 0);
                mActivity.startActivity(intent);
            }
        });
        itemHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(mActivity, "20003_videolist_delete");
                final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
                // The dialog is shown before its window's content is swapped for the custom
                // layout, and the views are then found on the dialog.
                dialog.show();

                if (dialog.getWindow() == null) {
                    return;
                }
                dialog.getWindow().setContentView(R.layout.pop_user);

                TextView tvMsg = dialog.findViewById(R.id.tv_msg);
                Button btnCancle = dialog.findViewById(R.id.btn_cancle);
                Button btnSure = dialog.findViewById(R.id.btn_sure);
                // Listeners are attached only when all three views exist in the custom layout.
                if (tvMsg != null && btnCancle != null && btnSure != null) {
                    tvMsg.setText("删除后不可恢复，是否删除该条目？");
                    // 点击取消
                    btnCancle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            dialog.dismiss();
                        }
                    });
                    btnSure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FileUtils.deleteFile(new File(item.image));
                            dialog.dismiss();
                            Toast.makeText(mActivity, "删除成功", Toast.LENGTH_SHORT).show();
                            // Reloads from disk instead of removing one entry, so order and
                            // contents match the directory after the delete.
                            getAllList();
                        }
                    });
                }
            }
        });
        itemHolder.iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(mActivity, "20001_videolist_play");
                Intent intent = new Intent(mActivity, VideoPlayActivity.class);
                intent.putExtra("videoPath", item.image);
                intent.putExtra("orientation", MRApplication.videoOrientations.size() > i ? MRApplication.videoOrientations.get(i) : 0);
                mActivity.startActivity(intent);
            }
        });
        itemHolder.iv_rename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(mActivity, "20006_videolist_chongminming");
                // The rename dialog does not block, so the reload below runs before any new name
                // is saved; the save handler reloads again after renaming.
                setRecordName(new File(item.image));
                getAllList();
            }
        });
        itemHolder.iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MobclickAgent.onEvent(mActivity, "20002_videolist_share");
                if (mOnItemClickListener!=null){
                    mOnItemClickListener.onShareClick(item);

                }
            }
        });
        itemHolder.tv_title.setText(item.title);

        itemHolder.tv_datetime.setText(item.createTime);
        itemHolder.tv_duration.setText(item.durationStr);

        // item.image is a file path, so Glide loads a thumbnail from the video file.
        Glide.with(mActivity)
                .load(item.image)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(itemHolder.iv_image);
        itemHolder.tv_size.setText(FileUtils.getFileSize(item.image));
    }

    /**
     * Registers the file in the shared external video collection and broadcasts a media scan for
     * the returned Uri; the toast is shown whatever insert returns.
     */
    private void export(File file) {
        ContentResolver resolver = mActivity.getContentResolver();
        ContentValues newVideoDetails = getVideoContentValues(mActivity.getBaseContext(), file, System.currentTimeMillis());
        Uri insert = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, newVideoDetails);
        mActivity.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", insert));
        Toast.makeText(mActivity, "导出到相册成功！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Uses one timestamp for the taken, modified and added dates, fixes the MIME type to
     * video/mp4, and reads the size from the file at call time.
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

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class ItemHolder extends RecyclerView.ViewHolder {

        View view;
        FrameLayout nativeAd;
        TextView tv_title;
        TextView tv_datetime;
        TextView tv_duration;
        ImageView iv_cut;
        ImageView iv_delete;
        ImageView iv_image;
        ImageView iv_share;
        ImageView iv_rename;
        Button btn_export;
        TextView tv_size;

        public ItemHolder(View itemView) {
            super(itemView);
            view = itemView;
            nativeAd = itemView.findViewById(R.id.native_layout);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_datetime = itemView.findViewById(R.id.tv_datetime);
            tv_duration = itemView.findViewById(R.id.tv_duration);
            iv_cut = itemView.findViewById(R.id.iv_cut);
            iv_delete = itemView.findViewById(R.id.iv_delete);
            iv_share = itemView.findViewById(R.id.iv_share);
            iv_rename = itemView.findViewById(R.id.iv_rename);
            iv_image = itemView.findViewById(R.id.iv_image);
            btn_export = itemView.findViewById(R.id.btn_export);
            tv_size = itemView.findViewById(R.id.tv_size);
        }
    }
    /**
     * Rebuilds the list from the movies directory, sorted by modification time, then rebinds all
     * rows; an absent or empty directory leaves an empty list.
     */
    private void getAllList() {
        mItems.clear();
        List<File> fileList = getAllFileByTime();
        if (fileList == null || fileList.size() == 0) {
            notifyDataSetChanged();
            return;
        }

        for (File file : fileList) {
            String title = file.getName();
            String image = file.getAbsolutePath();
            String timer = TimeUtils.formatDateForName(file.lastModified());
            // The first element of the returned array is used as the duration in milliseconds,
            // both stored raw and formatted for display.
            long[] infos = VideoUtils.getLocalVideoDuration(file.getAbsolutePath());
            String duration = TimeUtils.formatTimeIntervalMinSecMills(infos[0]);
            Video video = new Video(title, image, timer, infos[0], duration);

            mItems.add(video);
        }

        notifyDataSetChanged();
    }
    /**
     * Returns null rather than an empty list when the directory is missing, is not a directory, or
     * holds no files.
     */
    private List<File> getAllFileByTime() {
        File pathFile = FileUtils.getMoviesDir(mActivity);

        if (pathFile.exists() && pathFile.isDirectory()) {

            // 获取目录下文件集合
            List<File> subFiles = FileUtils.listFileSortByModifyTime(pathFile.getAbsolutePath());
            if (subFiles != null && subFiles.size() != 0) {
                return subFiles;
            }
        }

        return null;
    }

    /**
     * Shows a dialog prefilled with the file name minus its extension; saving renames the file in
     * the same folder with a .mp4 extension added.
     */
    public void setRecordName(final File file) {
        LinearLayout linearLayout = new LinearLayout(mActivity);

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final EditText editText = new EditText(mActivity);
        editText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                //限制50个文字
                if (editable.length() > 50) {
                    // Removes only the last character, but editing the Editable calls this watcher
                    // again, so pasted text 53 characters long is cut back one at a time until it
                    // is 50.
                    editable.delete(editable.length() - 1, editable.length());
                }
            }
        });
        editText.setTextColor(mActivity.getResources().getColor(R.color.blue_theme));

        // The dp value is converted to pixels here, so the size is given in raw pixels.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.dp2px(mActivity, 16));
        ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(editText.getLayoutParams());
        lp.setMargins(16, 16, 16, 16);
        editText.setLayoutParams(lp);
        linearLayout.addView(editText);
        final String fileName = file.getAbsolutePath();
        editText.setText(FileUtils.removeFileExtension(file.getName()));

        final String parent = file.getParent() + "/";
        final AlertDialog dialog = new AlertDialog.Builder(mActivity).setTitle("重命名").setView(linearLayout)
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The folder part comes from the original file, so a rename never moves
                        // the file elsewhere.
                        String dstPath = parent + editText.getText().toString() + ".mp4";

                        // Compared ignoring case, so typing CLIP for clip.mp4 gives an equal path
                        // and nothing is renamed or reloaded.
                        if (!fileName.equalsIgnoreCase(dstPath)) {
                            FileUtils.renameFile(fileName, dstPath);
                            Toast.makeText(mActivity, "修改成功！", Toast.LENGTH_SHORT).show();
                            getAllList();
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }).create();
        dialog.show();

        // Set after show so the keyboard toggled on below is toggled again on any dismissal, saved
        // or cancelled.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                hideKeyboard();
            }
        });

        editText.requestFocus();
        // Puts the cursor after the prefilled name so typing extends it.
        editText.setSelection(editText.getText().length());
        showKeyboard();
    }

    /**
     * Forces the soft keyboard open via a toggle call, for the rename field just focused.
     */
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Toggles the soft keyboard again rather than hiding it outright, so the result depends on its
     * current state; it runs through the rename dialog's dismiss listener.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

}
