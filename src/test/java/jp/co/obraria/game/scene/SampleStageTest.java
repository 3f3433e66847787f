package jp.co.obraria.game.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import jp.co.obraria.action.Action;
import jp.co.obraria.action.MoveType;
import jp.co.obraria.game.engine.core.sound.SoundPlayer;
import jp.co.obraria.game.engine.core.widget.input.Selection;
import jp.co.obraria.ui.widget.GameObject;
import jp.co.obraria.ui.widget.TextLayer;
import jp.co.obraria.ui.widget.group.GroupChild;
import jp.co.obraria.ui.widget.item.ActionItem;
import jp.co.obraria.ui.widget.item.ActionType;
import jp.co.obraria.ui.widget.layer.ItemSetLayer;

/**
 * The engine as it runs the sample stage that the API stand-in serves. Stage coordinates:
 * drawer 100,300; cat 500,200; box door 330,460 (room); stick 50,400, lock 380,250 (wall);
 * pedestal 330,260, star 560,120 (box).
 */
public class SampleStageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    Scene scene;

    /** A scene whose waits run when the test lets time pass. */
    static class Scene extends BaseScene implements SceneListener, ClickListener, ActionListener, EventListener {
        ArrayList<SceneListener2> waits = new ArrayList<>();
        ArrayList<Object> events = new ArrayList<>();
        ArrayList<String> sounds = new ArrayList<>();
        HashMap<Integer, GameObject> shown = new HashMap<>();
        String text = "";
        boolean textDone;
        ActionType speaker;
        GameObject node;
        boolean ended;

        @Override public void onEnter() { Action.setSkipping(false); }
        @Override public void startWait(long waitTime, SceneListener2 sequencer) { waits.add(sequencer); }
        @Override public void onCommand(String cmdName) {}
        @Override public void onTextCommand(String text) {}
        @Override public void onBackPressed() { ended = true; }
        @Override public void playSe(int seIndex, int volume) { super.playSe(seIndex, volume); sounds.add(SoundPlayer.getPath(seIndex)); }
        @Override public void playBgm(int bgmIndex) { super.playBgm(bgmIndex); sounds.add(SoundPlayer.getPath(bgmIndex)); }

        void passTime() {
            while (!waits.isEmpty()) {
                waits.remove(0).writeNext(this);
            }
        }

        @Override public void onTransition(int type, long delay, long duration) { events.add("fade " + type + " " + delay + " " + duration); }
        @Override public void onSlotChanged(int index, GameObject item) { shown.put(index, item); }
        @Override public void onTimer(long time) { events.add("timer " + time); }
        @Override public void onDisplay(String text, int displayId, ActionType animation, boolean done) { show(text, animation, done); }
        @Override public void onText(String text, ActionType animation, boolean done) { show(text, animation, done); }
        @Override public void onAction(ActionItem action) {}
        @Override public void onCursor(GameObject item) { node = item; }
        @Override public void onInputBlocked(boolean blocked) { events.add("blocked " + blocked); }
        @Override public void onTextEnd(String text, ActionType animation, boolean done) { show(text, animation, done); }
        @Override public void onSecondary(GameObject item) { events.add("zoom " + item.getId()); }
        @Override public void onSelectionStart() { events.add("input"); }
        @Override public void onCursorChange() {}
        @Override public void onMove(MoveType moveType) { events.add(moveType); refreshInfo(); }
        @Override public void onIndexChange(int index) {}
        @Override public void onActionClear() { events.add("clear"); }
        @Override public void onActionBegin(ActionItem action) { events.add("begin " + action.getId()); }
        @Override public void onActionEnd(ActionItem action) {}
        @Override public void onEvent(SceneEvent event) { events.add(event); }

        void show(String t, ActionType a, boolean done) {
            text = t;
            speaker = a;
            textDone = done;
        }

        GameObject get(int id) {
            GameObject o = manager.findItemById(id);
            return o != null ? o : manager.findSlotById(id);
        }
    }

    @Before
    public void load() throws IOException {
        Path stage = tmp.getRoot().toPath().resolve("stage_1");
        try (Stream<Path> files = Files.walk(new File("stubs/server/stage").toPath())) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = stage.resolve(new File("stubs/server/stage").toPath().relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        scene = newScene();
    }

    Scene newScene() {
        Scene s = new Scene();
        s.setSceneListener(s);
        s.setItemListener(s);
        s.setDisplayListener(s);
        s.setEventListener(s);
        s.setStageId(1);
        assertTrue(s.loadScene(tmp.getRoot().getPath(), "data_1.zip", false, true));
        return s;
    }

    void clickUntilIdle() {
        for (int i = 0; i < 10 && (scene.isRunning() || scene.isClosing()); i++) {
            scene.onClick(0, 0);
            scene.passTime();
        }
    }

    void tap(int x, int y) {
        scene.onClick(x, y);
        scene.passTime();
    }

    @Test
    public void sampleStageLoadsFromItsFiles() {
        assertEquals(1, scene.getTopItem().getId());
        assertEquals("room.png", scene.getTopItem().getImageName(-1));
        assertEquals(3, scene.getTopItem().getLayers().size());
        assertEquals("Cat", scene.getEvent(2).getName());
        assertEquals(scene.getBasePath() + File.separator + "sound" + File.separator + "BGM" + File.separator + "bgm.wav", scene.getBgmPath("bgm.wav"));
    }

    @Test
    public void openingEventIsSteppedByClicksToItsEnd() {
        scene.onResume();
        assertTrue(scene.isRunning());
        assertEquals("L", scene.text);
        assertEquals("Kid", scene.speaker.getName());
        scene.passTime();
        assertEquals("Let us find the treasure!", scene.text);
        assertTrue(scene.textDone);
        assertEquals("opening.png", scene.getCurrentAction().getImageName(-1));

        scene.onClick(0, 0);
        assertEquals("M", scene.text);
        assertEquals("Cat", scene.speaker.getName());
        assertTrue(scene.events.contains(SceneEvent.SERRIF_PROCESS));
        assertEquals(2, scene.sounds.size());
        assertTrue(scene.sounds.get(0).endsWith("SE" + File.separator + "door.wav"));
        assertTrue(scene.sounds.get(1).endsWith("BGM" + File.separator + "bgm.wav"));

        scene.onClick(0, 0);
        assertEquals("Meow!", scene.text);
        assertTrue(scene.isRunning());
        scene.passTime();
        scene.onClick(0, 0);
        assertFalse(scene.isRunning());
        assertTrue(scene.events.contains("clear"));
        assertEquals("", scene.text);
    }

    @Test
    public void otherTextSetIsReadAfterSetLayer() {
        scene.setLayer(1);
        try {
            scene.onResume();
            scene.passTime();
            assertEquals("LET US FIND THE TREASURE!", scene.text);
        } finally {
            scene.setLayer(0);
        }
    }

    @Test
    public void aClickRevealsTextBeingWritten() {
        tap(150, 350);
        assertEquals("It is locked.", scene.text);
        scene.onClick(150, 350);
        assertEquals("", scene.text);
        assertFalse(scene.isClosing());

        scene.onClick(150, 350);
        assertEquals("I", scene.text);
        scene.onClick(150, 350);
        assertEquals("It is locked.", scene.text);
        assertTrue(scene.textDone);
    }

    @Test
    public void hotspotMovesAndFlicksGoBetweenNodes() {
        scene.onClick(400, 500);
        assertEquals(3, scene.getTopItem().getId());
        assertSame(scene.getTopItem(), scene.node);
        assertTrue(scene.hasPendingCall());
        assertTrue(scene.events.contains(MoveType.MOVE_FADE));
        scene.onFlickDown();
        assertEquals(1, scene.getTopItem().getId());
        assertFalse(scene.hasPendingCall());

        scene.onFlickLeft();
        assertEquals(2, scene.getTopItem().getId());
        assertTrue(scene.events.contains(MoveType.FLICK_LEFT));
        scene.onFlickRight();
        assertEquals(1, scene.getTopItem().getId());
        assertTrue(scene.events.contains(MoveType.FLICK_RIGHT));
    }

    /** Taps the cat twice, then a third time to unlock the drawer; its clock animates meanwhile. */
    void unlockDrawer() {
        tap(550, 250);
        tap(550, 250);
        scene.onClick(550, 250);
        assertEquals(2, ((GroupChild) scene.get(24)).getParent());
        assertEquals(1, scene.get(26).getValue());
        scene.passTime();
        assertEquals(0, ((GroupChild) scene.get(24)).getParent());
        assertEquals(0, scene.get(26).getValue());
        assertFalse(scene.get(20).hasFlag(1));
    }

    void getKeyAndStick() {
        unlockDrawer();
        scene.onClick(150, 350);
        assertEquals(0, scene.get(20).getValue());
        scene.passTime();
        assertEquals("drawer_open.png", scene.get(20).getImageName(-1));
        assertTrue(scene.events.contains(SceneEvent.ITEM_GET));
        assertTrue(scene.isZoomed());
        assertSame(scene.get(101), scene.shown.get(0));
        scene.zoomTo(false, -1);

        scene.onFlickLeft();
        tap(100, 450);
        assertSame(scene.get(102), scene.shown.get(1));
    }

    @Test
    public void itemIsPickedSelectedZoomedCombinedAndSet() {
        getKeyAndStick();
        scene.selectSlot(0);
        assertSame(scene.get(101), scene.getCurrentSlot());
        assertTrue(scene.events.contains(SceneEvent.ITEM_SELECT));
        scene.setCurrentSlot(0);
        scene.zoomTo(true, 0);
        assertTrue(scene.events.contains(SceneEvent.ITEM_ZOOM));
        tap(10, 10);
        assertSame("a zoomed key ignores a tap while itself is selected", scene.get(101), scene.getCurrentSlot());

        scene.selectSlot(1);
        tap(10, 10);
        assertSame(scene.get(103), scene.shown.get(0));
        assertNull(scene.shown.get(1));
        assertTrue(scene.get(103).hasFlag(64));
        assertTrue(scene.events.contains(SceneEvent.ITEM_COMBINE));
        assertTrue(scene.events.contains("zoom 103"));
        scene.zoomTo(false, -1);
        assertTrue(scene.events.contains(SceneEvent.ZOOM_END));

        scene.onFlickRight();
        scene.onClick(400, 500);
        scene.selectSlot(0);
        tap(400, 300);
        ItemSetLayer pedestal = (ItemSetLayer) scene.get(25);
        assertEquals(103, pedestal.getItemId(0));
        assertTrue(scene.get(22).hasFlag(8));
        assertNull(scene.getCurrentSlot());
        assertNull(scene.shown.get(0));

        tap(400, 300);
        assertEquals(-1, pedestal.getItemId(0));
        assertSame(scene.get(103), scene.shown.get(0));
    }

    @Test
    public void eachConditionKindDecidesWhetherAHandlerRuns() {
        // flag: the locked drawer only talks; value: once unlocked, the closed drawer opens
        tap(150, 350);
        assertEquals("It is locked.", scene.text);
        clickUntilIdle();
        // parent and stack: the star on the box answers only while the cat's stack is 1;1
        scene.onClick(400, 500);
        tap(600, 150);
        assertFalse(scene.isClosing());
        scene.onFlickDown();
        tap(550, 250);
        tap(550, 250);
        scene.onClick(400, 500);
        tap(600, 150);
        assertTrue(scene.isClosing());
        assertEquals("It is locked.", scene.text);
        scene.onFlickDown();
        assertEquals(3, scene.getTopItem().getId());
        scene.onFlickDown();
        tap(550, 250);
        assertFalse(scene.get(20).hasFlag(1));
        tap(150, 350);
        assertEquals(1, scene.get(20).getValue());
        scene.zoomTo(false, -1);
        // flag !=: an owned stick is not taken again
        scene.onFlickLeft();
        tap(100, 450);
        assertSame(scene.get(102), scene.shown.get(1));
        scene.events.clear();
        tap(100, 450);
        assertTrue(scene.events.isEmpty());
        // tap: the wall's text loops only after five touches
        TextLayer sign = (TextLayer) scene.get(21);
        tap(400, 60);
        assertEquals("", sign.getText());
        for (int i = 0; i < 5; i++) {
            scene.onTouchDown(0, 0);
        }
        tap(400, 60);
        assertTrue(sign.getText().length() == 8 && "TREASURETREASURE".contains(sign.getText()));
        // time: the hint needs the timer that the opening starts
        scene.showHint(null);
        assertFalse(scene.isMenuOpen());
        scene.get(1).setStartTime(System.currentTimeMillis());
        scene.showHint(null);
        assertTrue(scene.isMenuOpen());
    }

    @Test
    public void hintShowsItsTextAndEndsWithTheBanner() {
        scene.onResume();
        clickUntilIdle();
        scene.showHint(null);
        scene.passTime();
        assertEquals("Try the drawer and the box.", scene.text);
        scene.onClick(0, 0);
        assertFalse(scene.isMenuOpen());
        assertTrue(scene.events.contains("begin 403"));
    }

    @Test
    public void typedTextReachesTheSelectionAndDecidesTheHandler() {
        scene.onFlickLeft();
        scene.onClick(400, 280);
        assertTrue(scene.events.contains("input"));
        assertTrue(scene.isWaitingForInput());
        scene.finishInput("1111");
        assertFalse(scene.isWaitingForInput());
        assertEquals("1111", ((Selection) scene.get(23)).getText());
        scene.passTime();
        assertEquals("That is not the number.", scene.text);
        clickUntilIdle();

        scene.onClick(400, 280);
        scene.finishInput("1234");
        assertTrue(scene.isRunning());
        assertEquals("treasure.png", scene.getCurrentAction().getImageName(-1));
    }

    @Test
    public void fadeAndVibrationResumeTheChainAndTheEndingEndsTheStage() {
        scene.onFlickLeft();
        scene.onClick(400, 280);
        scene.finishInput("1234");
        assertTrue(scene.events.contains("fade -1 300 300"));
        assertFalse(scene.events.contains("timer 200"));
        scene.invokeCallback();
        assertTrue(scene.events.contains("timer 200"));
        scene.invokeCallback();
        assertTrue(scene.events.contains("blocked true"));
        scene.passTime();
        assertEquals("We found the treasure!", scene.text);
        assertFalse(scene.ended);
        clickUntilIdle();
        assertTrue(scene.ended);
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
        String data = tmp.newFile("data_node.csv").getPath();
        String state = tmp.newFile("data_item.csv").getPath();
        assertTrue(scene.saveFiles(data, state));

        Scene restored = newScene();
        assertTrue(restored.loadDataFiles(data, state));
        restored.refreshSlots();
        assertEquals(1, restored.get(20).getValue());
        assertEquals("drawer_open.png", restored.get(20).getImageName(-1));
        assertFalse(restored.get(20).hasFlag(1));
        assertTrue(restored.get(102).hasFlag(32));
        assertEquals("1111", ((Selection) restored.get(23)).getText());
        assertSame(restored.get(103), restored.shown.get(0));
        assertNull(restored.shown.get(1));
        assertSame(restored.get(103), restored.getManager().getSlots()[0]);
    }
}
