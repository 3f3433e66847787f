/*
 * Keeps one scene's play state and routes touch, click and flick input to a MenuScene manager
 * according to the flags running, closing, menuOpen, zoomed and waitingForInput, reporting results
 * to the registered listeners. loadScene must succeed first: it builds a DataLoader for the
 * current stageId, creates the manager and fills the lookup arrays, and most methods dereference
 * manager without a null check. Message text is revealed by the shared MessageWriter, which writes
 * through the notify methods and asks startWait to schedule its next step. Timers and transitions
 * store a SceneListener2 in callback, and invokeCallback resumes it later. The slots array mirrors
 * the manager's selectable slots and is rebuilt by refreshSlots.
 */
package jp.co.obraria.game.scene;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.obraria.action.Action;
import jp.co.obraria.action.MoveType;
import jp.co.obraria.game.engine.core.data.DataLoader;
import jp.co.obraria.game.engine.core.script.Script;
import jp.co.obraria.game.engine.core.sound.SePlayer;
import jp.co.obraria.game.engine.core.sound.SoundPlayer;
import jp.co.obraria.game.engine.core.state.StateListener;
import jp.co.obraria.net.FileUtil;
import jp.co.obraria.ui.widget.Command;
import jp.co.obraria.ui.widget.EventType;
import jp.co.obraria.ui.widget.GameObject;
import jp.co.obraria.ui.widget.MenuScene;
import jp.co.obraria.ui.widget.MessageLayer;
import jp.co.obraria.game.engine.core.widget.Scale;
import jp.co.obraria.ui.widget.SceneObject;
import jp.co.obraria.game.engine.core.widget.input.Selection;
import jp.co.obraria.ui.widget.item.ActionItem;
import jp.co.obraria.ui.widget.item.ActionType;
import jp.co.obraria.ui.widget.item.LeadAction;
import jp.co.obraria.ui.widget.item.ListAction;
import jp.co.obraria.ui.widget.item.ShortcutAction;
import jp.co.obraria.game.engine.core.widget.node.ButtonNode;
import jp.co.obraria.game.engine.core.widget.node.Cursor2;
import jp.co.obraria.game.engine.core.widget.node.HiddenNode;

/**
 * Subclasses supply the timing and navigation hooks; the shared input routing and state handling
 * below call them, such as onBackPressed from finishAction and startEnding.
 */
public abstract class BaseScene {
    /**
     * These arrays stay null until loadScene succeeds; findStage, findScript and findObject
     * iterate them with for-each, so calling those earlier throws NullPointerException.
     */
    protected Action[] stages = null;
    protected Script[] scripts = null;
    protected SceneObject[] objects = null;
    protected String[] bgmNames = null;
    protected String dataFileName = null;
    protected String[] sceneNames = null;
    protected String basePath = null;
    /**
     * Chooses the data the loader reads, e.g. stageId 3 gives "data_3.zip" and "stage_3", so it
     * has to be set before loadScene.
     */
    protected int stageId = 0;
    protected MenuScene manager = null;
    /**
     * While zoomed, touch events are dropped, clicks go to forwardSecondaryClick and a flick down
     * leaves zoom.
     */
    protected boolean zoomed = false;
    ClickListener itemListener = null;
    SceneListener sceneListener = null;
    EventListener eventListener = null;
    ActionListener displayListener = null;
    /**
     * Set by startAction, startEnding and onResume, and cleared by finishAction and returnToIdle;
     * while set, clicks cancel instead of reaching the manager and flicks are ignored.
     */
    protected boolean running = false;
    protected boolean closing = false;
    /**
     * Lets touch and click input through while closing is set.
     */
    protected boolean forceClick = false;
    protected boolean menuOpen = false;
    DataLoader loader = null;
    protected MessageWriter messageWriter = new MessageWriter();
    /**
     * The manager's first cursor action, cast to ShortcutAction; it carries hint text and receives
     * clicks while menuOpen is set.
     */
    protected ShortcutAction messageAction = null;
    /**
     * Bounds the index checks in getSlot, setSlot and selectSlot; the array itself is created with
     * 8 entries.
     */
    int slotCount = 8;
    protected GameObject[] slots = new Cursor2[8];
    /**
     * hasPending and pendingCommand are set together by setPendingCommand and cleared together by
     * clearPending.
     */
    protected boolean hasPending = false;
    protected Command pendingCommand = null;
    protected StateListener stateListener = null;
    /**
     * Each input handler resets this to NULL and sets it to the event only when the input is
     * forwarded, so it tells whether the last input reached the manager.
     */
    protected EventType lastEvent = EventType.NULL;
    protected Selection pendingInput = null;
    /**
     * Set by startInput and cleared by finishInput; while true, touch, click, flicks and
     * selectSlot do nothing.
     */
    protected boolean waitingForInput = false;
    SceneObject returnHandler = null;
    /**
     * Set by startTimer and startTransition; invokeCallback leaves it in place after running it.
     */
    protected SceneListener2 callback = null;
    /**
     * Coordinates stored by setReturnTarget and handed back with returnHandler in fireReturn.
     */
    int pendingX;
    int pendingY;
    public static boolean debugMode = false;

    /**
     * Runs first in loadScene, before the loader is created.
     */
    public abstract void onEnter();

    /**
     * MessageWriter passes itself here after each segment it writes, with MessageLayer.WAIT_DELAY
     * as the time.
     */
    public abstract void startWait(long waitTime, SceneListener2 sequencer);

    public abstract void onCommand(String cmdName);

    public abstract void onTextCommand(String text);

    public abstract void onBackPressed();

    /**
     * Asks the manager for its fallback click handling at (0, 0); any exception makes the message
     * writer jump to the end rather than propagate.
     */
    protected void onCancelled() {
        try {
            manager.onClickFallback(this, 0, 0);
        } catch (Exception e) {
            messageWriter.skipToEnd();
        }
    }

    /**
     * The same flag test refreshSlots uses to decide whether an item occupies its slot.
     */
    public boolean isSelectable(Cursor2 item) {
        return item.hasFlag(4) && !item.hasFlag(32);
    }

    public void setSlotCount(int count) {
        slotCount = count;
    }

    public void setGlobalScale(float scale) {
        Scale.setScale(scale);
    }

    /**
     * Forwards both values unchanged to SePlayer.setVolume.
     */
    public void setOffset(float offsetX, float offsetY) {
        SePlayer.setVolume(offsetX, offsetY);
    }

    public void setLayer(int layer) {
        MessageLayer.setLayer(layer);
    }

    /**
     * notifyText calls sceneListener without a null check, so a SceneListener must be set before
     * this runs.
     */
    public void clearState() {
        setClosing(false);
        notifyText("", null, true);
    }

    public void setForceClick(boolean force) {
        forceClick = force;
    }

    /**
     * An out-of-range id or empty slot clears the selection in any state; a filled slot is handled
     * only when the scene is idle. Choosing the already selected item toggles it off, so
     * selectSlot(2) twice selects and then deselects, and ITEM_SELECT fires only on a new
     * selection.
     */
    public void selectSlot(int id) {
        setLastEvent(EventType.NULL);
        if (manager != null) {
            Cursor2 item = id >= 0 && id < getSlotCount() ? (Cursor2) slots[id] : null;
            if (item == null) {
                manager.setSelectedItem(null);
            } else if (!isClosing() && !isMenuOpen() && !isRunning() && !isWaitingForInput()) {
                if (getCurrentSlot() == item) {
                    manager.setSelectedItem(null);
                } else {
                    manager.setSelectedItem(item);
                    if (eventListener != null) {
                        eventListener.onEvent(SceneEvent.ITEM_SELECT);
                    }
                }
            }
        }
    }

    public ActionItem getCurrentAction() {
        // While a hint is open the hint's own action counts as current; otherwise it is the
        // manager's focused action.
        return isMenuOpen() ? messageAction : manager.getFocusedAction();
    }

    /**
     * The action is read before focus is cleared so the branch below can test its type. A
     * LeadAction only refreshes the views, a ListAction goes back, and any other action returns to
     * idle, with a ShortcutAction first reporting onActionBegin.
     */
    public void finishAction() {
        running = false;
        ActionItem action = getCurrentAction();
        notifyDisplay("", 0, null, true);
        if (displayListener != null) {
            displayListener.onActionClear();
        }
        if (action instanceof LeadAction) {
            refreshViews();
        } else if (action instanceof ListAction) {
            onBackPressed();
        } else {
            if (action instanceof ShortcutAction) {
                notifyActionBegin();
            }
            returnToIdle();
        }
        manager.setFocusedAction(null);
    }

    public void onTouchDown(int x, int y) {
        // Touch passes only with a loaded manager, outside zoom, outside input waits, and either
        // not closing or with forceClick set.
        if (manager != null && !zoomed && (!isClosing() || forceClick) && !isWaitingForInput()) {
            manager.onTouchDown(this, x, y);
        }
    }

    public void onTouchUp(int x, int y) {
        if (manager != null && !zoomed && (!isClosing() || forceClick) && !isWaitingForInput()) {
            manager.onTouchUp(this, x, y);
        }
    }

    /**
     * Checks run in priority order: running, closing without forceClick, menu open, zoomed, then a
     * normal click. For example, while running and closing with text still revealing, the first
     * click reveals it all and the second, now finished, clears the state and cancels.
     */
    public void onClick(int x, int y) {
        setLastEvent(EventType.NULL);
        if (manager != null) {
            if (running) {
                if (isClosing()) {
                    if (messageWriter.isFinished()) {
                        clearState();
                        onCancelled();
                    } else {
                        writeMessage();
                    }
                } else {
                    onCancelled();
                }
            } else if (isClosing() && !forceClick) {
                if (messageWriter.isFinished()) {
                    clearState();
                } else {
                    writeMessage();
                }
            } else if (isMenuOpen()) {
                // The hint action gets the click only after its text is fully shown, so a click
                // during reveal only completes the text.
                if (messageWriter.isFinished()) {
                    clearState();
                    if (messageAction != null) {
                        messageAction.dispatchEvent(this, EventType.CLICK, x, y);
                    }
                } else {
                    writeMessage();
                }
            } else if (zoomed) {
                manager.forwardSecondaryClick(this, x, y);
            } else if (!isWaitingForInput()) {
                setLastEvent(EventType.CLICK);
                manager.onClick(this, x, y);
            }
        }
    }

    /**
     * skipToLast moves to the final character and writes the whole text; if that throws, such as
     * with no text loaded, the index is pushed to the end so isFinished reports true.
     */
    public void writeMessage() {
        try {
            messageWriter.skipToLast(this);
        } catch (Exception e) {
            messageWriter.skipToEnd();
        }
    }

    public boolean hasPendingCall() {
        return hasPending;
    }

    public void clearPending() {
        hasPending = false;
        pendingCommand = null;
    }

    /**
     * refreshInfo at the end reports the top item, and the secondary item as well when zoomed.
     */
    public void returnToIdle() {
        running = false;
        manager.setFocusedAction(null);
        setMenuOpen(false);
        refreshInfo();
    }

    public EventType getLastEvent() {
        return lastEvent;
    }

    public boolean isMenuOpen() {
        return menuOpen;
    }

    /**
     * Ignored while a menu is open, an action runs or input is awaited; while closing the flick
     * only clears the text state. lastEvent is set before dispatch so the receiving node can read
     * it.
     */
    public void onFlickRight() {
        setLastEvent(EventType.NULL);
        if (!isMenuOpen() && !isRunning() && !isWaitingForInput()) {
            if (closing) {
                clearState();
            } else {
                GameObject topItem = manager.getListener();
                setLastEvent(EventType.FLICK_RIGHT);
                topItem.dispatchEvent(this, EventType.FLICK_RIGHT, 0, 0);
            }
        }
    }

    public void onFlickLeft() {
        setLastEvent(EventType.NULL);
        if (!isMenuOpen() && !isRunning() && !isWaitingForInput()) {
            if (closing) {
                clearState();
            } else {
                GameObject topItem = manager.getListener();
                setLastEvent(EventType.FLICK_LEFT);
                topItem.dispatchEvent(this, EventType.FLICK_LEFT, 0, 0);
            }
        }
    }

    /**
     * Flick down also leaves zoom, and drops any pending command before the event is dispatched.
     */
    public void onFlickDown() {
        setLastEvent(EventType.NULL);
        if (!isMenuOpen() && !isRunning() && !isWaitingForInput()) {
            if (closing) {
                clearState();
            } else if (zoomed) {
                zoomTo(false, -1);
            } else {
                GameObject topItem = manager.getListener();
                if (hasPending) {
                    clearPending();
                }
                setLastEvent(EventType.FLICK_DOWN);
                topItem.dispatchEvent(this, EventType.FLICK_DOWN, 0, 0);
            }
        }
    }

    void notifyActionBegin() {
        if (displayListener != null) {
            // Reports the hint action's item, or null when no hint action was found.
            ActionItem action = messageAction != null ? messageAction.getItem() : null;
            displayListener.onActionBegin(action);
        }
    }

    public void notifyActionEnd() {
        setMenuOpen(false);
        if (displayListener != null) {
            ActionItem action = messageAction != null ? messageAction.getItem() : null;
            displayListener.onActionEnd(action);
        }
    }

    public void invokeCallback() {
        if (callback != null) {
            callback.writeNext(this);
        }
    }

    public boolean isWaitingForInput() {
        return waitingForInput;
    }

    /**
     * The handler is cleared after each call, so one setReturnTarget gives at most one onReturn.
     */
    public void fireReturn() {
        if (returnHandler != null) {
            returnHandler.onReturn(this, pendingX, pendingY);
        }
        returnHandler = null;
    }

    public void startTransition(int color, long delay, long duration, SceneListener2 next) {
        // The sequencer is stored before the listener is told, so a listener that finishes at once
        // and calls invokeCallback resumes this one.
        callback = next;
        if (sceneListener != null) {
            sceneListener.onTransition(color, delay, duration);
        }
    }

    void setSlot(int slotId, Cursor2 item) {
        // Ids at or above getSlotCount are ignored.
        if (slotId < getSlotCount()) {
            slots[slotId] = item;
        }
    }

    public void notifyDisplay(String text, int displayId, ActionType speaker, boolean done) {
        if (sceneListener != null) {
            sceneListener.onDisplay(text, displayId, speaker, done);
        }
    }

    /**
     * Chains the action after the focused action; with nothing focused it looks up the first
     * cursor action again and chains it there.
     */
    public void applyAction(Action action) {
        ActionItem current = manager.getFocusedAction();
        if (current != null) {
            current.setNextAction(action);
        } else {
            messageAction = (ShortcutAction) manager.findFirstCursorAction();
            if (messageAction != null) {
                messageAction.setNextAction(action);
            }
        }
    }

    public void setItemListener(ClickListener listener) {
        itemListener = listener;
    }

    public void setSceneListener(SceneListener listener) {
        sceneListener = listener;
    }

    public void setDisplayListener(ActionListener listener) {
        displayListener = listener;
    }

    public void setEventListener(EventListener listener) {
        eventListener = listener;
    }

    public void fireEvent(SceneEvent event) {
        if (eventListener != null) {
            eventListener.onEvent(event);
        }
    }

    /**
     * The action is reset before it is focused and run, so it starts from its beginning;
     * sceneListener then sees the focused action and displayListener gets onActionEnd. startEnding
     * and onResume follow the same sequence.
     */
    public void startAction(ActionItem action) {
        running = true;
        action.reset();
        manager.setFocusedAction(action);
        action.dispatchEvent(this, EventType.RUN_EVENT, 0, 0);
        notifyItemChange();
        if (displayListener != null) {
            displayListener.onActionEnd(action);
        }
    }

    public void setReturnTarget(SceneObject object, int x, int y) {
        returnHandler = object;
        pendingX = x;
        pendingY = y;
    }

    public void combineItem(ButtonNode item) {
        manager.swapSlots(item);
        fireEvent(SceneEvent.ITEM_COMBINE);
    }

    public void attachCursor(Cursor2 item) {
        manager.setSelectedItem(item);
        if (itemListener != null) {
            itemListener.onCursorChange();
        }
    }

    /**
     * waitingForInput is set only when a SceneListener exists, so without one input is not
     * blocked.
     */
    public void startInput(Selection selection) {
        pendingInput = selection;
        if (sceneListener != null) {
            sceneListener.onSelectionStart();
            waitingForInput = true;
        }
    }

    /**
     * stateListener is told after both fields are set, so it can read hasPendingCall.
     */
    public void setPendingCommand(Command command) {
        pendingCommand = command;
        hasPending = true;
        if (stateListener != null) {
            stateListener.onStateChange(this, command);
        }
    }

    /**
     * The node becomes the manager's listener, the target of flicks and getTopItem;
     * moveToFirstNode passes a null move type.
     */
    public void moveTo(GameObject node, MoveType moveType) {
        manager.setListener(node);
        if (itemListener != null) {
            itemListener.onMove(moveType);
        }
    }

    /**
     * Loads the layer's text, writes the first segment at index 0 and schedules the next through
     * startWait; if that throws, the writer jumps to the end so later clicks see finished text.
     */
    public void showMessage(MessageLayer layer) {
        if (layer != null) {
            try {
                messageWriter.loadText(layer);
                messageWriter.restart(this);
            } catch (Exception e) {
                messageWriter.skipToEnd();
            }
        }
    }

    public void setLastEvent(EventType type) {
        lastEvent = type;
    }

    public void setInputBlocked(boolean blocked) {
        if (sceneListener != null) {
            sceneListener.onInputBlocked(blocked);
        }
    }

    public void zoomTo(boolean zoom, int slotId) {
        setZoomed(zoom, slotId, null, true);
    }

    /**
     * Leaving zoom reactivates this scene, rebuilds the slots, clears the text and closing state,
     * and ends with setSecondaryItem clearing the secondary item when none was passed. Entering
     * zoom takes the item from the slot unless one is given, in which case the given item is
     * stored in that slot. ITEM_ZOOM fires only for click-started zooms.
     */
    public void setZoomed(boolean zoom, int slotId, Cursor2 item, boolean fromClick) {
        zoomed = zoom;
        if (!zoom) {
            manager.closeSecondary(this);
            refreshSlots();
            notifyText("", null, true);
            closing = false;
            if (eventListener != null) {
                eventListener.onEvent(SceneEvent.ZOOM_END);
            }
        } else {
            if (item == null) {
                // getSlot returns null for ids at or above getSlotCount, and that null then
                // reaches setSecondaryItem.
                item = getSlot(slotId);
            } else {
                setSlot(slotId, item);
            }
            // A different item that is already expanded is closed before the new one is set.
            Cursor2 expandedItem = manager.getSecondaryItem();
            if (expandedItem != null && expandedItem != item) {
                manager.closeSecondary(this);
            }
            if (fromClick && eventListener != null) {
                eventListener.onEvent(SceneEvent.ITEM_ZOOM);
            }
        }
        setSecondaryItem(item);
    }

    /**
     * The zipName argument goes to the constructor and is then replaced, e.g. stageId 2 loads
     * "data_2.zip" from "stage_2". On success the manager is built and wired, focus moves to item
     * 1, and the lookup arrays and hint action are copied from the loader; the result is the
     * loader's own result.
     */
    public boolean loadScene(String rootDir, String zipName, boolean useCached, boolean loadScripts) {
        onEnter();
        loader = new DataLoader(rootDir, zipName);
        loader.setZipName("data_" + stageId + ".zip");
        loader.setStageDir("stage_" + stageId);
        basePath = loader.getBasePath();
        boolean ok = loader.load(useCached, loadScripts);
        if (loader == null) {
            ok = false;
        } else if (ok) {
            manager = loader.createMenu();
            manager.setItems(loader.getItems());
            manager.setSlots(loader.getSlots());
            manager.setActions(loader.getActions());
            manager.setMenus(loader.getMenus());
            // Needs manager already set, so it comes after the manager is filled.
            moveToFirstNode();
            stages = loader.getStages();
            scripts = loader.getScripts();
            objects = loader.getObjects();
            bgmNames = loader.getBgmNames();
            dataFileName = loader.getDataFileName();
            sceneNames = loader.getSceneNames();
            messageAction = (ShortcutAction) manager.findFirstCursorAction();
        }
        return ok;
    }

    public void applyOffset(float leftGain, float rightGain) {
        SePlayer.setPan(leftGain, rightGain);
    }

    public void startTimer(long time, SceneListener2 next) {
        callback = next;
        if (sceneListener != null) {
            sceneListener.onTimer(time);
        }
    }

    public void notifyTextEnd(String text, ActionType speaker, boolean done) {
        sceneListener.onTextEnd(text, speaker, done);
    }

    public void notifyText(String text, ActionType speaker, boolean done) {
        sceneListener.onText(text, speaker, done);
    }

    public void setSecondaryItem(Cursor2 item) {
        manager.setSecondaryItem(item);
    }

    public void setClosing(boolean closing) {
        this.closing = closing;
    }

    public void startEnding(int endingIndex) {
        ActionItem action = manager.findNthCursorAction(endingIndex);
        if (action == null) {
            onBackPressed();
        } else {
            running = true;
            action.reset();
            manager.setFocusedAction(action);
            action.dispatchEvent(this, EventType.RUN_EVENT, 0, 0);
            notifyItemChange();
            if (displayListener != null) {
                displayListener.onActionEnd(action);
            }
        }
    }

    public void refreshViews() {
        refreshInfo();
        refreshSlots();
    }

    public void setStageId(int id) {
        stageId = id;
    }

    public void playSe(int seIndex, int volume) {
        SoundPlayer.play(seIndex, volume);
    }

    /**
     * The sound id of a file under the stage's SE folder.
     */
    public int loadSe(String fileName) {
        return SoundPlayer.load(getSePath(fileName));
    }

    public void playSe(int seIndex) {
        playSe(seIndex, 100);
    }

    /**
     * The sound id of a file under the stage's BGM folder.
     */
    public int loadBgm(String fileName) {
        return SoundPlayer.load(getBgmPath(fileName));
    }

    public void playBgm(int bgmIndex) {
        SoundPlayer.play(bgmIndex, 100);
    }

    /**
     * Does nothing while closing. If no node handles HINT, notifyActionEnd closes the menu again;
     * if one does, the menu stays open until a click after the text ends.
     */
    public void showHint(String text) {
        if (!closing) {
            setMenuOpen(true);
            if (messageAction != null) {
                messageAction.reset();
                messageAction.setText(text);
            }
            boolean handled = manager.dispatchEvent(this, EventType.HINT, 0, 0);
            if (!handled) {
                notifyActionEnd();
            } else if (displayListener != null) {
                displayListener.onActionEnd(messageAction);
            }
        }
    }

    /**
     * Both files are read as UTF-8 lines, and the state file is read only when the items restored;
     * false from either step is returned.
     */
    public boolean loadDataFiles(String dataPath, String statePath) {
        ArrayList data = FileUtil.readLines(dataPath, "utf8");
        boolean ok = manager.restoreItems(data);
        if (ok) {
            ArrayList state = FileUtil.readLines(statePath, "utf8");
            ok = manager.restoreSlots(state);
        }
        return ok;
    }

    public void stopSe(int seIndex, int fadeMs) {
        SoundPlayer.stop(seIndex, fadeMs);
    }

    public String getSePath(String fileName) {
        // E.g. base path "/d/stage_1" and "hit.ogg" give "/d/stage_1/sound/SE/hit.ogg" where the
        // separator is '/'.
        String dir = getBasePath() + File.separator + "sound" + File.separator + "SE";
        return dir + File.separator + fileName;
    }

    /**
     * manager.saveState's first string goes to dataPath and its second to statePath; an
     * IOException on the first file means the second is not written, and the method returns false.
     */
    public synchronized boolean saveFiles(String dataPath, String statePath) {
        boolean ok = true;
        String[] state = manager.saveState();
        File data = new File(dataPath);
        FileWriter writer = null;
        try {
            writer = new FileWriter(data);
            writer.write(state[0]);
            writer.flush();
            writer.close();
            data = new File(statePath);
            writer = new FileWriter(data);
            writer.write(state[1]);
            writer.flush();
            writer.close();
        } catch (IOException ex) {
            ex.printStackTrace();
            ok = false;
        } finally {
            // Runs when a write threw before its own close, so the open writer still gets closed.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex) {
                }
            }
        }
        return ok;
    }

    public void setMenuOpen(boolean open) {
        menuOpen = open;
    }

    public void releaseLoader() {
        if (loader != null) {
            loader.release();
        }
        loader = null;
    }

    public void setCurrentSlot(int slotId) {
        attachCursor(getSlot(slotId));
    }

    public void setBgmVolume(int channel, int volume) {
        SePlayer.setChannelVolume(channel, volume);
    }

    public String getBgmPath(String fileName) {
        String dir = getBasePath() + File.separator + "sound" + File.separator + "BGM";
        return dir + File.separator + fileName;
    }

    /**
     * The value goes to the pending selection and the manager is told before input is unblocked;
     * pendingInput is cleared even when none was pending.
     */
    public void finishInput(String value) {
        if (pendingInput != null) {
            pendingInput.select(value);
            manager.onInputEnter(this, 0, 0);
            waitingForInput = false;
        }
        pendingInput = null;
    }

    /**
     * Ids at or above getSlotCount give null.
     */
    Cursor2 getSlot(int slotId) {
        return slotId >= getSlotCount() ? null : (Cursor2) slots[slotId];
    }

    /**
     * Linear scan returning the first stage with a matching id, or null when none matches.
     */
    public Action findStage(int actionId) {
        for (Action stage : stages) {
            if (stage.getId() == actionId) {
                return stage;
            }
        }
        return null;
    }

    public int getSlotCount() {
        return slotCount;
    }

    public Script findScript(int scriptId) {
        for (Script script : scripts) {
            if (script.getId() == scriptId) {
                return script;
            }
        }
        return null;
    }

    public int getStageId() {
        return stageId;
    }

    public SceneObject findObject(int objId) {
        for (SceneObject obj : objects) {
            if (obj.getId() == objId) {
                return obj;
            }
        }
        return null;
    }

    public MenuScene getManager() {
        return manager;
    }

    public void moveToFirstNode() {
        // Item id 1 is the starting node after each load.
        moveTo(manager.findItemById(1), null);
    }

    public ActionType getSpeaker(int id) {
        return manager.findMenuById(id);
    }

    public boolean isZoomed() {
        return zoomed;
    }

    public void notifyItemIndex(int index) {
        if (itemListener != null) {
            itemListener.onIndexChange(index);
        }
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * onSecondary is sent only while zoomed.
     */
    public void refreshInfo() {
        if (manager != null) {
            if (sceneListener != null) {
                sceneListener.onCursor(getTopItem());
            }
            if (zoomed) {
                sceneListener.onSecondary(manager.getSecondaryItem());
            }
        }
    }

    /**
     * All entries are cleared, then hidden nodes and button nodes without flag 64 are skipped. A
     * selectable item fills its own index and is reported; any other item reports its index empty
     * unless a selectable item already claimed it. E.g. A (index 0, selectable) then B (index 0,
     * not) gives only onSlotChanged(0, A); in reverse order it gives (0, null) then (0, A).
     */
    public void refreshSlots() {
        GameObject[] items = manager.getSlots();
        boolean[] seen = new boolean[8];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = null;
        }
        for (int i = 0; i < items.length; i++) {
            GameObject item = items[i];
            if (!(item instanceof HiddenNode)
                    && (!(item instanceof ButtonNode) || item.hasFlag(64))) {
                if (item.hasFlag(4) && !item.hasFlag(32)) {
                    int index = ((Cursor2) item).getIndex();
                    sceneListener.onSlotChanged(index, item);
                    seen[index] = true;
                    slots[index] = item;
                } else {
                    int index = ((Cursor2) item).getIndex();
                    if (index < slotCount && !seen[index]) {
                        sceneListener.onSlotChanged(index, null);
                    }
                }
            }
        }
    }

    /**
     * With a leading action it runs like startAction and also rebuilds the slots; without one it
     * only refreshes the views.
     */
    public void onResume() {
        ActionItem action = manager.getLeadingAction();
        if (action == null) {
            refreshViews();
        } else {
            running = true;
            action.reset();
            manager.setFocusedAction(action);
            action.dispatchEvent(this, EventType.RUN_EVENT, 0, 0);
            refreshSlots();
            notifyItemChange();
            if (displayListener != null) {
                displayListener.onActionEnd(action);
            }
        }
    }

    public void notifyItemChange() {
        if (manager != null) {
            if (sceneListener != null) {
                sceneListener.onAction(manager.getFocusedAction());
            }
        }
    }

    public boolean isClosing() {
        return closing;
    }

    public GameObject getTopItem() {
        return manager.getListener();
    }

    public String getBasePath() {
        return basePath;
    }

    public Cursor2 getCurrentSlot() {
        return manager.getSelectedItem();
    }

    /**
     * Appends the platform separator, so a file name can be added directly.
     */
    public String getBasePathWithSeparator() {
        return basePath + File.separator;
    }
}
