/*
 * onCreate puts the service in the foreground and registers it with MediaProjectionHelper, through
 * which callers reach it. setProjection has to come first: without a projection, startRecorder and
 * capture report failure. The recording state (recorder, recordDisplay, output, file, callback) is
 * filled together by startRecorder and cleared together by closeRecorder, and
 * BaseApplication.isRecording follows it. release() ends a recording, frees the screenshot display
 * and stops the projection; it runs when called, from onDestroy, and when the projection itself
 * stops.
 */
package com.valrobex.lupingds.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;

import com.elmemex.base.BaseApplication;
import com.elmemex.base.util.SharedPreferencesUtil;
import com.valrobex.lupingds.interfaces.MediaProjectionNotificationEngine;
import com.valrobex.lupingds.interfaces.MediaRecorderCallback;
import com.valrobex.lupingds.interfaces.ScreenCaptureCallback;
import com.valrobex.lupingds.notifycation.NotificationHelper;
import com.valrobex.lupingds.utils.FileUtils;
import com.valrobex.lupingds.utils.MediaProjectionHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The foreground service that holds the screen capture: the MediaProjection, a virtual display
 * into an ImageReader for screenshots, and one into a MediaRecorder while recording.
 */
public class MediaProjectionService extends Service {
    /** Scale of the screen size and bit rate for "recorder_px" 0, 1 and 2. */
    private static final float[] SCALES = {0.5f, 0.75f, 1f};
    /**
     * Bits per second, chosen by the same index as SCALES: a "recorder_px" of 1 records at three
     * quarters of the screen size and 4 Mbit/s.
     */
    private static final int[] BIT_RATES = {2_000_000, 4_000_000, 8_000_000};

    /**
     * Null until setProjection receives a valid consent, and null again after release.
     */
    private MediaProjection projection;
    private VirtualDisplay captureDisplay;
    private VirtualDisplay recordDisplay;
    /**
     * Only created when setProjection is asked for screenshots; capture fails while it is null.
     */
    private ImageReader imageReader;
    private MediaRecorder recorder;
    /**
     * Kept open while recording, because the recorder writes through its file descriptor.
     */
    private FileOutputStream output;
    private File file;
    /**
     * Held from a successful start until stopRecorder passes it the result.
     */
    private MediaRecorderCallback callback;
    /**
     * Read once in onCreate; startRecorder uses only the larger and the smaller side, so the
     * orientation at creation does not affect recordings.
     */
    private int width;
    private int height;
    private int dpi;

    @Override
    public void onCreate() {
        super.onCreate();
        // An engine set on the helper takes precedence over the app's own channel notification.
        MediaProjectionNotificationEngine engine = MediaProjectionHelper.getInstance().getNotificationEngine();
        Notification notification = engine != null ? engine.getNotification()
                : NotificationHelper.getInstance().createSystem().build();
        // The service goes foreground before any projection exists, which is the order recent
        // Android versions require for screen capture.
        startForeground(1, notification);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        dpi = metrics.densityDpi;
        // Until this runs, the helper has no service to pass calls to.
        MediaProjectionHelper.getInstance().setService(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public boolean hasProjection() {
        return projection != null;
    }

    /** Takes the user's consent; with screenshots enabled, mirrors the screen into an ImageReader. */
    public void setProjection(int resultCode, Intent data, boolean isScreenCaptureEnable) {
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        projection = manager.getMediaProjection(resultCode, data);
        // A refused consent leaves the projection null, so no callback is registered and no
        // display is made.
        if (projection == null) return;
        // Capture ends with the projection, also when the user or the system stops it.
        projection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                release();
            }
        }, null);
        if (isScreenCaptureEnable) {
            // acquireLatestImage needs room for at least two images to skip ahead to the newest
            // frame.
            imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
            captureDisplay = projection.createVirtualDisplay("capture", width, height, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
        }
    }

    /**
     * Records the screen into a new mp4 of the movies folder, at the quality of "recorder_px", with
     * the microphone when sound was chosen, in the chosen orientation.
     */
    public void startRecorder(MediaRecorderCallback callback, boolean hasVoice, boolean isLandScape) {
        // A second start while recording fails rather than replacing the running recorder.
        if (projection == null || recorder != null) {
            callback.onFail();
            return;
        }
        // Clamped to 0..2 so any stored value indexes SCALES and BIT_RATES; for example, 5 records
        // at full size and 8 Mbit/s.
        int px = Math.max(0, Math.min(2, SharedPreferencesUtil.getInstance().getInt("recorder_px")));
        // On a 1080x2340 screen with index 1: 2340 × 0.75 = 1755, giving 1754 as the long side,
        // and 1080 × 0.75 = 810 as the short side; portrait records 810x1754.
        int longSide = even(Math.max(width, height) * SCALES[px]);
        int shortSide = even(Math.min(width, height) * SCALES[px]);
        int videoWidth = isLandScape ? longSide : shortSide;
        int videoHeight = isLandScape ? shortSide : longSide;
        File dir = FileUtils.getMoviesDir(this);
        dir.mkdirs();
        // The date-based name gives each recording a file of its own.
        file = new File(dir, FileUtils.getDateName("ScreenRecord") + ".mp4");
        recorder = new MediaRecorder();
        try {
            output = new FileOutputStream(file);
            // MediaRecorder needs its sources set before the output format, and the format before
            // the output file and encoders; this order keeps that.
            if (hasVoice) recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setOutputFile(output.getFD());
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (hasVoice) recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoSize(videoWidth, videoHeight);
            recorder.setVideoFrameRate(30);
            recorder.setVideoEncodingBitRate(BIT_RATES[px]);
            recorder.prepare();
            // The display can only be created after prepare(), once the recorder's input surface
            // exists, and it takes the video's size so the mirror fills the frame.
            recordDisplay = projection.createVirtualDisplay("record", videoWidth, videoHeight, dpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, recorder.getSurface(), null, null);
            recorder.start();
        } catch (IOException | RuntimeException e) {
            closeRecorder();
            file.delete();
            callback.onFail();
            return;
        }
        // Stored only after a successful start, so stopRecorder never reports to a failed start.
        this.callback = callback;
        BaseApplication.isRecording = true;
    }

    private static int even(float size) {
        // Rounds down to an even number, as H.264 encoders expect even sizes: 1755.5 gives 1754.
        return ((int) size) / 2 * 2;
    }

    public void pauseRecorder() {
        // MediaRecorder has pause and resume only from Android N; on older versions this does
        // nothing.
        if (recorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) recorder.pause();
    }

    public void resumeRecorder() {
        if (recorder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) recorder.resume();
    }

    /** Ends the recording; the callback gets the saved file, or a failure when nothing was recorded. */
    public void stopRecorder() {
        // With nothing recording, no callback is told; release() relies on this.
        if (recorder == null) return;
        boolean saved;
        try {
            // stop() throws when no valid data was written, for example when called right after
            // start; that counts as not saved.
            recorder.stop();
            saved = true;
        } catch (RuntimeException e) {
            saved = false;
        }
        closeRecorder();
        BaseApplication.isRecording = false;
        // The field is cleared before the callback is told, so no stale callback remains for the
        // next recording.
        MediaRecorderCallback done = callback;
        callback = null;
        if (saved) {
            done.onSuccess(file);
        } else {
            file.delete();
            done.onFail();
        }
    }

    private void closeRecorder() {
        // The recorder is released before the descriptor it writes to is closed.
        recorder.release();
        recorder = null;
        if (recordDisplay != null) recordDisplay.release();
        recordDisplay = null;
        try {
            if (output != null) output.close();
        } catch (IOException ignored) {
        }
        output = null;
    }

    /** The latest frame of the screen as a bitmap. */
    public void capture(ScreenCaptureCallback callback) {
        // The result is also null when no new frame has arrived since the last one was taken; that
        // also counts as a failure.
        Image image = imageReader == null ? null : imageReader.acquireLatestImage();
        if (image == null) {
            callback.onFail();
            return;
        }
        Image.Plane plane = image.getPlanes()[0];
        // Rows can be padded. With a 1080-wide screen, a 4352-byte row stride and 4-byte pixels,
        // each row holds 1088 pixels, so the bitmap is made that wide and the buffer copies
        // straight in.
        int rowPixels = plane.getRowStride() / plane.getPixelStride();
        Bitmap padded = Bitmap.createBitmap(rowPixels, image.getHeight(), Bitmap.Config.ARGB_8888);
        ByteBuffer buffer = plane.getBuffer();
        padded.copyPixelsFromBuffer(buffer);
        // Crops the padding off, leaving exactly the image's width.
        Bitmap bitmap = Bitmap.createBitmap(padded, 0, 0, image.getWidth(), image.getHeight());
        // Closing returns the buffer to the reader; with only two buffers, images that are never
        // closed would block new frames.
        image.close();
        callback.onSuccess(bitmap);
    }

    /** Stops a recording and gives the consent back. */
    public void release() {
        // Runs first so a recording in progress is finished and reported before the projection
        // stops.
        stopRecorder();
        if (captureDisplay != null) captureDisplay.release();
        if (imageReader != null) imageReader.close();
        if (projection != null) projection.stop();
        captureDisplay = null;
        imageReader = null;
        projection = null;
    }

    @Override
    public void onDestroy() {
        release();
        // Unregisters so the helper no longer hands out a destroyed service.
        MediaProjectionHelper.getInstance().setService(null);
        super.onDestroy();
    }
}
