/*
 * Tests Fragment2's video list and VideoPlayActivity over two 2-second MP4 files that ffmpeg makes
 * in the app's movies folder before each test: one 320x240 and one 240x320, the tall one newer.
 * openTab hosts the tab and waits until the adapter and the laid-out children both reach the
 * expected count. click presses a view in a row and returns the activity intent that press
 * started, which the tests then build themselves. player gives the shadow media player a 2000 ms
 * length for the path before building the player activity, so playback can start.
 */
package com.valrobex.lupingds.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.valrobex.lupingds.MRApplication;
import com.valrobex.lupingds.R;
import com.valrobex.lupingds.activity.VideoPlayActivity;
import com.valrobex.lupingds.fromwjm.ui.activity.BuyVipActivity;
import com.valrobex.lupingds.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The video tab with its rename, delete, play, trim, share and export. */
public class VideoListTest extends ListTestSupport {
    private File dir;
    private RecyclerView list;

    @Before
    public void recordings() {
        dir = FileUtils.getMoviesDir(RuntimeEnvironment.getApplication());
        // tall.mp4 is modified 100,000,000,000 ms later, so newest-first order puts it at row 0.
        mp4(dir, "wide.mp4", 320, 240, 1_000_000_000_000L);
        mp4(dir, "tall.mp4", 240, 320, 1_100_000_000_000L);
    }

    private Fragment2 openTab(int rows) {
        Fragment2 tab = open(new Fragment2());
        list = tab.mRootView.findViewById(R.id.rv_subject);
        // Both counts are checked because the adapter can hold the rows before the RecyclerView
        // has laid them out.
        waitFor(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return tab;
    }

    private String text(int row, int id) {
        return ((TextView) row(list, row).findViewById(id)).getText().toString();
    }

    private Intent click(int row, int id) {
        row(list, row).findViewById(id).performClick();
        // Returns null when the click started no activity.
        return shadowOf(host.get()).getNextStartedActivity();
    }

    private static VideoPlayActivity player(Intent intent, String path) {
        // MediaInfo(2000, 0) gives a 2000 ms length, matching the 2 s files, and no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        return Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().visible().get();
    }

    /**
     * Row 0 is tall.mp4, 00:02 long, with a size in KB and a date-time string. videoOrientations
     * holds one entry per row in list order, giving [0, 1].
     */
    @Test
    public void listsNewestFirstThenRenamesAndDeletes() {
        openTab(2);
        assertNotNull(findText(list.getRootView(), "视频文件路径:" + dir.getAbsolutePath()));
        assertEquals("tall.mp4", text(0, R.id.tv_title));
        assertEquals("wide.mp4", text(1, R.id.tv_title));
        assertEquals("00:02", text(0, R.id.tv_duration));
        assertTrue(text(0, R.id.tv_size).matches("[\\d.]+KB"));
        assertTrue(text(0, R.id.tv_datetime).matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d"));
        assertEquals(Arrays.asList(0, 1), MRApplication.videoOrientations);

        // The rename field starts with the name without .mp4, which is 4 characters. Sixty typed
        // characters are cut to 50, so the file becomes fifty x's plus .mp4.
        click(0, R.id.iv_rename);
        AlertDialog rename = (AlertDialog) latestDialog();
        EditText name = (EditText) findText(rename.getWindow().getDecorView(), "tall");
        assertEquals(4, name.length());
        name.setText("x".repeat(60));
        assertEquals(50, name.length());
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(0, R.id.tv_title).equals("x".repeat(50) + ".mp4"));
        assertTrue(new File(dir, "x".repeat(50) + ".mp4").exists());

        // Cancelling keeps both files. Confirming removes the renamed file, leaves wide.mp4 as the
        // only row and shows the success toast.
        click(0, R.id.iv_delete);
        latestDialog().findViewById(R.id.btn_cancle).performClick();
        assertEquals(2, dir.list().length);
        click(0, R.id.iv_delete);
        latestDialog().findViewById(R.id.btn_sure).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(new File(dir, "x".repeat(50) + ".mp4").exists());
        assertEquals("wide.mp4", text(0, R.id.tv_title));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shownAgainAndResumedListsEachVideoOnce() throws Exception {
        // Resuming while the tab is shown queues both reloads behind both clears. Each video must
        // still appear once, and videoOrientations must hold two entries rather than four.
        Fragment2 tab = openTab(2);
        showAgainAndResume(tab, tab.executorService);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList(0, 1), MRApplication.videoOrientations);
    }

    @Test
    public void playsAndTrimsTheRangeLeftInViewIntoANewVideo() {
        openTab(2);
        // The image opens VideoPlayActivity, and the cut button's intent carries the file's
        // absolute path as videoPath.
        assertEquals(VideoPlayActivity.class.getName(), click(1, R.id.iv_image).getComponent().getClassName());
        Intent trim = click(1, R.id.iv_cut);
        String path = trim.getStringExtra("videoPath");
        assertEquals(new File(dir, "wide.mp4").getAbsolutePath(), path);
        VideoPlayActivity player = player(trim, path);
        // A video wider than it is tall makes the player request landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        xyz.doikki.videoplayer.player.VideoView video = player.findViewById(R.id.video_view);
        TextView range = player.findViewById(R.id.tv_range);
        waitFor(video::isPlaying);
        // Before any scrolling, the trim range covers the whole 2 s clip.
        assertTrue(range.getText().toString().startsWith("剪辑 00:00 - 00:02"));

        RecyclerView strip = player.findViewById(R.id.rv_frames);
        // Scrolling the frame strip by half its width moves the start to 00:01, half of 2000 ms.
        // After 600 ms the playback position is at least 1000 ms, so playback has moved to the new
        // start.
        strip.scrollBy(strip.getWidth() / 2, 0);
        assertTrue(range.getText().toString().startsWith("剪辑 00:01 - 00:02"));
        advance(600);
        assertTrue(video.getCurrentPosition() >= 1000);

        // Saving finishes the player once the cut is written. The new clip's name starts with four
        // digits, and ffprobe measures it at about 1 s, within 0.25 s.
        player.findViewById(R.id.btn_save).performClick();
        waitFor(player::isFinishing);
        File[] clips = dir.listFiles((d, name) -> name.matches("\\d{4}-.*\\.mp4"));
        assertEquals(1, clips.length);
        String seconds = run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", clips[0].getPath());
        assertEquals(1.0, Double.parseDouble(seconds.trim()), 0.25);

        // feed gives the shadow retriever the clip's metadata. Pausing and resuming the host
        // reloads the list, which then shows the clip first at 00:01.
        feed(clips[0]);
        host.pause().resume();
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        assertEquals(clips[0].getName(), text(0, R.id.tv_title));
        assertEquals("00:01", text(0, R.id.tv_duration));
    }

    @Test
    public void shareAndExportOpenTheBuyPageUnlessVip() {
        openTab(2);
        // Without a VIP login, both share and export open BuyVipActivity.
        assertEquals(BuyVipActivity.class.getName(), click(0, R.id.iv_share).getComponent().getClassName());
        assertEquals(BuyVipActivity.class.getName(), click(0, R.id.btn_export).getComponent().getClassName());

        // Setting isLogin true and vip_level 1 in user_info unlocks share. The send intent then
        // carries a URI from the app's FileProvider authority that points at tall.mp4.
        RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE).edit()
                .putBoolean("isLogin", true).putInt("vip_level", 1).commit();
        Intent send = click(0, R.id.iv_share).getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.valrobex.lupingds.fileProvider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/tall.mp4"));

        // Adds an external storage directory so the public DCIM folder can be written.
        ShadowEnvironment.addExternalDir("sdcard");
        // The app targets API 29, whose media provider ignores a given _data; Robolectric's fake
        // provider refuses it as scoped storage does.
        ShadowContentResolver.registerProviderInternal("media", null);
        // No toast appears during the click itself, only later, so the export runs asynchronously.
        // It leaves one copy of tall.mp4 in DCIM with the same length, and a success toast.
        int toasts = ShadowToast.shownToastCount();
        click(0, R.id.btn_export);
        assertEquals(toasts, ShadowToast.shownToastCount());
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        File[] exported = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles();
        assertEquals(1, exported.length);
        assertEquals(new File(dir, "tall.mp4").length(), exported[0].length());
        assertEquals("导出到相册成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trimRefusesAnEmptyClipAndReportsAFailedCut() throws Exception {
        // A text file named .mp4, given a 2000 ms duration, lets the trim screen load while making
        // the cut itself fail.
        File broken = new File(dir, "broken.mp4");
        Files.write(broken.toPath(), "not a video".getBytes());
        ShadowMediaMetadataRetriever.addMetadata(broken.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        VideoPlayActivity player = player(new Intent().putExtra("videoPath", broken.getPath()), broken.getPath());
        TextView range = player.findViewById(R.id.tv_range);
        RecyclerView strip = player.findViewById(R.id.rv_frames);
        View save = player.findViewById(R.id.btn_save);
        waitFor(() -> range.length() > 0);
        // Scrolling two widths stops the start at 00:02, an empty range, and saving it only shows
        // the prompt toast.
        strip.scrollBy(2 * strip.getWidth(), 0);
        assertTrue(range.getText().toString().startsWith("剪辑 00:02 - 00:02"));
        save.performClick();
        assertEquals("请滑动下方画面，选择要保留的片段", ShadowToast.getTextOfLatestToast());

        // Scrolling back a single width returns the start to 00:00, so the earlier scroll was
        // stopped at one width at most.
        strip.scrollBy(-strip.getWidth(), 0);
        assertTrue(range.getText().toString().startsWith("剪辑 00:00 - 00:02"));
        // The save button is disabled while the cut runs and comes back when the cut fails. The
        // failure toast shows, the folder still holds three files, and the player stays open.
        save.performClick();
        assertFalse(save.isEnabled());
        waitFor(save::isEnabled);
        assertEquals("剪辑保存失败", ShadowToast.getTextOfLatestToast());
        assertEquals(3, dir.list().length);
        assertFalse(player.isFinishing());
    }
}
