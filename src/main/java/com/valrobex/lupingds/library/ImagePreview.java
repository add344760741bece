package com.valrobex.lupingds.library;

import android.content.Context;
import android.content.Intent;

import com.valrobex.lupingds.library.view.listener.OnBigImageClickListener;
import com.valrobex.lupingds.library.view.listener.OnBigImageLongClickListener;
import com.valrobex.lupingds.library.view.listener.OnBigImagePageChangeListener;
import com.valrobex.lupingds.library.view.listener.OnOriginProgressListener;

import java.util.Collections;
import java.util.List;

/**
 * Full-screen preview of pictures: set it up with the builder calls, then start() opens
 * ImagePreviewActivity, which reads this set-up.
 */
public class ImagePreview {

    public enum LoadStrategy {
        /** The picture itself, as the path names it. */
        Default
    }

    private static final ImagePreview INSTANCE = new ImagePreview();

    private Context context;
    List<String> images = Collections.emptyList();
    int index;
    LoadStrategy loadStrategy = LoadStrategy.Default;
    int zoomTransitionDuration = 200;
    boolean enableDragClose;
    boolean enableUpDragClose;
    boolean enableClickClose;
    boolean showCloseButton;
    boolean showDownButton;
    boolean showShareButton;
    boolean showIndicator;
    int indicatorShapeResId;
    boolean showErrorToast;
    int errorPlaceHolder;
    int progressLayoutId;
    OnOriginProgressListener progressListener;
    OnBigImageClickListener bigImageClickListener;
    OnBigImageLongClickListener bigImageLongClickListener;
    OnBigImagePageChangeListener bigImagePageChangeListener;

    public static ImagePreview getInstance() {
        return INSTANCE;
    }

    public ImagePreview setContext(Context context) {
        this.context = context;
        return this;
    }

    /** The page shown first, counted from 0. */
    public ImagePreview setIndex(int index) {
        this.index = index;
        return this;
    }

    /** A single picture, by its path. */
    public ImagePreview setImage(String image) {
        this.images = Collections.singletonList(image);
        return this;
    }

    public ImagePreview setLoadStrategy(LoadStrategy loadStrategy) {
        this.loadStrategy = loadStrategy;
        return this;
    }

    /** Duration in ms of the zoom in and out on a double tap. */
    public ImagePreview setZoomTransitionDuration(int duration) {
        this.zoomTransitionDuration = duration;
        return this;
    }

    /** Whether a downward fling closes the preview. */
    public ImagePreview setEnableDragClose(boolean enable) {
        this.enableDragClose = enable;
        return this;
    }

    /** Whether an upward fling closes the preview. */
    public ImagePreview setEnableUpDragClose(boolean enable) {
        this.enableUpDragClose = enable;
        return this;
    }

    public ImagePreview setEnableClickClose(boolean enable) {
        this.enableClickClose = enable;
        return this;
    }

    public ImagePreview setShowCloseButton(boolean show) {
        this.showCloseButton = show;
        return this;
    }

    public ImagePreview setShowDownButton(boolean show) {
        this.showDownButton = show;
        return this;
    }

    public ImagePreview setShowShareButton(boolean show) {
        this.showShareButton = show;
        return this;
    }

    /** Whether the "page/pages" indicator shows. */
    public ImagePreview setShowIndicator(boolean show) {
        this.showIndicator = show;
        return this;
    }

    public ImagePreview setIndicatorShapeResId(int resId) {
        this.indicatorShapeResId = resId;
        return this;
    }

    public ImagePreview setShowErrorToast(boolean show) {
        this.showErrorToast = show;
        return this;
    }

    public ImagePreview setErrorPlaceHolder(int resId) {
        this.errorPlaceHolder = resId;
        return this;
    }

    public ImagePreview setBigImageClickListener(OnBigImageClickListener listener) {
        this.bigImageClickListener = listener;
        return this;
    }

    public ImagePreview setBigImageLongClickListener(OnBigImageLongClickListener listener) {
        this.bigImageLongClickListener = listener;
        return this;
    }

    /** The layout shown over a picture while it loads, and the listener told of the progress. */
    public ImagePreview setProgressLayoutId(int layoutId, OnOriginProgressListener listener) {
        this.progressLayoutId = layoutId;
        this.progressListener = listener;
        return this;
    }

    public ImagePreview setBigImagePageChangeListener(OnBigImagePageChangeListener listener) {
        this.bigImagePageChangeListener = listener;
        return this;
    }

    public void start() {
        context.startActivity(new Intent(context, ImagePreviewActivity.class));
        context = null;
    }
}
