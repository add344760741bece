/*
 * Shows recorded items as a three-column grid of thumbnails with titles, and reports taps on a
 * thumbnail or its checkbox to an OnItemClickListener by position. onBindViewHolder computes each
 * cell's size from the screen width and the row's padding, then loads the image with Glide.
 * showCheckBox switches the whole list between normal and edit mode; in edit mode each row's
 * checkbox image follows the item's isSelect flag. The list passed to the constructor is read
 * directly on every bind, so the caller owns it and must notify the adapter after changing it.
 */
package com.valrobex.lupingds.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.valrobex.lupingds.R;
import com.valrobex.lupingds.bean.Video;
import com.valrobex.lupingds.utils.ScreenUtils;

import java.util.List;

public class PictureListAdapter extends RecyclerView.Adapter<PictureListAdapter.ViewHolder> {
   Context context;
   OnItemClickListener  mOnItemClickListener ;
    List<Video> mData;
    /**
     * Edit-mode flag read on every bind; when true each row's checkbox is shown and drawn selected
     * or unselected from its item.
     */
    boolean mEditOrCancel;
    /**
     * Rebinds every row after the flag changes, so all checkboxes appear or vanish together.
     */
    public void showCheckBox(boolean cancelVisiable) {
        this.mEditOrCancel = cancelVisiable;
        notifyDataSetChanged();
    }
    /**
     * Stores the caller's list reference, not a copy, so the caller's later edits show once a
     * notify method is called.
     */
    public PictureListAdapter( List data,Context activity,OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener=onItemClickListener;
        this.context = activity;
        this.mData = data;
    }

    @Override
    public PictureListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.picture_adapter, parent, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }
    /**
     * Returns 0 when no WindowManager is obtained, because a freshly built DisplayMetrics keeps
     * its fields at zero.
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics.heightPixels;
    }
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics.widthPixels;
    }
    /**
     * Adds 0.5 before truncating so the result rounds to nearest: 10dp at density 2.75 gives 27.5
     * + 0.5 = 28px.
     */
    public static int dp2px(Context context, float dpValue) {
        return (int) (dpValue * getScreenDensity(context) + 0.5);
    }

    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.tv_file_name.setText(mData.get(position).title);
        int padding=holder.item.getPaddingLeft();
        // Treats the row's left padding as applying on both sides of each of three cells; with a
        // 1080px screen and 12px padding, (1080 - 72) / 3 = 336px.
        int width=(ScreenUtils.getScreenWidth(context,false)-6*padding)/3;
        Log.e("pading",ScreenUtils.getScreenWidth(context,false)+"|"+width);
        // Keep the thumbnail at the screen's aspect ratio
        double rat=(double)ScreenUtils.getScreenHeight(context,false)/(double)ScreenUtils.getScreenWidth(context,false);
        // For a 2340x1080 screen the ratio is about 2.167, so a 336px-wide cell becomes 728px
        // tall.
        int height=(int)(width*rat);
        Log.e("pading",""+rat);
        if (mEditOrCancel){
            holder.iv_checkbox.setVisibility(View.VISIBLE);
        if (mData.get(position).isSelect){
            holder.iv_checkbox.setBackgroundResource(R.mipmap.icon_check_select);
        }else {
            holder.iv_checkbox.setBackgroundResource(R.drawable.shape_circle_check);

        }
        }else {
            holder.iv_checkbox.setVisibility(View.GONE);

        }
        // The position passed on is the one captured when this row was bound.
        holder.iv_checkbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener!=null){
                    mOnItemClickListener.onItemDeleteClick(position);
                }


            }
        });
        // The image view is resized before Glide loads into it, so the thumbnail fills the
        // computed cell.
        ViewGroup.LayoutParams layoutParams=holder.iv.getLayoutParams();
        layoutParams.width=width;
        layoutParams.height=height;
        holder.iv.setLayoutParams(layoutParams);
        Glide.with(context)
                .load(mData.get(position).image)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(holder.iv);

        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener!=null){
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });

    }
    public interface OnItemClickListener {
        void  onItemClick(int position);

        void onItemDeleteClick(int position);
    }
    @Override
    public int getItemCount() {
        return mData.size();
    }
    /**
     * Holds the root view, whose padding feeds the cell width, plus the image, title and checkbox
     * views.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
       View item;
        ImageView iv;
       TextView tv_file_name;
       ImageView iv_checkbox;
        ViewHolder(View view) {
            super(view);
            item=view;
            iv= view.findViewById(R.id.iv_image);
            tv_file_name= view.findViewById(R.id.tv_file_name);
            iv_checkbox=view.findViewById(R.id.iv_checkbox);
        }
    }
}
