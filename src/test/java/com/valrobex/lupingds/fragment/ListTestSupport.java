package com.valrobex.lupingds.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaMetadataRetriever;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.valrobex.lupingds.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** Hosts a list tab as the main screen's pager does, and makes real media files with ffmpeg. */
abstract class ListTestSupport extends TestSupport {
    protected ActivityController<AppCompatActivity> host;

    protected <F extends BaseFragment> F open(F fragment) {
        // FileProvider keeps the folders it resolved, as a process does; each test has new ones.
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().visible();
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        fragment.setUserVisibleHint(true);
        return fragment;
    }

    /** A 2 s video, w x h, made by ffmpeg, with the given modified time. */
    static File mp4(File dir, String name, int w, int h, long modified) {
        File file = new File(dir, name);
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=duration=2:size=" + w + "x" + h + ":rate=10",
                "-pix_fmt", "yuv420p", file.getPath());
        file.setLastModified(modified);
        feed(file);
        return file;
    }

    /** Tells the media retriever what the device's would read from the file: ffprobe's answer. */
    static void feed(File file) {
        String path = file.getAbsolutePath();
        for (String line : run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
                "stream=width,height:format=duration", "-of", "default=nw=1", path).split("\n")) {
            String[] kv = line.split("=");
            if (kv[0].equals("width")) ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, kv[1]);
            if (kv[0].equals("height")) ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, kv[1]);
            if (kv[0].equals("duration")) ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                    String.valueOf(Math.round(Double.parseDouble(kv[1]) * 1000)));
        }
    }

    static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertEquals(out, 0, process.waitFor());
            return out;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The row's view once the list has laid it out. */
    static View row(RecyclerView list, int position) {
        waitFor(() -> !list.hasPendingAdapterUpdates() && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Shows the tab again and resumes it while its two-thread pool is busy, so both reloads are
     * queued after both clears, then lets them run to the end.
     */
    protected void showAgainAndResume(BaseFragment tab, ExecutorService pool) throws InterruptedException {
        CountDownLatch busy = new CountDownLatch(1);
        for (int i = 0; i < 2; i++) {
            pool.execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
        tab.setUserVisibleHint(true);
        host.pause().resume();
        busy.countDown();
        pool.shutdown();
        assertTrue(pool.awaitTermination(10, TimeUnit.SECONDS));
        advance(0);
    }
}
