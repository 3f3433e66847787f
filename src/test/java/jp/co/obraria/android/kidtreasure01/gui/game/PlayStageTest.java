/*
 * Drives the app through Robolectric from the top screen, through the loading screen, into the
 * game screen, and plays a stage with simulated taps, flings, slot clicks and menu presses. Each
 * step is checked against the shown node image, the layer drawing, the dialogue text, the sounds
 * and the results handed between activities. chooseStage sets main and loaderIntent, and load sets
 * loader, gameIntent and game. Every later helper reads game, so a test must call chooseStage and
 * then load first. The shared time field gives every gesture a fresh down time, and relay passes
 * results back up the chain: game, then loader, then main.
 */
package jp.co.obraria.android.kidtreasure01.gui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import jp.co.obraria.action.Action;
import jp.co.obraria.android.escape.sound.SoundManager;
import jp.co.obraria.android.kidtreasure01.AppTest;
import jp.co.obraria.android.kidtreasure01.EscApplication;
import jp.co.obraria.android.kidtreasure01.GameManager;
import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.android.kidtreasure01.StagePrefs;
import jp.co.obraria.android.kidtreasure01.db.StageDao;
import jp.co.obraria.android.kidtreasure01.entity.Stage;
import jp.co.obraria.android.kidtreasure01.gui.MainActivity;
import jp.co.obraria.android.kidtreasure01.gui.PurchaseActivity;
import jp.co.obraria.net.HttpDownloader;

/**
 * A stage played from the top screen through the app's own screens, against the API stand-in's
 * sample stage (coordinates: SampleStageTest). The game area is 860x640 px at scale 1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w900dp-h800dp", shadows = PlayStageTest.ShadowBackActivity.class)
public class PlayStageTest extends AppTest {
    /** Back as on a device: Robolectric's ShadowActivity finishes without popping fragments. */
    @Implements(Activity.class)
    public static class ShadowBackActivity extends ShadowActivity {
        /**
         * Lets main.onBackPressed() leave a fragment shown on the top screen, such as stage
         * select, instead of finishing the whole activity.
         */
        @Implementation
        protected void onBackPressed() {
            // popBackStackImmediate returns false when the back stack is empty, so only then does
            // the activity finish.
            if (!realActivity.getFragmentManager().popBackStackImmediate()) {
                realActivity.finish();
            }
        }
    }

    /**
     * Set by chooseStage; started() reads its started-activity queue, and relay hands results to
     * it.
     */
    MainActivity main;
    /**
     * Set by each load call, so a test that loads twice keeps the first loader in a local variable
     * when it needs it later.
     */
    GameLoadingActivity loader;
    Intent loaderIntent;
    /**
     * Null when the loader finished without starting a game screen, as with the next stage, which
     * loads into the existing screen.
     */
    Intent gameIntent;
    /**
     * Stays unchanged when a load starts no new game screen, which lets a next-stage test assert
     * that the same instance is reused.
     */
    GameActivity game;
    /**
     * Every MediaPlayer the app creates, in creation order, so a test can pick out the one a BGM
     * action made.
     */
    ArrayList<MediaPlayer> bgms = new ArrayList<MediaPlayer>();
    /**
     * Base down time for MotionEvents; each gesture adds 1000 ms, so the first tap goes down at
     * 101000 and up at 101050.
     */
    long time = 100000;

    @Before
    public void playBgmFiles() {
        // Every data source gets media info of 1000 ms duration with no preparation delay, so BGM
        // files play without per-file registration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Records each new player so tests can count the ones created by an event's BGM action.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> bgms.add(player));
    }

    @After
    public void resetStatics() {
        // SoundManager is reached through getInstance() and outlives a test, so it is released
        // here; Action's skipping flag is cleared for the same reason.
        SoundManager.getInstance().release();
        Action.setSkipping(false);
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due;
        // idle(0) runs only tasks that are already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets real and looper time pass (background loads run meanwhile) until done, 10 s at most. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // Each round sleeps 25 ms of real time so background threads progress, then advances the
        // looper 10 ms so their posted results are delivered. After 300 rounds it returns without
        // failing, so callers assert the outcome themselves.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle(10);
        }
    }

    /** The last activity started for a result, or null. */
    Intent started() {
        Intent last = null;
        // Drains the queue and keeps only the last entry, so the next call sees only activities
        // started after this one; Robolectric records starts for the whole app, so starts made by
        // the loader show up here too.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(main).getNextStartedActivityForResult()) != null;) {
            last = r.intent;
        }
        return last;
    }

    /** Hands a finished activity's result to the one that started it. */
    static void relay(Activity from, Activity to, Intent request, int result) {
        // Runs the pending finish first, so isFinishing and the result code reflect what the
        // screen set.
        idle(0);
        assertTrue(from.isFinishing());
        assertEquals(result, shadowOf(from).getResultCode());
        // Delivers onActivityResult to the starting activity with the original request intent;
        // idle(600) then lets its follow-up run, such as hiding black_fade.
        shadowOf(to).receiveResult(request, result, null);
        idle(600);
    }

    static View stageButton(View v, int stageNo) {
        // Matches a view whose tag is a Stage with type 0 and the given stageNo; otherwise it
        // searches the children depth first and returns the first match, or null.
        if (v.getTag() instanceof Stage && ((Stage) v.getTag()).type == 0 && ((Stage) v.getTag()).stageNo == stageNo) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = stageButton(((ViewGroup) v).getChildAt(i), stageNo);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    View stageButton(int stageNo) {
        // Searches main's whole window, so buttons inside fragments such as stage select are found
        // too.
        return stageButton(main.getWindow().getDecorView(), stageNo);
    }

    /** Top screen -> new game -> the stage's cell -> fade; the loading screen's intent. */
    Intent chooseStage(int stageNo) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // waitFor blocks until the top screen reports its initialization done; before that, the
        // new-game button may not yet lead to stage select.
        waitFor(main::isInitDone);
        main.findViewById(R.id.btn_newgame).performClick();
        idle(100);
        // Throws NullPointerException if stage select has no stage-1 button after the 100 ms idle.
        stageButton(stageNo).performClick();
        // Tapping a stage only starts the fade; the loader is started once the 600 ms idle lets
        // the fade finish.
        assertNull(started());
        idle(600);
        return loaderIntent = started();
    }

    /** Runs the loading screen; the spinner stays at least 500 ms, then the game screen opens. */
    GameActivity load(Intent intent) throws Exception {
        long start = System.currentTimeMillis();
        loader = Robolectric.buildActivity(GameLoadingActivity.class, intent).setup().get();
        View spinner = loader.findViewById(R.id.lay_progress);
        until(() -> {
            // The spinner must stay visible on every round until the game screen starts or the
            // loader finishes, and be invisible from then on.
            boolean done = (gameIntent = started()) != null || loader.isFinishing();
            assertEquals(done ? View.INVISIBLE : View.VISIBLE, spinner.getVisibility());
            return done;
        });
        // The 500 ms minimum applies only when the newgame extra is true or absent; a continue
        // (newgame false) may finish sooner.
        assertTrue(!intent.getBooleanExtra("newgame", true) || System.currentTimeMillis() - start >= 500);
        assertEquals(View.INVISIBLE, spinner.getVisibility());
        if (gameIntent != null) {
            assertEquals(GameActivity.class.getName(), gameIntent.getComponent().getClassName());
            // setup() runs create, start, resume and visible; window focus is then given
            // separately.
            ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class, gameIntent).setup();
            c.windowFocusChanged(true);
            game = c.get();
        }
        return game;
    }

    GameManager gm() {
        // The manager belongs to the application, so it outlives each GameActivity, and a new game
        // screen reads the same instance.
        return ((EscApplication) game.getApplication()).getGameManager();
    }

    Fragment fragment(String tag) {
        return game.getFragmentManager().findFragmentByTag(tag);
    }

    void send(int viewId, int action, long at, int x, int y) {
        int[] loc = new int[2];
        // x and y are relative to the view: the offset adds its position in the window, so (400,
        // 300) on nodeImage is a point inside the 860x640 game area.
        game.findViewById(viewId).getLocationInWindow(loc);
        // Every event of one gesture shares downTime = time, while at moves forward within it.
        MotionEvent e = MotionEvent.obtain(time, at, action, loc[0] + x, loc[1] + y, 0);
        // Goes through the activity, so the window routes the event to whichever view is under the
        // point, just as a real touch would.
        game.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A finger's tap at x, y on the view; taps are 1 s apart, so no two make a double tap. */
    void tapOn(int viewId, int x, int y) {
        time += 1000;
        send(viewId, MotionEvent.ACTION_DOWN, time, x, y);
        send(viewId, MotionEvent.ACTION_UP, time + 50, x, y);
        // Runs the handlers posted by the touch before the test reads the result.
        idle(0);
    }

    void tap(int x, int y) {
        tapOn(R.id.nodeImage, x, y);
    }

    void fling(int x1, int y1, int x2, int y2) {
        time += 1000;
        send(R.id.nodeImage, MotionEvent.ACTION_DOWN, time, x1, y1);
        // A single midpoint move 10 ms in, then the up at 20 ms; for example, fling(600, 300, 200,
        // 300) covers 400 px leftward in 20 ms.
        send(R.id.nodeImage, MotionEvent.ACTION_MOVE, time + 10, (x1 + x2) / 2, (y1 + y2) / 2);
        send(R.id.nodeImage, MotionEvent.ACTION_UP, time + 20, x2, y2);
        idle(0);
    }

    /** The text shown in the dialogue panel ("" when hidden), once it is written out. */
    String text() {
        // Each call advances the clock 2 s before reading, which also lets any timed layer or
        // effect run out.
        idle(2000);
        return game.findViewById(R.id.serif_root).getVisibility() != View.VISIBLE ? ""
                : ((TextView) game.findViewById(R.id.textview_serif)).getText().toString();
    }

    String speaker() {
        return ((TextView) game.findViewById(R.id.textview_name)).getText().toString();
    }

    /** The file name of the image that the view shows. */
    String image(int viewId) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) game.findViewById(viewId)).getDrawable();
        // Null when the view has no drawable, for example after an image failed to decode;
        // otherwise it gives the name of the file the bitmap was decoded from.
        return d == null ? null : new File(shadowOf(d.getBitmap()).getCreatedFromPath()).getName();
    }

    /** What the layer view draws over the node image. */
    String layers() {
        // The canvas matches the 860x640 game area; the shadow canvas's description lists draw
        // calls as text such as "cat.png at (500.0,200.0)", which the tests search.
        Canvas canvas = new Canvas(Bitmap.createBitmap(860, 640, Bitmap.Config.ARGB_8888));
        game.findViewById(R.id.layer_view).draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    View slot(int id) {
        // Each slot container holds an item child whose TAG_ITEM tag holds the slot object, or
        // null when the slot is empty.
        return game.findViewById(id).findViewById(R.id.item);
    }

    /** The sound reached SoundManager: it plays once its load completes. */
    static boolean played(Object sound) {
        // The SoundPool is read from SoundManager's private field by reflection.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(SoundManager.getInstance(), "soundPool"));
        if (sound instanceof Integer) {
            // Integer sounds are raw resources and strings are file paths; marking the load
            // complete fires the pool's load listener, and only then does it report whether the
            // sound was played.
            pool.notifyResourceLoaded((Integer) sound, true);
            return pool.wasResourcePlayed((Integer) sound);
        }
        pool.notifyPathLoaded((String) sound, true);
        return pool.wasPathPlayed((String) sound);
    }

    /** Taps an event's texts on until the event has run to its end. */
    void stepEvent() {
        // Up to 8 rounds, each showing the current text and tapping past it; if the event is still
        // running after that, the assertion fails.
        for (int i = 0; i < 8 && gm().isRunning(); i++) {
            text();
            tap(10, 10);
        }
        assertFalse(gm().isRunning());
    }

    /** On the wall, the lock's input dialog takes the code. */
    void enter(String code) {
        // Only works when the wall is shown: the tap at (400, 280) opens the lock's input dialog,
        // tagged "input".
        tap(400, 280);
        View input = fragment("input").getView();
        ((TextView) input.findViewById(R.id.edit_input)).setText(code);
        input.findViewById(R.id.btn_ok).performClick();
    }

    /** From the opening to the stage end screen: the lock's code runs the treasure event. */
    void playToTheEnd() {
        stepEvent();
        // Leaves the room leftward for the wall, where enter taps the lock.
        fling(600, 300, 200, 300);
        enter("1234");
        // Covers the 700 ms effect that a correct code starts before the treasure text.
        idle(1000);
        stepEvent();
        assertNotNull(fragment("end"));
    }

    void menu(int buttonId) {
        // Opens the menu panel directly; the 500 ms idle lets it appear before a button in it is
        // pressed.
        game.onKidMenu(null);
        idle(500);
        assertEquals(View.VISIBLE, game.findViewById(R.id.lay_menus).getVisibility());
        game.findViewById(buttonId).performClick();
        idle(100);
    }

    @Test
    public void anUnlockedStageLoadsIntoTheGameScreenOrShowsTheLoadError() throws Exception {
        Intent intent = chooseStage(1);
        // The top screen's black fade stays visible while the loader runs, and relay later checks
        // that it is hidden again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.black_fade).getVisibility());
        load(intent);
        // The downloaded stage data is unpacked into the app's private "stage" directory.
        assertTrue(new File(game.getDir("stage", Context.MODE_PRIVATE), "stage_1/nodes.csv").exists());
        assertEquals(1, gm().getStageId());
        assertEquals("opening.png", image(R.id.nodeImage));
        // a redirect is no download: the stage data stays as it was
        HttpServer moved = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        moved.createContext("/", e -> {
            e.getResponseHeaders().set("Location", "/");
            e.sendResponseHeaders(302, -1);
            e.close();
        });
        moved.start();
        File zip = new File(game.getDir("stage", Context.MODE_PRIVATE), "data_1.zip");
        long size = zip.length();
        // downloadPost reports false for the redirect, and the existing zip keeps its length.
        assertFalse(new HttpDownloader().downloadPost("http://127.0.0.1:" + moved.getAddress().getPort() + "/", null, zip.getPath(), null));
        moved.stop(0);
        assertEquals(size, zip.length());

        // With the inherited server stopped, the next load of stage 1 fails.
        server.stop();
        stageButton(1).performClick();
        idle(600);
        intent = started();
        // the load fails at once; leaving the screen before its error shows drops the error
        ActivityController<GameLoadingActivity> left = Robolectric.buildActivity(GameLoadingActivity.class, intent).setup();
        left.get().onLoadFinished(false);
        left.pause().stop().saveInstanceState(new Bundle());
        idle(600);
        // Once state is saved, no error dialog is added: the screen finishes instead.
        assertTrue(left.get().isFinishing());
        assertNull(left.get().getFragmentManager().findFragmentByTag("err"));
        loader = Robolectric.buildActivity(GameLoadingActivity.class, intent).setup().get();
        until(() -> loader.getFragmentManager().findFragmentByTag("err") != null);
        AlertDialog error = (AlertDialog) ((DialogFragment) loader.getFragmentManager().findFragmentByTag("err")).getDialog();
        assertEquals(main.getString(R.string.err_data_load), shadowOf(error).getMessage());
        assertNull(started());
        error.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The error's neutral button finishes the loader with 101, which the top screen takes as a
        // failed load and answers by hiding the fade.
        relay(loader, main, intent, 101);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.black_fade).getVisibility());
    }

    @Test
    public void theGameScreenPlaysTheSampleStage() throws Exception {
        load(chooseStage(1));
        // the opening: written, stepped by taps; its SE and BGM actions reach SoundManager
        assertEquals("opening.png", image(R.id.nodeImage));
        assertEquals("Let us find the treasure!", text());
        assertEquals("Kid", speaker());
        // Counted after loading, so only the player created by the opening's BGM action adds one.
        int bgmCount = bgms.size();
        tap(10, 10);
        assertEquals("Meow!", text());
        assertEquals("Cat", speaker());
        tap(10, 10);
        assertFalse(gm().isRunning());
        // A string sound resolves to the stage's SE file path, so played() takes the path branch.
        assertTrue(played(gm().getSePath("door.wav")));
        assertEquals(bgmCount + 1, bgms.size());
        MediaPlayer bgm = bgms.get(bgmCount);
        assertTrue(bgm.isPlaying());
        assertEquals(DataSource.toDataSource(gm().getBgmPath("bgm.wav")), shadowOf(bgm).getDataSource());
        // the room and its layers; hotspots; a flick clears a text
        assertEquals("room.png", image(R.id.nodeImage));
        // layers() is called twice because each call draws afresh.
        assertTrue(layers().contains("drawer.png at (100.0,300.0)") && layers().contains("cat.png at (500.0,200.0)"));
        // (150, 350) falls on the drawer drawn at (100, 300), which is locked at first.
        tap(150, 350);
        assertEquals("It is locked.", text());
        fling(600, 300, 200, 300);
        // A fling while text is shown only clears the text; the node stays room.png.
        assertEquals("", text());
        assertEquals("room.png", image(R.id.nodeImage));
        // Three taps on the cat near (500, 200) move it to (700, 200) and draw clock1; after 1 s
        // the cat is back at (500, 200) with clock0.
        tap(550, 250);
        tap(550, 250);
        tap(550, 250);
        assertTrue(layers().contains("cat.png at (700.0,200.0)") && layers().contains("clock1.png"));
        idle(1000);
        assertTrue(layers().contains("cat.png at (500.0,200.0)") && layers().contains("clock0.png"));
        // the key: item-get zoom (its image fails to decode this once), then in its slot
        File key = new File(gm().getImageDir(), "key.png");
        byte[] png = Files.readAllBytes(key.toPath());
        // Overwrites key.png with one byte; with invalid image data disallowed, the decode fails
        // and the zoom view shows no image, while the item still goes to its slot.
        Files.write(key.toPath(), new byte[] {1});
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        tap(150, 350);
        idle(500);
        assertEquals(View.VISIBLE, game.findViewById(R.id.itemview_root).getVisibility());
        assertNull(image(R.id.img_itemzoom));
        // The real bytes are put back so that the next zoom of the key decodes.
        Files.write(key.toPath(), png);
        assertTrue(played(R.raw.item_get));
        assertSame(gm().getManager().findSlotById(101), slot(R.id.item01).getTag(R.id.TAG_ITEM));
        // A downward fling closes the item-get zoom and hides the item view.
        fling(400, 100, 400, 500);
        assertFalse(gm().isZoomed());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.itemview_root).getVisibility());
        // the wall: the stick; key selected, zoomed, combined with the stick into the hook
        fling(600, 300, 200, 300);
        assertEquals("wall.png", image(R.id.nodeImage));
        // (100, 450) on the wall picks up the stick, item 102, which goes into the second slot.
        tap(100, 450);
        assertSame(gm().getManager().findSlotById(102), slot(R.id.item02).getTag(R.id.TAG_ITEM));
        // The first click selects the key; the second click on the selected slot zooms it.
        slot(R.id.item01).performClick();
        assertEquals(101, gm().getCurrentSlot().getId());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.item01).findViewById(R.id.ac_item).getVisibility());
        slot(R.id.item01).performClick();
        // the image that failed loads when it is asked for again
        assertEquals("key.png", image(R.id.img_itemzoom));
        // With the key zoomed, selecting the stick and tapping the zoomed image combines them. The
        // hook, 103, takes the first slot, the second slot empties, and the zoom shows hook.png.
        slot(R.id.item02).performClick();
        tapOn(R.id.img_itemzoom, 100, 100);
        assertEquals("hook.png", image(R.id.img_itemzoom));
        assertSame(gm().getManager().findSlotById(103), slot(R.id.item01).getTag(R.id.TAG_ITEM));
        assertTrue(played(R.raw.item_combine));
        assertNull(slot(R.id.item02).getTag(R.id.TAG_ITEM));
        game.findViewById(R.id.btn_close).performClick();
        assertFalse(gm().isZoomed());
        // right to the room, the box door, the hook used on the pedestal
        fling(200, 300, 600, 300);
        assertEquals("room.png", image(R.id.nodeImage));
        // (400, 500) in the room opens the box node.
        tap(400, 500);
        assertEquals("box.png", image(R.id.nodeImage));
        slot(R.id.item01).performClick();
        // The selected hook used at (400, 300) is drawn at (330, 260) with the star, and its slot
        // empties.
        tap(400, 300);
        assertTrue(layers().contains("hook.png at (330.0,260.0)") && layers().contains("star.png"));
        assertNull(slot(R.id.item01).getTag(R.id.TAG_ITEM));
        // the hint, then its banner
        game.findViewById(R.id.btn_hint).performClick();
        assertEquals("Try the drawer and the box.", text());
        assertEquals(View.VISIBLE, game.findViewById(R.id.img_hint_chara).getVisibility());
        // Tapping past the hint text brings up the banner fragment, whose back button removes it.
        tap(10, 10);
        fragment("banner").getView().findViewById(R.id.btn_back).performClick();
        assertNull(fragment("banner"));
        // down to the room, left to the wall: the typed code decides
        fling(400, 100, 400, 500);
        assertEquals("room.png", image(R.id.nodeImage));
        fling(600, 300, 200, 300);
        enter("1111");
        // A wrong code gives this text and closes the input dialog.
        assertEquals("That is not the number.", text());
        assertNull(fragment("input"));
        // This fling only clears the wrong-code text, since a fling while text shows does not
        // move; the wall stays so enter can tap the lock again.
        fling(600, 300, 200, 300);
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        enter("1234");
        assertEquals(View.VISIBLE, game.findViewById(R.id.effectview).getVisibility());
        // Right after the correct code the effect view shows and nothing has vibrated yet; 700 ms
        // later the effect is hidden and a 200 ms vibration is recorded.
        assertEquals(0, shadowOf(vibrator).getMilliseconds());
        idle(700);
        assertEquals(View.INVISIBLE, game.findViewById(R.id.effectview).getVisibility());
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        assertEquals("We found the treasure!", text());
    }

    @Test
    public void theMenuSavesShowsTheManualOpensThePortalAndLeavesForStageSelect() throws Exception {
        load(chooseStage(1));
        stepEvent();
        menu(R.id.btn_save);
        File dir = game.getDir("save", Context.MODE_PRIVATE);
        // Saving writes the node and item CSV files into the private "save" directory.
        assertTrue(new File(dir, "data_node.csv").length() > 0 && new File(dir, "data_item.csv").length() > 0);
        assertEquals(1, StagePrefs.getStageNo(game));
        // The saved time stored is the stage's updatedAt, which the top screen later compares to
        // tell whether the stage has changed since the save.
        assertEquals(gm().getStage().updatedAt, StagePrefs.getSavedTime(game));
        fragment("save").getView().findViewById(R.id.btn_back).performClick();
        idle(100);
        assertNull(fragment("save"));
        // The save panel's back button only closes the panel and leaves the game running.
        assertFalse(game.isFinishing());

        menu(R.id.btn_manual);
        fragment("manual").getView().findViewById(R.id.btn_close).performClick();
        idle(500);
        assertNull(fragment("manual"));

        menu(R.id.btn_portal);
        Intent portal = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, portal.getAction());
        // The portal button starts a VIEW intent for the url_portal string.
        assertEquals(game.getString(R.string.url_portal), portal.getDataString());

        menu(R.id.btn_stageselect);
        // Stage select first asks for confirmation; only its positive button leaves.
        assertFalse(game.isFinishing());
        ((AlertDialog) ((DialogFragment) fragment("backalert")).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 102 is handed up twice: the game screen finishes with it, and so does the loader, and
        // the top screen then shows stage select.
        relay(game, loader, gameIntent, 102);
        relay(loader, main, loaderIntent, 102);
        assertNotNull(stageButton(1));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.black_fade).getVisibility());
    }

    @Test
    public void aSavedGameLoadsFromTheTopScreenOrIsDeletedWhenTheStageChanged() throws Exception {
        load(chooseStage(1));
        stepEvent();
        fling(600, 300, 200, 300);
        // Picks up the stick on the wall, so the save holds a node and an item to check after the
        // reload.
        tap(100, 450);
        menu(R.id.btn_save);
        fragment("save").getView().findViewById(R.id.btn_top).performClick();
        // The save panel's top button finishes the chain with 100, so the top screen shows its
        // main buttons with btn_load.
        relay(game, loader, gameIntent, 100);
        relay(loader, main, loaderIntent, 100);
        // back on the top screen: continue
        main.findViewById(R.id.btn_load).performClick();
        idle(600);
        loaderIntent = started();
        // The continue sets newgame to false, so load skips the 500 ms spinner minimum.
        assertFalse(loaderIntent.getBooleanExtra("newgame", true));
        GameActivity first = game;
        load(loaderIntent);
        // A new GameActivity instance, yet the node and the stick's slot come back from the save
        // rather than from the opening, which no longer runs.
        assertTrue(game != first);
        assertFalse(gm().isRunning());
        assertEquals("room.png", image(R.id.nodeImage));
        assertSame(gm().getManager().findSlotById(102), slot(R.id.item02).getTag(R.id.TAG_ITEM));
        // leaving it for stage select, the top screen opens stage select
        menu(R.id.btn_stageselect);
        ((AlertDialog) ((DialogFragment) fragment("backalert")).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        relay(game, loader, gameIntent, 102);
        relay(loader, main, loaderIntent, 102);
        assertNotNull(stageButton(1));
        // the stage was updated since the save: "no" deletes the save
        main.onBackPressed();
        idle(100);
        // Makes the stored saved time differ from the stage's updatedAt, so the continue asks
        // first instead of loading.
        StagePrefs.saveSavedTime(main, "2014-01-01 00:00:00");
        main.findViewById(R.id.btn_load).performClick();
        idle(100);
        DialogFragment ask = (DialogFragment) main.getFragmentManager().findFragmentByTag("save_stage_updated");
        ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(600);
        assertNull(started());
        File dir = main.getDir("save", Context.MODE_PRIVATE);
        assertFalse(new File(dir, "data_node.csv").exists() || new File(dir, "data_item.csv").exists());
    }

    @Test
    public void theStageEndsAndTheNextStageLoadsOrIsForSale() throws Exception {
        load(chooseStage(1));
        // Kept because the stage 2 load replaces loader and gameIntent, while this game screen
        // still returns its result to the loader that started it.
        GameLoadingActivity firstLoader = loader;
        Intent firstGameIntent = gameIntent;
        Stage stage1 = gm().getStage();
        playToTheEnd();
        View end = fragment("end").getView();
        assertEquals("STAGE 1", ((TextView) end.findViewById(R.id.text_stageno)).getText().toString());
        // The end panel shows the stage's own jewel bitmap object.
        assertSame(stage1.jewel, ((BitmapDrawable) ((ImageView) end.findViewById(R.id.img_jewel)).getDrawable()).getBitmap());
        StageDao dao = new StageDao(game);
        dao.openReadable();
        for (Object s : dao.getAll()) {
            // After stage 1 ends, only stage 1 is marked cleared, both in the entity list and in
            // isCleared.
            assertEquals(((Stage) s).stageNo == 1, ((Stage) s).cleared);
            assertEquals(((Stage) s).cleared, dao.isCleared(((Stage) s).stageNo));
        }
        dao.close();
        // next: stage 2 is free, it loads into the same game screen
        end.findViewById(R.id.btn_next).performClick();
        idle(600);
        Intent next = started();
        // The next button starts a loader with nextgame set and stageno 2.
        assertTrue(next.getBooleanExtra("nextgame", false));
        assertEquals(2, next.getIntExtra("stageno", 0));
        GameActivity screen = game;
        // This loader starts no game screen, so gameIntent is null and game stays the same
        // instance.
        load(next);
        assertSame(screen, game);
        // The loader's RESULT_OK goes to the game screen, which drops the end panel and runs stage
        // 2's opening.
        relay(loader, game, next, Activity.RESULT_OK);
        assertNull(fragment("end"));
        View fade = game.findViewById(R.id.black_fade);
        assertTrue(fade == null || fade.getVisibility() != View.VISIBLE);
        assertEquals(2, gm().getStageId());
        assertTrue(gm().isRunning());
        // stage 2's next, stage 3, must be bought
        playToTheEnd();
        end = fragment("end").getView();
        assertEquals("STAGE 2", ((TextView) end.findViewById(R.id.text_stageno)).getText().toString());
        end.findViewById(R.id.btn_next).performClick();
        // Stage 2's next button starts the purchase screen for stage 3 instead of a loader.
        assertEquals(PurchaseActivity.class.getName(), started().getComponent().getClassName());
        // stage select
        end.findViewById(R.id.btn_stageselect).performClick();
        // The game screen finishes with 102 toward the first loader, which must in turn finish
        // with 102.
        relay(game, firstLoader, firstGameIntent, 102);
        assertTrue(firstLoader.isFinishing());
        assertEquals(102, shadowOf(firstLoader).getResultCode());
    }
}
