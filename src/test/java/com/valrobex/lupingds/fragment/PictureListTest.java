/*
 * Tests Fragment3's picture grid over three single-colour PNGs that ffmpeg writes into the app's
 * pictures folder before each test. Setup hosts the tab with open and waits until the grid shows
 * three rows, and the small helpers click or read views in the tab's root. The tests cover the
 * preview activity opened from a row, edit mode's selection count and the confirmed delete, and a
 * reload after the tab is shown again and resumed.
 */
package com.valrobex.lupingds.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valrobex.lupingds.R;
import com.valrobex.lupingds.library.ImagePreviewActivity;
import com.valrobex.lupingds.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The picture tab's grid, preview, edit, select all and delete. */
public class PictureListTest extends ListTestSupport {
    private File dir;
    private Fragment3 tab;
    private View root;
    private RecyclerView grid;

    @Before
    public void screenshots() {
        dir = FileUtils.getPicturesDir(RuntimeEnvironment.getApplication());
        String[] colors = {"red", "green", "blue"};
        // Modified times are one second apart in the order red, green, blue, so blue is the
        // newest. Row 0 showing blue.png means the grid lists the newest picture first.
        for (int i = 0; i < 3; i++) {
            File png = new File(dir, colors[i] + ".png");
            // Each file is one 90x160 frame. run fails the test if ffmpeg exits with a non-zero
            // code.
            run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=" + colors[i] + ":s=90x160", "-frames:v", "1", png.getPath());
            png.setLastModified(1_000_000_000_000L + i * 1000L);
        }
        tab = open(new Fragment3());
        root = tab.mRootView;
        grid = root.findViewById(R.id.rv_list);
        // Three children means the grid's load has finished and each picture has a row.
        waitFor(() -> grid.getChildCount() == 3);
    }

    private void click(int id) {
        root.findViewById(id).performClick();
    }

    /**
     * Toggles a row's checkbox, after row has waited for that row to be laid out.
     */
    private void check(int row) {
        row(grid, row).findViewById(R.id.iv_checkbox).performClick();
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheGridAndPreviewsAPicture() {
        assertEquals("图片文件路径:" + dir.getAbsolutePath(), text(R.id.tv_path));
        assertEquals("blue.png", ((TextView) row(grid, 0).findViewById(R.id.tv_file_name)).getText().toString());
        // Tapping the image starts ImagePreviewActivity. The test builds that activity from the
        // started intent itself.
        row(grid, 0).findViewById(R.id.iv_image).performClick();
        Intent intent = shadowOf(host.get()).getNextStartedActivity();
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().visible().get();
        View page = ((ViewPager) preview.findViewById(R.id.sh_viewpager)).getChildAt(0);
        View progress = page.findViewById(R.id.sh_progress_view);
        // Once the picture has loaded, the progress view hides with its text at 100%, and the
        // close button stays gone.
        waitFor(() -> !progress.isShown());
        assertEquals("100%", ((TextView) page.findViewById(R.id.sh_progress_text)).getText().toString());
        assertEquals(View.GONE, preview.findViewById(R.id.sh_close).getVisibility());

        // The download button copies the picture into the public Pictures folder under the same
        // name, which the test checks by comparing lengths. Share starts an intent whose
        // EXTRA_INTENT carries a send intent with a stream URI ending in the file name.
        preview.findViewById(R.id.sh_down).performClick();
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "blue.png");
        assertEquals(new File(dir, "blue.png").length(), saved.length());
        preview.findViewById(R.id.sh_share).performClick();
        Intent send = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/blue.png"));

        // A down and an up event at one point, 50 ms apart, make a tap on the image. 500 ms later
        // the preview is finishing, so a single tap closes it.
        ImageView image = (ImageView) ((android.view.ViewGroup) page).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        advance(500);
        assertTrue(preview.isFinishing());
    }

    @Test
    public void editSelectsAllAndDeletesTheChosenPictures() {
        // Edit mode shows the bottom delete bar, with delete disabled until a row is checked.
        // Select all switches between all three rows and none, and with none checked delete is
        // disabled again.
        click(R.id.tv_edit);
        assertEquals("取消", text(R.id.tv_edit));
        assertEquals(View.VISIBLE, root.findViewById(R.id.mDeleteBottomDialog).getVisibility());
        assertFalse(root.findViewById(R.id.btn_delete).isEnabled());
        check(0);
        assertEquals("1", text(R.id.tv_select_num));
        click(R.id.select_all);
        assertEquals("3", text(R.id.tv_select_num));
        assertEquals("取消全选", text(R.id.select_all));
        click(R.id.select_all);
        assertEquals("0", text(R.id.tv_select_num));
        assertFalse(root.findViewById(R.id.btn_delete).isEnabled());

        // Rows 0 and 2 hold blue and red, so the dialog asks about 2 entries. Cancelling keeps all
        // three files, and confirming leaves only green.png.
        check(0);
        check(2);
        click(R.id.btn_delete);
        assertEquals("删除后不可恢复，是否删除这2个条目？", ((TextView) latestDialog().findViewById(R.id.tv_msg)).getText().toString());
        latestDialog().findViewById(R.id.btn_cancle).performClick();
        assertEquals(3, dir.list().length);
        click(R.id.btn_delete);
        latestDialog().findViewById(R.id.btn_sure).performClick();
        assertEquals("green.png", String.join(",", dir.list()));
        // After the delete the grid shrinks to one row and edit mode ends.
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals("编辑", text(R.id.tv_edit));
        assertEquals(View.GONE, root.findViewById(R.id.mDeleteBottomDialog).getVisibility());
    }

    @Test
    public void shownAgainAndResumedAfterAnEditListsEachPictureOnceUnselected() throws Exception {
        // A row is checked and edit mode is left before showAgainAndResume queues both reloads
        // behind both clears on the tab's own pool. The adapter must then hold three pictures, not
        // six, with no selection carried over, so checking one row gives a count of 1.
        click(R.id.tv_edit);
        check(0);
        click(R.id.tv_edit);
        showAgainAndResume(tab, tab.executorService);
        assertEquals(3, grid.getAdapter().getItemCount());
        click(R.id.tv_edit);
        check(0);
        assertEquals("1", text(R.id.tv_select_num));
    }
}
