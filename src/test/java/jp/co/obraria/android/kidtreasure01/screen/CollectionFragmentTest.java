/*
 * Opens the collection screen from the top screen and checks its pager. Each page shows four stage
 * cells with their titles, and the jewel only for cleared stages, plus arrows that hide at either
 * end. It also checks which wallpapers are unlocked and how saving a wallpaper to Downloads
 * reports its result, with the server running and stopped. startWithCleared must run first: it
 * sets activity, which every other helper reads. Page and cell indexes map to stage numbers as
 * page * 4 + cell + 1.
 */
package jp.co.obraria.android.kidtreasure01.screen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.obraria.android.kidtreasure01.AppTest;
import jp.co.obraria.android.kidtreasure01.EscApplication;
import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.android.kidtreasure01.db.ItemDao;
import jp.co.obraria.android.kidtreasure01.db.StageDao;
import jp.co.obraria.android.kidtreasure01.entity.Wallpaper;
import jp.co.obraria.android.kidtreasure01.gui.MainActivity;
import jp.co.obraria.stub.ApiServer;

/**
 * The collection screen, opened with the top screen's collection button. The stand-in serves two
 * wallpapers: stages 1-4 and 5-8.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionFragmentTest extends AppTest {

    /**
     * Cell order on a page: index 0 is the page's first stage, so cell 1 of page 1 is stage 6.
     */
    private static final int[] CELLS = { R.id.cell_01, R.id.cell_02, R.id.cell_03, R.id.cell_04 };

    private MainActivity activity;

    /** Starts the app and marks the stages cleared as the stage end does (StageEndFragment). */
    private void startWithCleared(int... stageNos) throws Exception {
        // Waits for the top screen's initialization, since stages must be loaded before
        // getStageById can mark them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(activity::isInitDone);
        assertTrue(activity.isInitDone());
        StageDao dao = new StageDao(activity);
        dao.openWritable();
        for (int stageNo : stageNos) {
            // Sets both the application's Stage entity and the stored clear flag, so memory and
            // the database agree as after a real stage end.
            app().getStageById(stageNo).cleared = true;
            dao.updateClearFlag(stageNo, true);
        }
        dao.close();
    }

    private EscApplication app() {
        return (EscApplication) activity.getApplication();
    }

    /** Taps the collection button: the loading dialog shows until the list is in the pager. */
    private ViewPager openCollection() throws Exception {
        activity.findViewById(R.id.btn_collection).performClick();
        FragmentManager fm = activity.getFragmentManager();
        // Runs the pending transaction at once, so the loading dialog can be asserted as added
        // before the load completes.
        fm.executePendingTransactions();
        assertTrue(fm.findFragmentByTag("loading").isAdded());
        // The loading dialog is removed once the list is in the pager, whether or not the load
        // failed.
        waitFor(() -> fm.findFragmentByTag("loading") == null);
        assertNull(fm.findFragmentByTag("loading"));
        return (ViewPager) activity.findViewById(R.id.viewpager);
    }

    /** Back to the top screen (Robolectric's onBackPressed only finishes; the platform pops). */
    private void back() {
        // Pops the collection fragment so the next openCollection starts from the top screen's
        // buttons.
        activity.getFragmentManager().popBackStackImmediate();
    }

    /** Idles and draws one frame, which runs the pager's scroll (Robolectric draws nothing itself). */
    private void frame() {
        // Idles 1 s, then draws the decor view onto a small bitmap; the draw runs the pager's
        // computeScroll, so a page change from an arrow completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.getWindow().getDecorView()
                .draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }

    private DialogFragment dialog(String tag) {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    private String message(String tag) {
        return shadowOf((AlertDialog) dialog(tag).getDialog()).getMessage().toString();
    }

    private void answerYes(String tag) {
        ((AlertDialog) dialog(tag).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so the dialog's positive response, which starts the download, runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(View page, int cell) {
        return ((TextView) page.findViewById(CELLS[cell]).findViewById(R.id.text_stageno)).getText().toString();
    }

    private static Bitmap jewel(View page, int cell) {
        ImageView v = (ImageView) page.findViewById(CELLS[cell]).findViewById(R.id.img_jewel);
        return ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    private static ImageView image(ViewPager pager, int page) {
        // the pager adds the pages in order: the current one, then its right neighbour
        return (ImageView) pager.getChildAt(page).findViewById(R.id.img_wallpaper);
    }

    @Test
    public void listShowsStagesAndJewelsPerPageAndFallsBackToTheStoredListWhenServerIsDown()
            throws Exception {
        // Stages 1, 3 and 6 cleared: one jewel on page 0 at cell 2 (stage 3), one on page 1 at
        // cell 1 (stage 6), plus stage 1.
        startWithCleared(1, 3, 6);

        // server down, nothing stored: the error and no page
        server.stop();
        ViewPager pager = openCollection();
        assertEquals(activity.getString(R.string.err_server), message("error"));
        // With nothing stored from an earlier load, a failed load leaves the pager empty.
        assertEquals(0, pager.getAdapter().getCount());
        dialog("error").dismiss();
        back();

        // A new server on the default root and port, since the stopped one is not restarted.
        server = new ApiServer(ApiServer.DEFAULT_ROOT);
        server.start(ApiServer.DEFAULT_PORT);
        pager = openCollection();
        assertNull(dialog("error"));
        assertEquals(2, pager.getAdapter().getCount());
        for (int page = 0; page < 2; page++) {
            View view = pager.getChildAt(page);
            for (int cell = 0; cell < 4; cell++) {
                int stageNo = page * 4 + cell + 1;
                assertEquals("STAGE " + stageNo, title(view, cell));
                boolean cleared = stageNo == 1 || stageNo == 3 || stageNo == 6;
                // A cleared cell shows the stage's own jewel bitmap object; an uncleared cell
                // shows some other bitmap.
                assertEquals(cleared, jewel(view, cell) == app().getStageById(stageNo).jewel);
            }
        }
        View left = activity.findViewById(R.id.img_arrow_l);
        View right = activity.findViewById(R.id.img_arrow_r);
        // On the first page only the right arrow shows, on the last only the left, so with two
        // pages exactly one shows at either end.
        assertEquals(View.INVISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        right.performClick();
        frame();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.INVISIBLE, right.getVisibility());
        left.performClick();
        frame();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, left.getVisibility());
        back();

        // server down: the error, and the list stored by the last load
        server.stop();
        pager = openCollection();
        assertEquals(activity.getString(R.string.err_server), message("error"));
        // The list stored by the previous successful load fills the pager again, still two pages,
        // while the error is shown.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("STAGE 5", title(pager.getChildAt(1), 0));
        assertSame(app().getStageById(6).jewel, jewel(pager.getChildAt(1), 1));
    }

    @Test
    public void wallpaperWithAllFourStagesClearedIsUnlockedAndShowsItsImage() throws Exception {
        // Stages 1-7 cleared: the first wallpaper's four stages are all cleared, while the second
        // lacks stage 8.
        startWithCleared(1, 2, 3, 4, 5, 6, 7);
        ViewPager pager = openCollection();

        CollectionFragment fragment =
                (CollectionFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        assertTrue(((Wallpaper) fragment.wallpapers.get(0)).unlocked);
        assertFalse(((Wallpaper) fragment.wallpapers.get(1)).unlocked);
        ItemDao items = new ItemDao(activity);
        items.openReadable();
        // Unlocking also marks the first wallpaper's item free in ItemDao, and the locked one's
        // stays not free.
        assertTrue(items.isFree(1));
        assertFalse(items.isFree(2));
        items.close();

        ImageView unlocked = image(pager, 0);
        assertSame(((Wallpaper) fragment.wallpapers.get(0)).thumbnail,
                ((BitmapDrawable) unlocked.getDrawable()).getBitmap());
        ImageView locked = image(pager, 1);
        // A locked wallpaper shows no image, and tapping it opens no dialog.
        assertNull(locked.getDrawable());
        locked.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog("wallpaper"));
        unlocked.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.msg_wallpaper), message("wallpaper"));
    }

    @Test
    public void savingDownloadsIntoDownloadsAndTellsTheResultUnlessCancelled() throws Exception {
        startWithCleared(1, 2, 3, 4);
        ImageView unlocked = image(openCollection(), 0);

        unlocked.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answerYes("wallpaper");
        // The download runs in the background, so this waits until its result dialog appears; the
        // progress dialog is gone by then.
        waitFor(() -> dialog("saved") != null);
        assertEquals(activity.getString(R.string.success_wallpaper), message("saved"));
        assertNull(dialog("progress"));
        // The file goes to the public Downloads directory, under a folder named after the package,
        // with the same bytes the server holds in img/wallpaper1.png, and the media scanner is
        // told its path.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                activity.getPackageName() + "/wallpaper1.png");
        assertArrayEquals(Files.readAllBytes(new File(ApiServer.DEFAULT_ROOT, "img/wallpaper1.png").toPath()),
                Files.readAllBytes(saved.toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.getPath()));
        dialog("saved").dismiss();

        // cancelled before its result: the download task is held until the dialog is cancelled
        List<Runnable> held = new ArrayList<>();
        // Held tasks do not run, so the progress dialog can be cancelled before the download has
        // any result.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        try {
            unlocked.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            answerYes("wallpaper");
            assertTrue(dialog("progress").getDialog().isShowing());
            dialog("progress").getDialog().cancel();
            shadowOf(Looper.getMainLooper()).idle();
            // Running the held task after the cancel shows neither dialog, so a cancelled download
            // reports nothing.
            held.forEach(Runnable::run);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(dialog("progress"));
            assertNull(dialog("saved"));
        } finally {
            // Restores the normal executor so later tasks in this test and in other tests run
            // again.
            ShadowPausedAsyncTask.reset();
        }

        server.stop();
        unlocked.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answerYes("wallpaper");
        waitFor(() -> dialog("saved") != null);
        // With the server stopped, saving ends in the failure message in the same "saved" dialog.
        assertEquals(activity.getString(R.string.failed_wallpaper), message("saved"));
    }
}
