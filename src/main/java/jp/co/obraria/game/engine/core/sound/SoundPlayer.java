/*
 * Keeps a static list of sound paths, where a path's position is its id, and a map from playing id
 * to volume. All methods synchronize on the class, so callers on different threads see one
 * registry.
 */
package jp.co.obraria.game.engine.core.sound;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The engine's sound registry: a sound file gets an id once, and the ids that play are kept with
 * their volume. The host plays the files themselves.
 */
public class SoundPlayer {
    static ArrayList paths = new ArrayList();
    static HashMap playing = new HashMap();

    public static synchronized int load(String path) {
        // A path registered earlier returns its old id, so ids stay stable: the first new path
        // gets 0, the next 1.
        int id = paths.indexOf(path);
        if (id < 0) {
            paths.add(path);
            id = paths.size() - 1;
        }
        return id;
    }

    public static synchronized String getPath(int id) {
        return id >= 0 && id < paths.size() ? (String) paths.get(id) : null;
    }

    public static synchronized void play(int id, int volume) {
        // Playing the same id again replaces its stored volume.
        playing.put(id, volume);
    }

    public static synchronized void stop(int id, int fadeMs) {
        playing.remove(id);
    }
}
