/*
 * Tests the tools tab, Fragment4, hosted in a bare AppCompatActivity, together with each tool it
 * opens. openTab puts the tab into a new host. click presses an entry, builds whatever activity
 * that press started and keeps its controller in tool, so a test can drive the tool's lifecycle.
 * Sensor, camera, location and audio input come from Robolectric shadows: sensor values reach the
 * tools through send, and camera surfaces are created by hand in preview. The tests then read the
 * tools' text views, and torch, preview and release state from the shadows.
 */
package com.sr.cejuyiczclds;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.elmemex.base.BaseConstant;
import com.sr.cejuyiczclds.activity.CompassActivity;
import com.sr.cejuyiczclds.activity.CycleRulerActivity;
import com.sr.cejuyiczclds.activity.DistanceActivity;
import com.sr.cejuyiczclds.activity.HorizontalActivity;
import com.sr.cejuyiczclds.activity.MirrorActivity;
import com.sr.cejuyiczclds.activity.RulerActivity2;
import com.sr.cejuyiczclds.activity.SoundActivity;
import com.valrobex.lupingds.TestSupport;
import com.valrobex.lupingds.fragment.Fragment4;
import com.valrobex.lupingds.xfloatview.surfacecamera.Cameras.CameraSurfaceHolder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import kotlin.Lazy;

/** The tools tab (Fragment4 in a plain host) and the tools it opens. */
public class ToolsTest extends TestSupport {
    /**
     * Replaced on every openTab; a test that opens the tab twice drives only the newest host.
     */
    private ActivityController<AppCompatActivity> host;
    private Fragment4 tab;
    /**
     * The controller of the tool activity most recently built by click, used by tests that pause
     * or destroy the tool.
     */
    private ActivityController<? extends Activity> tool;

    private void openTab() {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup();
        tab = new Fragment4();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // The same always-true waitFor follows each action in this class as a settle step.
        waitFor(() -> true);
    }

    /** Clicks a tool entry; the activity it started, shown, or null if none started. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T click(int entry) throws Exception {
        tab.requireView().findViewById(entry).performClick();
        waitFor(() -> true);
        Intent next = shadowOf(host.get()).getNextStartedActivity();
        // Null when the entry started nothing, for example when a permission dialog, a toast or
        // the torch answered instead.
        if (next == null) return null;
        // The tool is built from the started intent's component class name, so any extras in the
        // intent reach it.
        tool = Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup();
        waitFor(() -> true);
        return (T) tool.get();
    }

    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private static SensorManager sensors() {
        return RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
    }

    private static Sensor sensor(int type) {
        // A sensor must be added to the shadow manager before the tool registers, or the tool has
        // nothing to listen to.
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensors()).addSensor(sensor);
        return sensor;
    }

    private static void send(Sensor sensor, float... values) {
        shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    private static String text(Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both zero, and there is no meta state; only the action and
        // position matter here.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A back camera (id 0) and a front one (id 1). */
    private static void cameras() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // facing 0 is CAMERA_FACING_BACK and 1 is CAMERA_FACING_FRONT, so the camera id and
            // its facing coincide.
            info.facing = id;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /** Brings the tool's camera surface up as the device does; the camera then previewing on it. */
    private static Camera preview(Activity tool) throws Exception {
        SurfaceView view = tool.findViewById(R.id.sv_camera);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Each registered callback gets surfaceCreated, which is where the tool opens its camera
        // and starts the preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        // Reaches the tool's CameraSurfaceHolder field, then the Camera field inside it.
        Camera camera = (Camera) field(field(tool, CameraSurfaceHolder.class), Camera.class);
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(holder, shadowOf(camera).getPreviewDisplay());
        return camera;
    }

    private static Object field(Object owner, Class<?> type) throws Exception {
        // Looks only at the owner's own class, not its superclasses, and only at exact type
        // matches; the first match wins.
        for (Field field : owner.getClass().getDeclaredFields()) {
            if (field.getType() == type) {
                field.setAccessible(true);
                return field.get(owner);
            }
        }
        throw new AssertionError("no " + type);
    }

    @Test
    public void declineOpensNothingAllowAsksAndOpensTheTool() throws Exception {
        openTab();
        // Without RECORD_AUDIO the press starts nothing and shows a permission dialog instead.
        assertNull(click(R.id.rel_decibel));
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertNotNull(findText(dialog.getWindow().getDecorView(), "录音机权限"));
        // The negative button closes the dialog and starts nothing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> true);
        assertNull(shadowOf(host.get()).getNextStartedActivity());

        assertNull(click(R.id.rel_decibel));
        ((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        Intent ask = shadowOf(host.get()).getNextStartedActivityForResult().intent;
        // The permission is granted before the result is delivered, so the host sees it held when
        // it handles the result.
        grant(RECORD_AUDIO);
        shadowOf(host.get()).receiveResult(ask, Activity.RESULT_OK, new Intent());
        waitFor(() -> true);
        assertEquals(SoundActivity.class.getName(), shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rulerReadsTheMarkInMillimetres() throws Exception {
        openTab();
        RulerActivity2 ruler = click(R.id.rel_ruler);
        View view = ruler.findViewById(R.id.ruler);
        // One inch is 25.4 mm, so ydpi / 25.4 pixels make one millimetre along the vertical axis.
        float pxPerMm = ruler.getResources().getDisplayMetrics().ydpi / 25.4f;
        touch(view, MotionEvent.ACTION_DOWN, 10, 20 * pxPerMm);
        assertEquals("20.0 mm", text(ruler, R.id.tv_length));
        touch(view, MotionEvent.ACTION_MOVE, 10, 35.5f * pxPerMm);
        assertEquals("35.5 mm", text(ruler, R.id.tv_length));
    }

    @Test
    public void compassShowsHeadingDirectionPlaceAndAdsOnlyOnline() throws Exception {
        fetchAdConfig();
        grant(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = sensor(Sensor.TYPE_MAGNETIC_FIELD);
        openTab();
        CompassActivity compass = click(R.id.rel_compass);
        // Gravity along z means the phone lies flat. A field of (0, 30, -40) points its horizontal
        // part along +y, which reads as 0° north.
        send(accelerometer, 0, 0, 9.8f);
        send(magnetic, 0, 30, -40);
        assertEquals("0°", text(compass, R.id.tv_degree));
        assertEquals("北", text(compass, R.id.tv_direction));
        // Moving the horizontal field to -x turns the reading to 90°, east.
        send(magnetic, -30, 0, -40);
        assertEquals("90°", text(compass, R.id.tv_degree));
        assertEquals("东", text(compass, R.id.tv_direction));
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.9042);
        here.setLongitude(116.4074);
        shadowOf(compass.getSystemService(LocationManager.class)).simulateLocation(here);
        // The location appears as latitude and longitude on two lines, with four decimals as
        // given.
        waitFor(() -> text(compass, R.id.tv_location).equals("纬度 39.9042\n经度 116.4074"));
        waitFor(() -> showsAd(compass));

        // Going offline stops the next compass press: nothing starts and a not-connected toast
        // appears.
        shadowOf(compass.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertNull(click(R.id.rel_compass));
        assertEquals("未连接到网络", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void decibelMeterShowsTheMicrophoneLevelUntilLeft() throws Exception {
        fetchAdConfig();
        grant(RECORD_AUDIO);
        // Arrays let the anonymous audio source read and change these values while the test runs.
        int[] amplitude = {1000};
        int[] reads = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                reads[0]++;
                // Samples alternate between +amplitude and -amplitude, so every sample has the
                // same magnitude.
                for (int i = 0; i < size; i++) data[offset + i] = (short) (i % 2 == 0 ? amplitude[0] : -amplitude[0]);
                return size;
            }
        });
        openTab();
        SoundActivity meter = click(R.id.rel_decibel);
        // 20·log10(1000) = 60, the level the meter shows for amplitude 1000.
        waitFor(() -> text(meter, R.id.tv_decibel).equals("60 dB"));
        amplitude[0] = 100;
        // Amplitude 100 gives 20·log10(100) = 40.
        waitFor(() -> text(meter, R.id.tv_decibel).equals("40 dB"));
        assertEquals("最低 40 dB", text(meter, R.id.tv_min));
        assertEquals("最高 60 dB", text(meter, R.id.tv_max));
        int average = Integer.parseInt(text(meter, R.id.tv_avg).replaceAll("\\D", ""));
        // The average covers readings at both levels, so it lies strictly between 40 and 60.
        assertTrue(average > 40 && average < 60);
        waitFor(() -> showsAd(meter));

        // After pause the read count must stay the same across 300 ms, which shows the microphone
        // is no longer read.
        tool.pause();
        Thread.sleep(300);
        int stopped = reads[0];
        Thread.sleep(300);
        assertEquals(stopped, reads[0]);
    }

    @Test
    public void distanceFromHeightAndTiltOverTheBackCamera() throws Exception {
        grant(CAMERA);
        cameras();
        Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER);
        openTab();
        DistanceActivity distance = click(R.id.rel_distance);
        Camera camera = preview(distance);
        // Camera 0 is the back camera set up by cameras().
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        send(accelerometer, 0, 6.93f, 6.93f);
        // atan(6.93 / 6.93) = 45°, from the y and z components.
        assertEquals("角度 45.0°", text(distance, R.id.tv_angle));
        // With the height field untouched, 1.50 m at 45° equals a height of 1.5 times tan 45°.
        assertEquals("距离 1.50 米", text(distance, R.id.tv_distance));
        ((EditText) distance.findViewById(R.id.et_height)).setText("2");
        // atan(8.4870 / 4.9) = 60°, and 2 × tan 60° ≈ 3.464, shown as 3.46.
        send(accelerometer, 0, 8.4870f, 4.9f);
        assertEquals("距离 3.46 米", text(distance, R.id.tv_distance));
        // Destroying the tool must release the camera it opened.
        tool.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void protractorMeasuresTheAngleBetweenItsArms() throws Exception {
        grant(CAMERA);
        openTab();
        CycleRulerActivity protractor = click(R.id.rel_protractor);
        View view = protractor.findViewById(R.id.protractor);
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        // This point is 100 px from the centre at 30° above the horizontal, since cos 30° ≈ 0.8660
        // and sin 30° = 0.5.
        touch(view, MotionEvent.ACTION_DOWN, cx + 100 * 0.8660f, cy - 50);
        assertEquals("60.0°", text(protractor, R.id.tv_angle));
        // The second point lies 100 px left of the centre on the horizontal, 150° away from the
        // first.
        touch(view, MotionEvent.ACTION_DOWN, cx - 100, cy);
        assertEquals("150.0°", text(protractor, R.id.tv_angle));
    }

    @Test
    public void levelShowsTheTiltOnBothAxes() throws Exception {
        Sensor accelerometer = sensor(Sensor.TYPE_ACCELEROMETER);
        openTab();
        HorizontalActivity level = click(R.id.rel_level);
        send(accelerometer, 0, 0, 9.8f);
        assertEquals("X 0.0°  Y 0.0°", text(level, R.id.tv_tilt));
        // atan(1.7018 / 9.2089) ≈ 10.5° and atan(-3.3518 / 9.2089) ≈ -20.0°: each axis is measured
        // against z.
        send(accelerometer, 1.7018f, -3.3518f, 9.2089f);
        assertEquals("X 10.5°  Y -20.0°", text(level, R.id.tv_tilt));
        View bubble = level.findViewById(R.id.v_bubble);
        // For this tilt the bubble moves to positive x and positive y.
        assertTrue(bubble.getTranslationX() > 0 && bubble.getTranslationY() > 0);
    }

    @Test
    public void levelEntryIsHiddenOnTheHuaweiChannel() throws Exception {
        openTab();
        assertEquals(View.VISIBLE, tab.requireView().findViewById(R.id.rel_level).getVisibility());
        // The first Lazy field of BaseConstant holds the channel. Its _value field is overwritten
        // so the lazy returns the new channel.
        Object channel = field(BaseConstant.INSTANCE, Lazy.class);
        Field value = channel.getClass().getDeclaredField("_value");
        value.setAccessible(true);
        value.set(channel, "_huawei");
        try {
            openTab();
            assertEquals(View.GONE, tab.requireView().findViewById(R.id.rel_level).getVisibility());
        } finally {
            // The channel is put back so that later tests, such as the SDK-list URL check, still
            // see _official.
            value.set(channel, "_official");
        }
    }

    @Test
    public void flashlightTogglesTheTorchAndIsOffWhenTheTabGoes() throws Exception {
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // Camera 0 has no flash and camera 1 has one, so the torch must be driven on camera 1.
        shadowOf(manager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(manager).addCamera("1", flash);
        openTab();
        // The flashlight starts no activity; its state is read from the shadow CameraManager
        // instead.
        click(R.id.rel_flashlight);
        assertTrue(shadowOf(manager).getTorchMode("1"));
        click(R.id.rel_flashlight);
        assertFalse(shadowOf(manager).getTorchMode("1"));
        click(R.id.rel_flashlight);
        assertTrue(shadowOf(manager).getTorchMode("1"));
        // Destroying the host, and the tab with it, turns the torch off.
        host.pause().stop().destroy();
        assertFalse(shadowOf(manager).getTorchMode("1"));
    }

    @Test
    public void mirrorShowsTheFrontCamera() throws Exception {
        grant(CAMERA);
        cameras();
        openTab();
        // The mirror opens camera 1, the front camera set up by cameras(), and previews on its
        // surface.
        Camera camera = preview(click(R.id.rel_mirror));
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        tool.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void tabShowsItsAdsAgainAfterAToolWasOpen() {
        fetchAdConfig();
        openTab();
        waitFor(() -> showsAd(host.get()));
        host.pause();
        // The pause and resume of the host stand in for a tool having been open; the ads must show
        // again afterwards.
        host.resume();
        waitFor(() -> showsAd(host.get()));
    }
}
