/*
 * Drives MainActivity's record tab under Robolectric and checks, through the shadow MediaRecorder,
 * the size, bit rate and audio source each recording is set up with. Each test builds the activity
 * and clicks a record button, then goes through the dialog and the capture grant with helpers from
 * RecordTestSupport. It then moves the main looper's clock forward to check the elapsed-time
 * label, pause and stop. Saved options are read back through prefs() and through a second
 * MainActivity, and permission requests are answered with receiveResult.
 */
package com.valrobex.lupingds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.elmemex.base.BaseApplication;
import com.valrobex.lupingds.fragment.Fragment1;
import com.valrobex.lupingds.service.MediaProjectionService;
import com.valrobex.lupingds.service.SmartViewService;
import com.valrobex.lupingds.utils.FileUtils;
import com.valrobex.lupingds.widget.SmoothCheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

/** The recording options, and recording from the record tab. */
public class RecorderTest extends RecordTestSupport {

    /**
     * A landscape recording without sound: the recorder gets a width larger than its height, an
     * audio source other than the microphone and a bit rate of 2,000,000.
     */
    @Test
    public void landscapeRecordingCountsDownTicksPausesAndSaves() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_record_hori).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        MediaProjectionService service = allowCapture(main);
        ShadowMediaRecorder recorder = countDown(main, service);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertTrue(recorder.getVideoWidth() > recorder.getVideoHeight());
        assertFalse(recorder.getAudioSource() == MediaRecorder.AudioSource.MIC);
        assertEquals(2_000_000, recorder.getVideoEncodingBitRate());
        // Two seconds of looper time after the countdown show as 00:02 on the landscape label.
        advance(2000);
        assertEquals("00:02", text(main, R.id.tv_hori));

        // Pausing freezes the label, so the 3000 ms that pass while paused leave it at 00:02.
        // After resuming, another 1000 ms bring it to 00:04.
        main.findViewById(R.id.tv_record_hori_play_pause).performClick();
        assertEquals("继续", text(main, R.id.tv_record_hori_play_pause));
        advance(3000);
        assertEquals("00:02", text(main, R.id.tv_hori));
        main.findViewById(R.id.tv_record_hori_play_pause).performClick();
        advance(1000);
        assertEquals("00:04", text(main, R.id.tv_hori));

        // Stopping completes asynchronously, so the test polls for the success toast. After it,
        // the recording flag is cleared, the label is back to its idle text and the movies folder
        // holds exactly one .mp4 file.
        main.findViewById(R.id.tv_record_hori_stop).performClick();
        waitFor(() -> "录制成功，请前往视频列表查看".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(BaseApplication.isRecording);
        assertEquals("点击横屏录制", text(main, R.id.tv_hori));
        File[] saved = FileUtils.getMoviesDir(main).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".mp4"));

        // Sound switched on, then the running capture is reused: the new recording has sound.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ((CompoundButton) main.findViewById(R.id.sw_hasVoice)).setChecked(true);
        // The second start answers no dialog and grants no new capture, and the same service
        // object is passed to countDown. With sound now on, the recorder's source is the
        // microphone.
        main.findViewById(R.id.iv_record_hori).performClick();
        assertEquals(MediaRecorder.AudioSource.MIC, countDown(main, service).getAudioSource());
        main.findViewById(R.id.tv_record_hori_stop).performClick();
        // Waits for the second recording to stop, so the test does not end with the recording flag
        // still set.
        waitFor(() -> !BaseApplication.isRecording);
    }

    /**
     * A portrait recording with checkbox_xh chosen and sound on: the height exceeds the width, the
     * bit rate is 8,000,000 and audio comes from the microphone.
     */
    @Test
    public void portraitRecordingUsesTheChosenQualityAndSound() throws Exception {
        // The audio permission is granted before the activity is built, so the sound switch can be
        // set directly before recording.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.checkbox_xh).performClick();
        ((CompoundButton) main.findViewById(R.id.sw_hasVoice)).setChecked(true);
        main.findViewById(R.id.iv_record_vert).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        ShadowMediaRecorder recorder = countDown(main, allowCapture(main));
        assertTrue(recorder.getVideoHeight() > recorder.getVideoWidth());
        assertEquals(8_000_000, recorder.getVideoEncodingBitRate());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());

        // While a recording runs, the landscape button shows only a toast telling the user to stop
        // the current recording first. The portrait stop button then ends the recording.
        main.findViewById(R.id.iv_record_hori).performClick();
        assertEquals("正在录制中，请先停止本次录屏", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.tv_record_vert_stop).performClick();
        waitFor(() -> !BaseApplication.isRecording);
    }

    /**
     * Checks that the quality choice and the sound and floating-window switches are saved, and
     * that each switch falls back to off when its permission is not given.
     */
    @Test
    public void optionsAreKeptAndAskTheirPermissions() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Choosing checkbox_h stores 1 under recorder_px. A fresh MainActivity restores that
        // choice, with checkbox_m left unchecked.
        main.findViewById(R.id.checkbox_h).performClick();
        assertEquals(1, prefs().getInt("recorder_px"));
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((SmoothCheckBox) again.findViewById(R.id.checkbox_h)).isChecked());
        assertFalse(((SmoothCheckBox) again.findViewById(R.id.checkbox_m)).isChecked());

        // Declining the sound dialog leaves the switch off and has_voice false. Accepting it
        // starts a permission request, and once RECORD_AUDIO is granted and reported back as
        // granted, has_voice becomes true.
        CompoundButton voice = again.findViewById(R.id.sw_hasVoice);
        voice.setChecked(true);
        button(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(voice.isChecked());
        assertFalse(prefs().getBoolean("has_voice"));
        voice.setChecked(true);
        button(DialogInterface.BUTTON_POSITIVE);
        Intent ask = shadowOf(again).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(again).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.RECORD_AUDIO})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        assertTrue(prefs().getBoolean("has_voice"));

        // Turning the floating switch on and accepting opens the overlay permission settings
        // screen. Coming back with RESULT_CANCELED, while overlays are still not allowed, unchecks
        // the switch.
        CompoundButton floating = again.findViewById(R.id.sw_hasFloat);
        floating.setChecked(true);
        button(DialogInterface.BUTTON_POSITIVE);
        Intent overlay = shadowOf(again).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        shadowOf(again).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        assertFalse(floating.isChecked());

        // With overlays allowed, the switch turns on without that screen. After capture is
        // granted, has_float is saved and the projection service starts, followed by
        // SmartViewService.
        ShadowSettings.setCanDrawOverlays(true);
        floating.setChecked(true);
        MediaProjectionService service = allowCapture(again);
        assertTrue(prefs().getBoolean("has_float"));
        assertEquals(MediaProjectionService.class.getName(),
                shadowOf(again).getNextStartedService().getComponent().getClassName());
        assertEquals(SmartViewService.class.getName(),
                shadowOf(again).getNextStartedService().getComponent().getClassName());
        // Four seconds later nothing is recording and the service's recorder field is still null,
        // so turning on the floating window alone starts no recording.
        advance(4000);
        assertFalse(BaseApplication.isRecording);
        assertNull(field(service, "recorder"));
    }
}
