/*
 * Keeps the sound-effect mixer's volume, pan and per-channel volumes in static fields, so every
 * caller shares one setting.
 */
package jp.co.obraria.game.engine.core.sound;

/**
 * Mixer settings of the sound effects.
 */
public class SePlayer {
    static float leftVolume = 1.0f;
    static float rightVolume = 1.0f;
    static float leftPan = 1.0f;
    static float rightPan = 1.0f;
    static int[] channelVolumes = new int[8];

    public static void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }

    public static void setPan(float left, float right) {
        leftPan = left;
        rightPan = right;
    }

    public static void setChannelVolume(int channel, int volume) {
        // channel must be 0 to 7, since the array holds eight entries; any other index throws
        // ArrayIndexOutOfBoundsException.
        channelVolumes[channel] = volume;
    }
}
