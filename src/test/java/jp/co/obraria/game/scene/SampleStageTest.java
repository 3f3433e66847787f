/*
 * Drives GameManager through a whole sample stage in Robolectric. Before each test, the stage
 * files are copied into a temporary folder and loaded, and an inner Ui object is registered as
 * every listener. Ui records what the scene reports: text with its speaker, sounds, slot contents
 * and a mixed list of events. Tests feed the scene clicks, taps, flicks, touches and typed input,
 * and advance the fake main-looper clock so waits and animations finish. They then check both Ui's
 * records and the state of items looked up by id. Taps are aimed at the stage coordinates listed
 * in the class comment.
 */
package jp.co.obraria.game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.obraria.action.MoveType;
import jp.co.obraria.android.kidtreasure01.GameManager;
import jp.co.obraria.android.kidtreasure01.MessageListener;
import jp.co.obraria.android.kidtreasure01.RefreshListener;
import jp.co.obraria.game.engine.core.widget.input.Selection;
import jp.co.obraria.ui.widget.GameObject;
import jp.co.obraria.ui.widget.MessageLayer;
import jp.co.obraria.ui.widget.TextLayer;
import jp.co.obraria.ui.widget.group.GroupChild;
import jp.co.obraria.ui.widget.item.ActionItem;
import jp.co.obraria.ui.widget.item.ActionType;
import jp.co.obraria.ui.widget.layer.ItemSetLayer;

/**
 * The engine as GameManager runs it, on the sample stage that the API stand-in serves. Stage
 * coordinates: drawer 100,300; cat 500,200; box door 330,460 (room); stick 50,400, lock 380,250
 * (wall); pedestal 330,260, star 560,120 (box).
 */
@RunWith(RobolectricTestRunner.class)
public class SampleStageTest {
    /**
     * A new folder is made for each test and deleted after it, so every test loads an unmodified
     * copy and writes its own save files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Built in load. Ui.onMove also calls back into this field.
     */
    GameManager scene;
    Ui ui = new Ui();

    /** What the game screen would show and play. */
    class Ui implements SceneListener, ClickListener, ActionListener, EventListener, MessageListener, RefreshListener {
        /**
         * Holds strings such as "fade -1 300 300", "input", "clear", "begin 403", "zoom 103",
         * "blocked true" and "timer 200", alongside MoveType and SceneEvent values. Tests only
         * check membership or count.
         */
        ArrayList<Object> events = new ArrayList<>();
        ArrayList<String> sounds = new ArrayList<>();
        /**
         * Maps slot index to the item shown there. An index that was never filled and one set to
         * null both read back as null.
         */
        HashMap<Integer, GameObject> shown = new HashMap<>();
        String text = "";
        boolean textDone;
        ActionType speaker;
        GameObject node;
        boolean ended;

        /**
         * Records the transition as "fade <color> <delay> <duration>", the form a later test
         * matches.
         */
        @Override public void onTransition(int color, long delay, long duration) { events.add("fade " + color + " " + delay + " " + duration); }
        @Override public void onSlotChanged(int index, GameObject item) { shown.put(index, item); }
        @Override public void onTimer(long time) { events.add("timer " + time); }
        /**
         * onDisplay, onText and onTextEnd all go through show, so text holds whatever the last of
         * them sent.
         */
        @Override public void onDisplay(String text, int displayId, ActionType speaker, boolean done) { show(text, speaker, done); }
        @Override public void onText(String text, ActionType speaker, boolean done) { show(text, speaker, done); }
        @Override public void onAction(ActionItem action) {}
        @Override public void onCursor(GameObject item) { node = item; }
        @Override public void onInputBlocked(boolean blocked) { events.add("blocked " + blocked); }
        @Override public void onTextEnd(String text, ActionType speaker, boolean done) { show(text, speaker, done); }
        @Override public void onSecondary(GameObject item) { events.add("zoom " + item.getId()); }
        @Override public void onSelectionStart() { events.add("input"); }
        @Override public void onCursorChange() {}
        /**
         * Calling refreshInfo from inside the move callback re-enters the scene while it is still
         * handling the move.
         */
        @Override public void onMove(MoveType moveType) { events.add(moveType); scene.refreshInfo(); }
        @Override public void onIndexChange(int index) {}
        @Override public void onActionClear() { events.add("clear"); }
        @Override public void onActionBegin(ActionItem action) { events.add("begin " + action.getId()); }
        @Override public void onActionEnd(ActionItem action) {}
        @Override public void onEvent(SceneEvent event) { events.add(event); }
        @Override public void onPlaySe(String path) { sounds.add(path); }
        @Override public void onPlayBgm(String path) { sounds.add(path); }
        /**
         * The only place ended is set. Tests read it as the stage having ended.
         */
        @Override public void onRefresh() { ended = true; }

        void show(String t, ActionType a, boolean done) {
            text = t;
            speaker = a;
            textDone = done;
        }
    }

    /**
     * Searches the items first, then the slots. It is static so a second, restored scene can be
     * queried the same way.
     */
    static GameObject get(GameManager scene, int id) {
        GameObject o = scene.getManager().findItemById(id);
        return o != null ? o : scene.getManager().findSlotById(id);
    }

    GameObject get(int id) {
        return get(scene, id);
    }

    /** The waits, fades and vibrations that the scene started run out. */
    static void passTime() {
        // Runs every main-looper task due within the next ten seconds of fake time. Any wait the
        // scene schedules must be shorter than that, or it will not have run when the test checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Before
    public void load() throws IOException {
        // The files go under "stage_1" in the temporary root, which is the root path handed to
        // loadScene.
        Path stage = tmp.getRoot().toPath().resolve("stage_1");
        // The path is relative to the working directory. Files.walk returns a directory before its
        // contents, so each directory exists before files are copied into it. The root itself
        // relativizes to an empty path and becomes the stage directory.
        try (Stream<Path> files = Files.walk(new File("stubs/server/stage").toPath())) {
            // The cast lets the stream's iterator drive a for loop, so the IOException from the
            // copy calls can propagate.
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = stage.resolve(new File("stubs/server/stage").toPath().relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        scene = newScene(ui);
    }

    GameManager newScene(Ui ui) {
        // Each call makes a new GameManager. The save test calls this twice, so the restored scene
        // loads the same files independently.
        GameManager s = new GameManager(RuntimeEnvironment.getApplication());
        s.setStageId(1);
        // The stage id is set before loading. If loading fails, the test fails here.
        assertTrue(s.loadScene(tmp.getRoot().getPath(), "data_1.zip", false, true));
        // The same Ui is registered in six listener roles, so all callbacks land in one record.
        s.setSceneListener(ui);
        s.setItemListener(ui);
        s.setDisplayListener(ui);
        s.setEventListener(ui);
        s.setMessageListener(ui);
        s.setReloadListener(ui);
        return s;
    }

    void clickUntilIdle() {
        // Clicks and lets time pass while the scene is still running or closing. The cap of ten
        // ends the loop even if the scene never goes idle, and it does not assert that it did.
        for (int i = 0; i < 10 && (scene.isRunning() || scene.isClosing()); i++) {
            scene.onClick(0, 0);
            passTime();
        }
    }

    /**
     * A click followed by time passing, so text writing and animations started by the click have
     * finished before the test checks.
     */
    void tap(int x, int y) {
        scene.onClick(x, y);
        passTime();
    }

    @Test
    public void sampleStageLoadsFromItsFiles() {
        assertEquals(1, scene.getTopItem().getId());
        assertEquals("room.png", scene.getTopItem().getImageName(-1));
        // The room node has three layers, and its speaker 2 is named Cat.
        assertEquals(3, scene.getTopItem().getLayers().size());
        assertEquals("Cat", scene.getSpeaker(2).getName());
        // BGM paths are built as the base path, then sound, then BGM, then the file name.
        assertEquals(scene.getBasePath() + File.separator + "sound" + File.separator + "BGM" + File.separator + "bgm.wav", scene.getBgmPath("bgm.wav"));
    }

    @Test
    public void openingEventIsSteppedByClicksToItsEnd() {
        scene.onResume();
        assertTrue(scene.isRunning());
        // Text is written a character at a time, so right after resume only "L" is shown. Passing
        // time completes the line and sets textDone.
        assertEquals("L", ui.text);
        assertEquals("Kid", ui.speaker.getName());
        passTime();
        assertEquals("Let us find the treasure!", ui.text);
        assertTrue(ui.textDone);
        assertEquals("opening.png", scene.getCurrentAction().getImageName(-1));

        // The click moves on to the cat's line, whose first character is "M". The door sound
        // effect and then the BGM have been played by this point.
        scene.onClick(0, 0);
        assertEquals("M", ui.text);
        assertEquals("Cat", ui.speaker.getName());
        assertTrue(ui.events.contains(SceneEvent.SERRIF_PROCESS));
        assertEquals(2, ui.sounds.size());
        assertTrue(ui.sounds.get(0).endsWith("SE" + File.separator + "door.wav"));
        assertTrue(ui.sounds.get(1).endsWith("BGM" + File.separator + "bgm.wav"));

        scene.onClick(0, 0);
        assertEquals("Meow!", ui.text);
        assertTrue(scene.isRunning());
        passTime();
        // Once the last line is complete, one more click ends the event: the scene stops running,
        // onActionClear fires and the text is emptied.
        scene.onClick(0, 0);
        assertFalse(scene.isRunning());
        assertTrue(ui.events.contains("clear"));
        assertEquals("", ui.text);
    }

    @Test
    public void otherTextSetIsReadAfterSetLayer() {
        // setLayer picks which text set the scene reads. The finally block sets it back to 0 even
        // when an assertion fails.
        scene.setLayer(1);
        try {
            scene.onResume();
            passTime();
            assertEquals("LET US FIND THE TREASURE!", ui.text);
        } finally {
            scene.setLayer(0);
        }
    }

    @Test
    public void aClickRevealsTextBeingWritten() {
        // The tap lands on the locked drawer. Passing time lets "It is locked." finish writing.
        tap(150, 350);
        assertEquals("It is locked.", ui.text);
        // A click on completed text closes it. The text empties and the scene is no longer
        // closing.
        scene.onClick(150, 350);
        assertEquals("", ui.text);
        assertFalse(scene.isClosing());

        // The next click starts the text again, showing only "I". A click while it is writing
        // reveals the whole line at once.
        scene.onClick(150, 350);
        assertEquals("I", ui.text);
        scene.onClick(150, 350);
        assertEquals("It is locked.", ui.text);
        assertTrue(ui.textDone);

        // a text that ends with a line break is written to its end
        ((MessageLayer) get(305)).setTexts(0, new String[] {"It is locked.<br>"});
        passTime();
        // The first click closes the current text. The tap then writes the new text out to its
        // end, including the break tag.
        scene.onClick(150, 350);
        tap(150, 350);
        assertEquals("It is locked.<br>", ui.text);
        assertTrue(ui.textDone);
    }

    @Test
    public void hotspotMovesAndFlicksGoBetweenNodes() {
        // The click hits the box door, making node 3 the top node and the cursor. A fade move is
        // recorded, and a call stays pending until the flick down returns to the room and cancels
        // it.
        scene.onClick(400, 500);
        assertEquals(3, scene.getTopItem().getId());
        assertSame(scene.getTopItem(), ui.node);
        assertTrue(scene.hasPendingCall());
        assertTrue(ui.events.contains(MoveType.MOVE_FADE));
        scene.onFlickDown();
        assertEquals(1, scene.getTopItem().getId());
        assertFalse(scene.hasPendingCall());

        // A flick left goes from the room to the wall (node 2), and a flick right comes back.
        scene.onFlickLeft();
        assertEquals(2, scene.getTopItem().getId());
        assertTrue(ui.events.contains(MoveType.FLICK_LEFT));
        scene.onFlickRight();
        assertEquals(1, scene.getTopItem().getId());
        assertTrue(ui.events.contains(MoveType.FLICK_RIGHT));
    }

    /** Taps the cat twice, then a third time to unlock the drawer; its clock animates meanwhile. */
    void unlockDrawer() {
        tap(550, 250);
        tap(550, 250);
        // The third touch is a click without time passing, so the clock is checked mid-animation:
        // item 24 under parent 2 and value 1 on item 26. After time passes, both are back to 0 and
        // the drawer's flag 1 is cleared.
        scene.onClick(550, 250);
        assertEquals(2, ((GroupChild) get(24)).getParent());
        assertEquals(1, get(26).getValue());
        passTime();
        assertEquals(0, ((GroupChild) get(24)).getParent());
        assertEquals(0, get(26).getValue());
        assertFalse(get(20).hasFlag(1));
    }

    void getKeyAndStick() {
        unlockDrawer();
        // A tap on the unlocked drawer while its value is 0 opens it. It shows the open image,
        // gives the key (101) into slot 0 and leaves the view zoomed.
        scene.onClick(150, 350);
        assertEquals(0, get(20).getValue());
        passTime();
        assertEquals("drawer_open.png", get(20).getImageName(-1));
        assertTrue(ui.events.contains(SceneEvent.ITEM_GET));
        assertTrue(scene.isZoomed());
        assertSame(get(101), ui.shown.get(0));
        // Leaves the zoom before flicking to the wall, where the stick at 50,400 goes to slot 1.
        scene.zoomTo(false, -1);

        scene.onFlickLeft();
        tap(100, 450);
        assertSame(get(102), ui.shown.get(1));
    }

    @Test
    public void itemIsPickedSelectedZoomedCombinedAndSet() {
        getKeyAndStick();
        // Selecting slot 0 and zooming into it shows the key.
        scene.selectSlot(0);
        assertSame(get(101), scene.getCurrentSlot());
        assertTrue(ui.events.contains(SceneEvent.ITEM_SELECT));
        scene.setCurrentSlot(0);
        scene.zoomTo(true, 0);
        assertTrue(ui.events.contains(SceneEvent.ITEM_ZOOM));
        // A tap while the zoomed key is itself selected leaves the selection unchanged.
        tap(10, 10);
        assertSame("a zoomed key ignores a tap while itself is selected", get(101), scene.getCurrentSlot());

        // With the stick selected, a tap on the zoomed key combines them into item 103 in slot 0.
        // Slot 1 is emptied, 103 gets flag 64 and a zoom on 103 is reported.
        scene.selectSlot(1);
        tap(10, 10);
        assertSame(get(103), ui.shown.get(0));
        assertNull(ui.shown.get(1));
        assertTrue(get(103).hasFlag(64));
        assertTrue(ui.events.contains(SceneEvent.ITEM_COMBINE));
        assertTrue(ui.events.contains("zoom 103"));
        scene.zoomTo(false, -1);
        assertTrue(ui.events.contains(SceneEvent.ZOOM_END));

        // Back in the room, the test enters the box, selects 103 and taps the pedestal at 330,260.
        // The item is set into pedestal position 0, item 22 gets flag 8 and the slot is emptied.
        scene.onFlickRight();
        scene.onClick(400, 500);
        scene.selectSlot(0);
        tap(400, 300);
        ItemSetLayer pedestal = (ItemSetLayer) get(25);
        assertEquals(103, pedestal.getItemId(0));
        assertTrue(get(22).hasFlag(8));
        assertNull(scene.getCurrentSlot());
        assertNull(ui.shown.get(0));

        // Tapping the pedestal again takes the item back: the position reads -1 and slot 0 shows
        // 103 again.
        tap(400, 300);
        assertEquals(-1, pedestal.getItemId(0));
        assertSame(get(103), ui.shown.get(0));
    }

    @Test
    public void eachConditionKindDecidesWhetherAHandlerRuns() {
        // flag: the locked drawer only talks; value: once unlocked, the closed drawer opens
        tap(150, 350);
        assertEquals("It is locked.", ui.text);
        // Closes the drawer's text so the next steps start from an idle scene.
        clickUntilIdle();
        // parent and stack: the star on the box answers only while the cat's stack is 1;1
        scene.onClick(400, 500);
        // Before the cat has been tapped, the star does not answer, so nothing is closing.
        tap(600, 150);
        assertFalse(scene.isClosing());
        scene.onFlickDown();
        // Two taps on the cat make its stack match, so the star then answers with text and the
        // scene is closing.
        tap(550, 250);
        tap(550, 250);
        scene.onClick(400, 500);
        tap(600, 150);
        assertTrue(scene.isClosing());
        assertEquals("It is locked.", ui.text);
        // The first flick down leaves the box (3) on top while the text is showing. The second
        // flick down returns to the room.
        scene.onFlickDown();
        assertEquals(3, scene.getTopItem().getId());
        scene.onFlickDown();
        // A third cat tap clears the drawer's flag 1, and then a tap on the drawer sets its value
        // to 1.
        tap(550, 250);
        assertFalse(get(20).hasFlag(1));
        tap(150, 350);
        assertEquals(1, get(20).getValue());
        scene.zoomTo(false, -1);
        // flag !=: an owned stick is not taken again
        scene.onFlickLeft();
        tap(100, 450);
        assertSame(get(102), ui.shown.get(1));
        // Events are cleared so the second tap on an owned stick can be shown to record nothing at
        // all.
        ui.events.clear();
        tap(100, 450);
        assertTrue(ui.events.isEmpty());
        // tap: the wall's text loops only after five touches
        TextLayer sign = (TextLayer) get(21);
        // Before five touches the wall's sign stays empty.
        tap(400, 60);
        assertEquals("", sign.getText());
        for (int i = 0; i < 5; i++) {
            // Each onTouchDown counts as one touch toward the tap condition, without any click.
            scene.onTouchDown(0, 0);
        }
        tap(400, 60);
        // After five touches the text is 8 characters and appears inside "TREASURETREASURE", so it
        // is a rotation of "TREASURE", such as "EASURETR".
        assertTrue(sign.getText().length() == 8 && "TREASURETREASURE".contains(sign.getText()));
        // time: the hint needs the timer that the opening starts
        scene.showHint(null);
        assertFalse(scene.isMenuOpen());
        get(1).setStartTime(System.currentTimeMillis());
        scene.showHint(null);
        assertTrue(scene.isMenuOpen());
    }

    @Test
    public void hintShowsItsTextAndEndsWithTheBanner() {
        // The opening runs first, which starts the timer the hint needs. The click after the hint
        // text closes the menu and begins action 403.
        scene.onResume();
        clickUntilIdle();
        scene.showHint(null);
        passTime();
        assertEquals("Try the drawer and the box.", ui.text);
        scene.onClick(0, 0);
        assertFalse(scene.isMenuOpen());
        assertTrue(ui.events.contains("begin 403"));
    }

    @Test
    public void typedTextReachesTheSelectionAndDecidesTheHandler() {
        // On the wall, the click on the lock opens text input. finishInput stores the typed text
        // in Selection 23 and ends the wait.
        scene.onFlickLeft();
        scene.onClick(400, 280);
        assertTrue(ui.events.contains("input"));
        assertTrue(scene.isWaitingForInput());
        scene.finishInput("1111");
        assertFalse(scene.isWaitingForInput());
        assertEquals("1111", ((Selection) get(23)).getText());
        passTime();
        // The wrong number picks the handler with this answer. Further clicks close it before the
        // right number is tried.
        assertEquals("That is not the number.", ui.text);
        clickUntilIdle();

        scene.onClick(400, 280);
        // The right number starts the treasure event at once, with its image shown.
        scene.finishInput("1234");
        assertTrue(scene.isRunning());
        assertEquals("treasure.png", scene.getCurrentAction().getImageName(-1));
    }

    @Test
    public void fadeAndVibrationResumeTheChainAndTheEndingEndsTheStage() {
        scene.onFlickLeft();
        scene.onClick(400, 280);
        scene.finishInput("1234");
        // The fade is reported with color -1, delay 300 and duration 300. The timer step after it
        // waits until invokeCallback resumes the chain.
        assertTrue(ui.events.contains("fade -1 300 300"));
        assertFalse(ui.events.contains("timer 200"));
        scene.invokeCallback();
        assertTrue(ui.events.contains("timer 200"));
        passTime();
        // Passing time reaches the step that blocks input, and more time reaches the ending text.
        // The stage only ends when clicks finish that text and onRefresh sets ended.
        assertTrue(ui.events.contains("blocked true"));
        passTime();
        assertEquals("We found the treasure!", ui.text);
        assertFalse(ui.ended);
        clickUntilIdle();
        assertTrue(ui.ended);
    }

    @Test
    public void aFadeThatEndsAnEventRunsOnceAndTheNextClickEndsTheEvent() {
        // the treasure event ends with its fade
        scene.findStage(81).setRefId(-1);
        scene.onFlickLeft();
        scene.onClick(400, 280);
        scene.finishInput("1234");
        scene.invokeCallback();
        clickUntilIdle();
        assertFalse(scene.isRunning());
        assertEquals(1, ui.events.stream().filter(e -> String.valueOf(e).startsWith("fade")).count());
    }

    @Test
    public void savedFilesRestoreValuesFlagsAndSlots() throws IOException {
        getKeyAndStick();
        scene.selectSlot(0);
        scene.setCurrentSlot(0);
        scene.zoomTo(true, 0);
        scene.selectSlot(1);
        tap(10, 10);
        scene.zoomTo(false, -1);
        scene.onClick(400, 280);
        scene.finishInput("1111");
        // newFile creates the two empty files that saveFiles then writes.
        String data = tmp.newFile("data_node.csv").getPath();
        String state = tmp.newFile("data_item.csv").getPath();
        assertTrue(scene.saveFiles(data, state));

        Ui restoredUi = new Ui();
        // The restored scene loads the stage from its files first. The saved data then overwrites
        // values, flags, input text and slots.
        GameManager restored = newScene(restoredUi);
        assertTrue(restored.loadDataFiles(data, state));
        // refreshSlots sends the restored slots to restoredUi, which fills its shown map.
        restored.refreshSlots();
        assertEquals(1, get(restored, 20).getValue());
        assertEquals("drawer_open.png", get(restored, 20).getImageName(-1));
        assertFalse(get(restored, 20).hasFlag(1));
        // The stick's flag 32, set while combining, survives the save.
        assertTrue(get(restored, 102).hasFlag(32));
        assertEquals("1111", ((Selection) get(restored, 23)).getText());
        assertSame(get(restored, 103), restoredUi.shown.get(0));
        assertNull(restoredUi.shown.get(1));
        // The manager's slot array and the Ui both see 103 in slot 0.
        assertSame(get(restored, 103), restored.getManager().getSlots()[0]);
    }
}
