/*
 * Play requests come in by file path or raw resource id and are cached as SoundPool sample ids. An
 * uncached sound is queued in waitingIds and played from onLoadComplete; a cached one plays at
 * once. resetSounds drops one stage's files and keeps the app's raw effects, while release tears
 * down the pool and all the maps. setContext must run before any raw effect is played, since raw
 * loads need the context.
 */
package jp.co.obraria.android.escape.sound;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.obraria.android.kidtreasure01.AppUtils;
import jp.co.obraria.android.kidtreasure01.R;

/**
 * The app's one sound player. The BGM is one looping MediaPlayer track; effects, the stage's files
 * and the app's own ones in res/raw, go through one SoundPool. A sound is loaded on its first
 * play and played once its load completes.
 */
public class SoundManager implements SoundPool.OnLoadCompleteListener {

    /**
     * Created lazily by getInstance and shared by every caller for the life of the process.
     */
    private static SoundManager instance = null;

    private Context context = null;
    private MediaPlayer bgm = null;
    private SoundPool soundPool = null;

    /** Sound ids of the stage's effect files, by path; resetSounds unloads them. */
    private HashMap<String, Integer> seIds = new HashMap<String, Integer>();
    /** Sound ids of the app's own effects, by raw resource id. */
    private HashMap<Integer, Integer> rawIds = new HashMap<Integer, Integer>();
    /** Sound ids still loading, played as soon as their load completes. */
    private ArrayList<Integer> waitingIds = new ArrayList<Integer>();

    /**
     * Synchronized so two threads that call at once cannot build two instances.
     */
    public static synchronized SoundManager getInstance() {
        if (instance == null) {
            instance = new SoundManager();
        }
        return instance;
    }

    public void setContext(Context context) {
        // The application context is kept, so the singleton holds no activity after it closes.
        this.context = context.getApplicationContext();
    }

    private SoundPool getSoundPool() {
        if (soundPool == null) {
            // Built on first use and again after release; the listener is wired at once so no load
            // completion is missed. At most four streams play together.
            soundPool = new SoundPool.Builder().setMaxStreams(4).build();
            soundPool.setOnLoadCompleteListener(this);
        }
        return soundPool;
    }

    @Override
    public void onLoadComplete(SoundPool pool, int sampleId, int status) {
        // The Integer overload makes remove take an object, not an index. It returns true only for
        // a sound still queued, so a completion after resetSounds has dequeued the id plays
        // nothing, and status 0 means the load worked.
        if (waitingIds.remove(Integer.valueOf(sampleId)) && status == 0) {
            pool.play(sampleId, 1f, 1f, 1, 0, 1f);
        }
    }

    private void playSound(Integer soundId) {
        // Full left and right volume, priority 1, no loop and normal rate.
        getSoundPool().play(soundId, 1f, 1f, 1, 0, 1f);
    }

    /**
     * Replaces the BGM track with the file at path; playBgm starts it.
     */
    public void setBgm(String path) {
        // The old player is stopped and released before a new one replaces it, so at most one
        // track exists.
        stop();
        bgm = new MediaPlayer();
        try {
            bgm.setDataSource(path);
            bgm.setLooping(true);
            // prepare blocks until the file can play, so playBgm right after setBgm can start at
            // once.
            bgm.prepare();
        } catch (Exception e) {
            AppUtils.debugLog("SoundManager:setBgm failed:" + path);
            // On failure the player is released and nulled, so playBgm and pause then do nothing.
            bgm.release();
            bgm = null;
        }
    }

    public void playBgm() {
        // Checking isPlaying keeps a repeat call from acting on a track that already plays.
        if (bgm != null && !bgm.isPlaying()) {
            bgm.start();
        }
    }

    public void pause() {
        if (bgm != null && bgm.isPlaying()) {
            bgm.pause();
        }
    }

    public void resume() {
        // autoResume continues only the effect streams that autoPause paused.
        playBgm();
        if (soundPool != null) {
            soundPool.autoResume();
        }
    }

    /**
     * Stops the BGM and drops its track; it plays again only after setBgm.
     */
    public void stop() {
        if (bgm != null) {
            bgm.stop();
            bgm.release();
            bgm = null;
        }
    }

    /**
     * Pauses the BGM and every playing effect; resume continues them.
     */
    public void pauseSounds() {
        pause();
        if (soundPool != null) {
            soundPool.autoPause();
        }
    }

    /**
     * Drops the stage's sounds: the BGM track and the loaded effect files. The app's own effects
     * stay loaded.
     */
    public void resetSounds() {
        stop();
        if (soundPool != null) {
            // Only the stage's file effects are unloaded; rawIds stays, so the app's own effects
            // need no second load.
            for (Iterator<Integer> ite = seIds.values().iterator(); ite.hasNext();) {
                Integer soundId = ite.next();
                soundPool.unload(soundId);
                // Dequeues the id too, so a load that completes later does not play it.
                waitingIds.remove(soundId);
            }
        }
        seIds.clear();
    }

    public void release() {
        resetSounds();
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        // The ids belonged to the released pool, so they are dropped and reloaded on the next
        // play.
        rawIds.clear();
        waitingIds.clear();
    }

    public void playSe(String path) {
        Integer soundId = seIds.get(path);
        // The first call for a path only loads and queues the sound, and onLoadComplete plays it.
        // Later calls reuse the cached id and play at once.
        if (soundId == null) {
            soundId = getSoundPool().load(path, 1);
            seIds.put(path, soundId);
            waitingIds.add(soundId);
        } else {
            playSound(soundId);
        }
    }

    private void playRaw(int resId) {
        Integer soundId = rawIds.get(resId);
        if (soundId == null) {
            // Loading by resource id needs the context that setContext stored.
            soundId = getSoundPool().load(context, resId, 1);
            rawIds.put(resId, soundId);
            waitingIds.add(soundId);
        } else {
            playSound(soundId);
        }
    }

    public void playItemGet() {
        playRaw(R.raw.item_get);
    }

    public void playItemSelect() {
        playRaw(R.raw.item_select);
    }

    public void playItemZoom() {
        playRaw(R.raw.item_zoom);
    }

    public void playZoomEnd() {
        playRaw(R.raw.zoom_end);
    }

    public void playItemCombine() {
        playRaw(R.raw.item_combine);
    }

    public void playSerif() {
        playRaw(R.raw.serif);
    }

    public void playAlert() {
        playRaw(R.raw.alert);
    }
}
