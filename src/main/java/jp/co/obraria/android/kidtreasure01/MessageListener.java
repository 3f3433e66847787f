/*
 * GameManager calls it right after the engine's own playSe and playBgm, with the path that
 * SoundPlayer gives for the index.
 */
package jp.co.obraria.android.kidtreasure01;

/**
 * Receives the sounds that the game asks for: onPlaySe gets the path of an effect file to play,
 * onPlayBgm the path of a BGM file to play in place of the current one.
 */
public interface MessageListener {
    void onPlaySe(String path);

    void onPlayBgm(String path);
}
