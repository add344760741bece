/*
 * Reads every setting live from the ImagePreview singleton, so the activity needs no intent
 * extras. onCreate shows or hides the indicator and the three buttons, then fills a ViewPager
 * whose pages page() builds on demand. Each page is a FrameLayout holding the picture, an optional
 * progress layout on top, and a gesture detector for taps, double-tap zoom and closing flings.
 * Glide loads each picture and hides the progress layout when loading succeeds or fails. Download
 * and share both act on the path of the page currently shown.
 */
package com.valrobex.lupingds.library;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valrobex.lupingds.R;
import com.valrobex.lupingds.library.tool.file.FileUtil;
import com.valrobex.lupingds.library.view.listener.OnBigImagePageChangeListener;

import java.io.File;

/**
 * Shows the pictures that ImagePreview was set up with, full screen, one page each.
 */
public class ImagePreviewActivity extends AppCompatActivity {
    /**
     * This is the singleton itself, not a copy, so changes made to it after start() show up in
     * pages built later.
     */
    private final ImagePreview preview = ImagePreview.getInstance();
    private ViewPager viewPager;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sh_layout_preview);
        viewPager = findViewById(R.id.sh_viewpager);
        // show() returns the view even when it hides it, so the indicator reference is never
        // missing and its text is still set on each page change.
        indicator = show(R.id.sh_indicator, preview.showIndicator);
        // A value of 0 means no shape was set, and the layout's own background stays.
        if (preview.indicatorShapeResId != 0) indicator.setBackgroundResource(preview.indicatorShapeResId);
        // Listeners are set on hidden buttons too; a GONE view receives no clicks.
        show(R.id.sh_close, preview.showCloseButton).setOnClickListener(v -> finish());
        show(R.id.sh_down, preview.showDownButton).setOnClickListener(v -> download());
        show(R.id.sh_share, preview.showShareButton).setOnClickListener(v -> share());
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Read on every call, so the count follows whatever list the singleton holds now.
                return preview.images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The key object of each page is the page view itself, as instantiateItem returns
                // it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = page(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Captured once, when the activity is created; a listener set on ImagePreview
            // afterwards is never called.
            final OnBigImagePageChangeListener listener = preview.bigImagePageChangeListener;

            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                if (listener != null) listener.onPageScrolled(position, offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Counts from 1: page index 2 of 5 pictures reads "3/5".
                indicator.setText((position + 1) + "/" + preview.images.size());
                if (listener != null) listener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) listener.onPageScrollStateChanged(state);
            }
        });
        // ViewPager clamps an out-of-range index into 0..count-1, which is why the next line reads
        // getCurrentItem() rather than preview.index.
        viewPager.setCurrentItem(preview.index);
        // For an index of 7 with 3 pictures, the current item becomes 2 and the text reads "3/3".
        indicator.setText((viewPager.getCurrentItem() + 1) + "/" + preview.images.size());
    }

    /**
     * Generic so each caller gets the view type it assigns to without a cast; the id must exist in
     * sh_layout_preview.
     */
    private <T extends View> T show(int id, boolean show) {
        T view = findViewById(id);
        view.setVisibility(show ? View.VISIBLE : View.GONE);
        return view;
    }

    /** One picture, with the progress layout over it until it has loaded. */
    private View page(int position) {
        FrameLayout page = new FrameLayout(this);
        ImageView image = new ImageView(this);
        // -1 is MATCH_PARENT, so the picture fills the page.
        page.addView(image, new FrameLayout.LayoutParams(-1, -1));
        // Inflated with the page as parent only for its layout params and not attached, so it can
        // be added above the image.
        View progress = preview.progressLayoutId == 0 ? null
                : LayoutInflater.from(this).inflate(preview.progressLayoutId, page, false);
        if (progress != null) {
            page.addView(progress);
            // This activity reports only 0 here and, on success, 100.
            if (preview.progressListener != null) preview.progressListener.progress(progress, 0);
        }
        GestureDetector detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the rest of the gesture coming to this view;
                // without it, taps, long presses and flings would never be detected.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed tap excludes the first tap of a double tap, so zooming never
                // triggers the click or closes the preview.
                if (preview.bigImageClickListener != null) {
                    preview.bigImageClickListener.onClick(ImagePreviewActivity.this, image, position);
                }
                if (preview.enableClickClose) finish();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (preview.bigImageLongClickListener != null) {
                    preview.bigImageLongClickListener.onLongClick(ImagePreviewActivity.this, image, position);
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles between two zoom levels: any scale above 1 goes back to 1, otherwise the
                // picture doubles.
                float scale = image.getScaleX() > 1 ? 1 : 2;
                image.animate().scaleX(scale).scaleY(scale).setDuration(preview.zoomTransitionDuration);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only mostly vertical flings count. Positive velocityY is downward and needs
                // enableDragClose; for example, vx 300 with vy -900 is upward and needs
                // enableUpDragClose.
                if (Math.abs(velocityY) > Math.abs(velocityX)
                        && (velocityY > 0 ? preview.enableDragClose : preview.enableUpDragClose)) {
                    finish();
                }
                return true;
            }
        });
        // The detector's result is returned, so the true from onDown claims the touch stream.
        image.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
        // The request is tied to this activity, so Glide cancels it when the activity is
        // destroyed.
        Glide.with(this).load(preview.images.get(position)).error(preview.errorPlaceHolder)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirst) {
                        loaded(progress);
                        if (preview.showErrorToast) {
                            Toast.makeText(ImagePreviewActivity.this, R.string.preview_failed, Toast.LENGTH_SHORT).show();
                        }
                        // Returning false lets Glide still put the error placeholder into the
                        // image.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirst) {
                        // The 100 is sent before loaded() calls finish(), so the listener sees
                        // full progress first.
                        if (progress != null && preview.progressListener != null) {
                            preview.progressListener.progress(progress, 100);
                        }
                        loaded(progress);
                        // Returning false lets Glide set the drawable into the image itself.
                        return false;
                    }
                }).into(image);
        return page;
    }

    private void loaded(View progress) {
        // This page has no progress layout, because none was configured.
        if (progress == null) return;
        progress.setVisibility(View.GONE);
        if (preview.progressListener != null) preview.progressListener.finish(progress);
    }

    private File current() {
        // The page's string is treated as a file path; both download and share depend on that.
        return new File(preview.images.get(viewPager.getCurrentItem()));
    }

    /** Copies the picture shown into the public pictures folder. */
    private void download() {
        // The copy keeps the source's file name, so saving the same picture twice overwrites the
        // first copy.
        File dst = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), current().getName());
        boolean copied = FileUtil.copyFile(current(), dst);
        Toast.makeText(this, copied ? getString(R.string.preview_saved, dst.getParent()) : getString(R.string.preview_save_failed),
                Toast.LENGTH_SHORT).show();
    }

    private void share() {
        // The authority must match a FileProvider declared for this package, and getUriForFile
        // throws for files outside that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", current());
        Intent intent = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A chooser lets the user pick the receiving app each time.
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }
}
