/*
 * Exercises the floating ball run by SmartViewService. showBall grants the overlay permission,
 * starts the service, and reads the ball, its expanded panel, its collapsed icon and the circle
 * menu from private fields. Tests then click menu items by index and run posted work with advance.
 * They check the recording flag, the icon's timer, saved files and the main screen's labels.
 * ScreenImage gives the capture's image reader a full frame of pixels so a screenshot can be
 * written. showBall must run first, since the other helpers use the fields it sets.
 */
package com.valrobex.lupingds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.Image;
import android.media.ImageReader;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elmemex.base.BaseApplication;
import com.valrobex.lupingds.service.MediaProjectionService;
import com.valrobex.lupingds.service.SmartViewService;
import com.valrobex.lupingds.utils.FileUtils;
import com.valrobex.lupingds.widget.CircleMenuLayout;
import com.valrobex.lupingds.xfloatview.XFloatView;

import org.junit.Test;

import java.nio.ByteBuffer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The floating ball drives the recording, takes screenshots, hides, goes home and opens the camera. */
public class FloatTest extends RecordTestSupport {
    private MainActivity main;
    private Object ball;
    private CircleMenuLayout menu;

    private void showBall() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SmartViewService.start(main);
        // Robolectric doesn't create a started service by itself, so the service is built here and
        // its private smartView field read.
        ball = field(Robolectric.buildService(SmartViewService.class).create().get(), "smartView");
        menu = panel().findViewById(R.id.circle_layout);
        // Once the service is created, the panel is already attached.
        assertTrue(panel().getFloatRootView().isAttachedToWindow());
    }

    private XFloatView panel() throws Exception {
        return (XFloatView) field(ball, "mSmartPanel");
    }

    private XFloatView icon() throws Exception {
        return (XFloatView) field(ball, "mSmartIcon");
    }

    /**
     * After clicking the menu child at that index, advance(0) runs what the click posted.
     */
    private void tap(int item) {
        menu.getChildAt(item).performClick();
        advance(0);
    }

    private static String label(View item) {
        return ((TextView) item.findViewById(R.id.tv_circle_item)).getText().toString();
    }

    /** The screen's frame as a device's image reader gives it: the pixels, here all red. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class ScreenImage extends ShadowImageReader.ShadowSurfaceImage {
        @Implementation
        protected Image.Plane[] getPlanes() {
            // Four bytes per pixel: a 1080×1920 frame, for example, needs 8,294,400 bytes.
            // ByteBuffer's default big-endian order lays each int out as the bytes FF 00 00 FF.
            ByteBuffer pixels = ByteBuffer.allocate(getWidth() * getHeight() * 4);
            while (pixels.hasRemaining()) pixels.putInt(0xFF0000FF);
            // Filling left the position at the end; rewinding to 0 lets the reader of getBuffer
            // start at the first pixel.
            pixels.rewind();
            return new Image.Plane[]{new Image.Plane() {
                public int getRowStride() {
                    // Rows are packed with no padding, so the row stride is the width times the
                    // pixel stride of 4.
                    return getWidth() * 4;
                }

                public int getPixelStride() {
                    return 4;
                }

                public ByteBuffer getBuffer() {
                    return pixels;
                }
            }};
        }
    }

    @Test
    @Config(shadows = ScreenImage.class)
    public void ballStartsPausesResumesShootsAndStops() throws Exception {
        showBall();
        // Before capture is allowed, item 5 asks for capture consent, which allowCapture answers;
        // recording has not started yet.
        tap(5);
        MediaProjectionService capture = allowCapture(main);
        assertFalse(BaseApplication.isRecording);

        // Item 0 starts recording, attaches the icon and makes item 1 visible.
        tap(0);
        assertTrue(BaseApplication.isRecording);
        assertTrue(icon().getFloatRootView().isAttachedToWindow());
        assertEquals(View.VISIBLE, menu.getChildAt(1).getVisibility());
        // Two seconds of clock show as 00:02 both on the icon and on the main screen.
        advance(2000);
        assertEquals("00:02", ((TextView) icon().findViewById(R.id.tv_icon_time)).getText().toString());
        assertEquals("00:02", text(main, R.id.tv_hori));

        long now = SystemClock.uptimeMillis();
        View iconView = icon().getFloatRootView();
        // A DOWN and an UP at the same point, 50 ms apart, make a tap on the icon, which brings
        // the panel back.
        iconView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        iconView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        advance(0);
        assertTrue(panel().getFloatRootView().isAttachedToWindow());
        // Item 0 now toggles pause. The main screen's button reads 继续 while paused and 暂停 after
        // resuming.
        tap(0);
        assertEquals("继续", text(main, R.id.tv_record_hori_play_pause));
        tap(0);
        assertEquals("暂停", text(main, R.id.tv_record_hori_play_pause));

        Surface screen = ((ImageReader) field(capture, "imageReader")).getSurface();
        // Drawing red into the image reader's surface gives it a frame whose planes come from
        // ScreenImage. Item 5 then saves it as a PNG.
        Canvas frame = screen.lockCanvas(null);
        frame.drawColor(Color.RED);
        screen.unlockCanvasAndPost(frame);
        tap(5);
        waitFor(() -> "保存成功,请前往图片列表查看".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(FileUtils.getPicturesDir(main).listFiles()[0].getName().endsWith(".png"));

        // Item 1 stops recording, saves exactly one video and resets both the menu label and the
        // main screen's text.
        tap(1);
        waitFor(() -> "录制成功，请前往视频列表查看".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(BaseApplication.isRecording);
        assertEquals("开始", label(menu.getChildAt(0)));
        assertEquals(1, FileUtils.getMoviesDir(main).listFiles().length);
        assertEquals("点击横屏录制", text(main, R.id.tv_hori));
    }

    @Test
    public void ballOpensTheCameraGoesHomeAndHides() throws Exception {
        showBall();
        // Item 4 toggles the anchor view, flipping its label between 关闭主播 and 打开主播.
        tap(4);
        assertEquals("关闭主播", label(menu.getChildAt(4)));
        XFloatView anchor = (XFloatView) field(panel(), "mSmartAnchorView");
        assertTrue(anchor.getFloatRootView().isAttachedToWindow());
        tap(4);
        assertEquals("打开主播", label(menu.getChildAt(4)));
        assertFalse(anchor.getFloatRootView().isAttachedToWindow());

        // Item 3 starts MainActivity with FLAG_ACTIVITY_NEW_TASK set.
        tap(3);
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ((CompoundButton) main.findViewById(R.id.sw_hasFloat)).setChecked(true);
        // The switch was checked first, so item 2 can be seen to clear it along with has_float
        // while detaching both panel and icon.
        tap(2);
        assertFalse(panel().getFloatRootView().isAttachedToWindow());
        assertFalse(icon().getFloatRootView().isAttachedToWindow());
        assertFalse(prefs().getBoolean("has_float"));
        assertFalse(((CompoundButton) main.findViewById(R.id.sw_hasFloat)).isChecked());
    }
}
