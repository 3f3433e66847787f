/*
 * Hosts the engine's scene and adds the device parts. load runs download, unzip, scene load and
 * optional saved data on a worker thread, then reports to the state listener on the main thread.
 * Waits and timers come back through the main-thread handler. Taps are mapped from screen pixels
 * through origin and scale before the engine sees them. setStage, setStateListener and the scale
 * and origin setters must be called before a game starts.
 */
package jp.co.obraria.android.kidtreasure01;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import java.io.File;
import java.util.HashMap;

import jp.co.obraria.action.Action;
import jp.co.obraria.android.escape.d.ZipDecoder;
import jp.co.obraria.android.escape.sound.SoundManager;
import jp.co.obraria.android.kidtreasure01.api.StageDataApi;
import jp.co.obraria.android.kidtreasure01.entity.Stage;
import jp.co.obraria.app.android.lib.commons.security.popgate.Codec;
import jp.co.obraria.game.engine.core.sound.SoundPlayer;
import jp.co.obraria.game.scene.BaseScene;
import jp.co.obraria.game.scene.SceneListener2;
import jp.co.obraria.game.engine.core.widget.node.Cursor2;
import jp.co.obraria.net.HttpDownloader;

/**
 * The scene of one stage on Android. It downloads, unzips and loads the stage off the main
 * thread, runs the engine's waits on the main looper, turns screen pixels into stage coordinates
 * and hands the stage's sounds to its MessageListener.
 */
public class GameManager extends BaseScene {
    private final Context context;
    /**
     * Bound to the main looper, so everything posted here runs on the UI thread whatever thread
     * posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Stage stage = null;
    private StateListener loadListener = null;
    private RefreshListener reloadListener = null;
    private MessageListener messageListener = null;
    private HttpDownloader downloader = null;
    /**
     * A local copy of what was passed to the engine, read by isInputBlocked.
     */
    private boolean inputBlocked = false;
    /**
     * Screen pixels per stage unit on the node image, X and Y apart.
     */
    private float scaleX = 1f;
    private float scaleY = 1f;
    /**
     * Screen pixels per stage unit while an item is zoomed.
     */
    private float itemZoomScaleX = 1f;
    private float itemZoomScaleY = 1f;
    /**
     * Screen offset of the image's top left corner, subtracted from every tap.
     */
    private int originX = 0;
    private int originY = 0;
    private int screenWidth = 0;
    private int screenHeight = 0;
    private int gridColumns = 0;
    private int gridRows = 0;
    private float fontSize = 0f;

    public GameManager(Context context) {
        this.context = context;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
        // The engine keeps its own stage id, which later builds the zip name and the download
        // request.
        setStageId(stage.stageNo);
    }

    public Stage getStage() {
        return stage;
    }

    public void setStateListener(StateListener listener) {
        loadListener = listener;
    }

    public void setReloadListener(RefreshListener listener) {
        reloadListener = listener;
    }

    public void setMessageListener(MessageListener listener) {
        messageListener = listener;
    }

    public void setScale(float x, float y) {
        // The engine gets only the horizontal scale.
        setGlobalScale(x);
        scaleX = x;
        scaleY = y;
    }

    public void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
    }

    public void setGridSize(int columns, int rows) {
        gridColumns = columns;
        gridRows = rows;
    }

    public void setItemZoomScale(float x, float y) {
        itemZoomScaleX = x;
        itemZoomScaleY = y;
    }

    public void setOrigin(int x, int y) {
        originX = x;
        originY = y;
    }

    public void setFontSize(float size) {
        fontSize = size;
    }

    /**
     * Only the X scale is returned; LayerView uses it for both axes.
     */
    public float getScale() {
        return scaleX;
    }

    public float getItemZoomScale() {
        return itemZoomScaleX;
    }

    public float getFontSize() {
        return fontSize;
    }

    public String getImageDir() {
        return getBasePathWithSeparator();
    }

    public void startNewGame() {
        // With no saved node, load skips loadDataFiles and onComplete is not called.
        load(null, null);
    }

    /**
     * Loads the stage as startNewGame does, then the saved nodes and items over it.
     */
    public void restoreGame(String node, String item) {
        load(node, item);
    }

    public void cancel() {
        if (downloader != null) {
            downloader.cancel();
        }
    }

    private void load(final String node, final String item) {
        // A new downloader each time, so cancel stops the current load, not an earlier one.
        downloader = new HttpDownloader();
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    File root = context.getDir("stage", Context.MODE_PRIVATE);
                    // One zip per stage in the app's private "stage" folder; stage 3 gives
                    // data_3.zip.
                    File zip = new File(root, "data_" + getStageId() + ".zip");
                    StageDataApi api = new StageDataApi(context);
                    HashMap headers = new HashMap();
                    headers.put("X-Cy-Identify", Codec.encode(AppUtils.getAppKey(context)));
                    // The && chain stops at the first step that fails, so a failed download leaves
                    // the zip unpacked and unloaded. With node null the saved-data step is
                    // skipped.
                    ok = downloader.downloadPost(api.fetchStageData(), api.fetchStage(getStageId()), zip.getPath(), headers)
                            && new ZipDecoder().unzip(zip.getPath(), root.getPath())
                            && loadScene(root.getPath(), zip.getName(), false, true)
                            && (node == null || loadDataFiles(node, item));
                } catch (Exception e) {
                    AppUtils.debugLog("GameManager: load failed " + e);
                    ok = false;
                }
                final boolean loaded = ok;
                // Results go back through the main-thread handler, so listeners run on the UI
                // thread. loadListener must be set by then.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On a successful restore, onComplete comes first and onLoadFinished after
                        // it.
                        if (loaded && node != null) {
                            loadListener.onComplete();
                        }
                        loadListener.onLoadFinished(loaded);
                    }
                });
            }
        }).start();
    }

    /**
     * An event runs, text is being written, a wait, fade or vibration runs, or input is awaited.
     */
    public boolean isBusy() {
        // Taps are held off while any of these is true.
        return isRunning() || !messageWriter.isFinished() || isTransitioning() || isWaitingForInput();
    }

    /**
     * A wait, fade or vibration runs: the actions skip until it is over.
     */
    public boolean isTransitioning() {
        return Action.isSkipping();
    }

    public boolean isInputBlocked() {
        return inputBlocked;
    }

    /**
     * Text that shows lets a tap through when the click is forced, or while an event runs: the tap
     * steps the event on.
     */
    public boolean canSkipSerif() {
        return forceClick || isRunning();
    }

    public boolean isZoomLocked() {
        Cursor2 item = manager.getSecondaryItem();
        // Locked only while zoomed into a secondary item that carries flag 1.
        return isZoomed() && item != null && item.hasFlag(1);
    }

    public void startMusic() {
        // Only the first BGM name is set, and playBgm on SoundManager starts it.
        if (bgmNames != null && bgmNames.length > 0) {
            SoundManager.getInstance().setBgm(getBgmPath(bgmNames[0]));
        }
    }

    @Override
    public void setInputBlocked(boolean blocked) {
        inputBlocked = blocked;
        // The local copy is set before the engine's state.
        super.setInputBlocked(blocked);
    }

    @Override
    public void playSe(int seIndex, int volume) {
        // The engine handles the effect first, then the listener gets the file path for the index.
        super.playSe(seIndex, volume);
        if (messageListener != null) {
            messageListener.onPlaySe(SoundPlayer.getPath(seIndex));
        }
    }

    @Override
    public void playBgm(int bgmIndex) {
        super.playBgm(bgmIndex);
        if (messageListener != null) {
            messageListener.onPlayBgm(SoundPlayer.getPath(bgmIndex));
        }
    }

    /**
     * The device vibrates for the time; then the chain goes on.
     */
    @Override
    public void startTimer(long time, SceneListener2 next) {
        // The vibration and the callback share the time. For example, at 500 the device vibrates
        // for 500 ms and the chain resumes 500 ms later on the main thread.
        super.startTimer(time, next);
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(time);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                invokeCallback();
            }
        }, time);
    }

    @Override
    public void onClick(int x, int y) {
        // The engine works in stage coordinates, so each tap is converted first.
        super.onClick(toStageX(x), toStageY(y));
    }

    @Override
    public void onTouchDown(int x, int y) {
        super.onTouchDown(toStageX(x), toStageY(y));
    }

    @Override
    public void onTouchUp(int x, int y) {
        super.onTouchUp(toStageX(x), toStageY(y));
    }

    /**
     * Screen pixels on the node image, or on the zoomed item, to stage coordinates.
     */
    private int toStageX(int x) {
        // The pixel is shifted by the origin and divided by the current scale, then truncated.
        // With origin 40 and scale 2, x 240 gives 100.
        return (int) ((x - originX) / (isZoomed() ? itemZoomScaleX : scaleX));
    }

    private int toStageY(int y) {
        return (int) ((y - originY) / (isZoomed() ? itemZoomScaleY : scaleY));
    }

    @Override
    public void onEnter() {
        // Entering the scene clears any skipping flag and input block left over.
        Action.setSkipping(false);
        inputBlocked = false;
    }

    @Override
    public void startWait(long waitTime, final SceneListener2 sequencer) {
        // The sequencer runs on the main thread after waitTime ms with this scene; ChainCallback
        // uses this to loop through its values.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sequencer.writeNext(GameManager.this);
            }
        }, waitTime);
    }

    /**
     * Engine commands and text commands are ignored by this scene.
     */
    @Override
    public void onCommand(String cmdName) {
    }

    @Override
    public void onTextCommand(String text) {
    }

    /**
     * The ending has run: the stage is over.
     */
    @Override
    public void onBackPressed() {
        // Does nothing until a reload listener is set.
        if (reloadListener != null) {
            reloadListener.onRefresh();
        }
    }
}
