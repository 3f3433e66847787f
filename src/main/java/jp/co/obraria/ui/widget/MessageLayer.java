/*
 * Holds one speaker's texts as text sets indexed by a key. A static key shared by every layer
 * chooses the set, and each layer's text index chooses the line within it.
 */
package jp.co.obraria.ui.widget;

import java.util.ArrayList;

/**
 * Texts spoken by one speaker. Each text set (chosen for all layers by setLayer) holds the texts
 * of this layer; setTextIndex chooses one of them, -1 the first.
 */
public class MessageLayer extends GameObject {
    /** ms per character while the text is written */
    public static long WAIT_DELAY = 50;
    /**
     * Static, so setLayer switches the text set for all layers at once.
     */
    static int textKey = 0;

    ArrayList texts = new ArrayList();
    int speakerId = -1;
    int displayId = 0;
    int textIndex = -1;

    public MessageLayer(int speakerId, int displayId) {
        this.speakerId = speakerId;
        this.displayId = displayId;
    }

    public static void setLayer(int layer) {
        textKey = layer;
    }

    public static int getTextKey() {
        return textKey;
    }

    /**
     * Pads the list with null entries up to key, so set 5 can be stored before sets 1 to 4; sets
     * never given stay null.
     */
    public void setTexts(int key, String[] v) {
        while (texts.size() <= key) {
            texts.add(null);
        }
        texts.set(key, v);
    }

    /**
     * A text set this layer does not have falls back to set 0.
     */
    public String getText(int key) {
        // With three sets stored and key 7, set 0 is used; set 0 must be present whenever such a
        // fallback happens.
        String[] set = key < texts.size() && texts.get(key) != null ? (String[]) texts.get(key) : (String[]) texts.get(0);
        return set[textIndex < 0 ? 0 : textIndex];
    }

    public void setTextIndex(int n) {
        textIndex = n;
    }

    /**
     * The speaker's id (an ActionType).
     */
    public int getIndex() {
        return speakerId;
    }

    public int getDisplayId() {
        return displayId;
    }
}
