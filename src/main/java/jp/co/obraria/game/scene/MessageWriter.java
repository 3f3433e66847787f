package jp.co.obraria.game.scene;

import jp.co.obraria.ui.widget.MessageLayer;
import jp.co.obraria.ui.widget.item.ActionType;

/**
 * Reveals a MessageLayer's text one character per wait step. writeNext keeps rescheduling itself
 * until the index passes the end.
 */
public class MessageWriter implements SceneListener2 {
    int index = 0;
    MessageLayer source = null;
    String text = null;
    ActionType speaker = null;

    synchronized void setIndex(int newValue) {
        index = newValue;
    }

    @Override
    public void writeNext(BaseScene scene) {
        setIndex(index + 1);
        if (index < text.length()) {
            writeSegment(scene);
            scene.startWait(MessageLayer.WAIT_DELAY, this);
        }
    }

    public void loadText(MessageLayer layer) {
        source = layer;
        setIndex(0);
        speaker = null;
        text = source.getText(MessageLayer.getTextKey());
    }

    public boolean isFinished() {
        return text == null || index >= text.length();
    }

    public void skipToEnd() {
        if (text == null) {
            setIndex(0);
        } else {
            setIndex(text.length());
        }
    }

    public void restart(BaseScene scene) {
        setIndex(0);
        writeSegment(scene);
        scene.startWait(MessageLayer.WAIT_DELAY, this);
    }

    public void skipToLast(BaseScene scene) {
        setIndex(text.length() - 1);
        writeSegment(scene);
    }

    /**
     * The segment always runs from the start through index, and a "<br>" tag is skipped over as a
     * whole. For "ab<br>c" at index 2 the index jumps to 6, revealing all 7 characters with done
     * true; for "ab<br>" it reveals the 6 there are. speaker is looked up once per loaded text.
     * Output is routed by scene state: running, then closing, then otherwise.
     */
    synchronized void writeSegment(BaseScene scene) {
        int start = index;
        int offset = start + 4;
        int end = offset > text.length() ? text.length() : offset;
        String tag = text.substring(start, end);
        // a line break tag is revealed at once, not one character at a time
        if (tag.equals("<br>")) {
            index += 4;
        }
        String segment = text.substring(0, Math.min(index + 1, text.length()));
        boolean done = index + 1 >= text.length();
        if (speaker == null) {
            speaker = scene.getSpeaker(source.getIndex());
        }
        if (scene.isRunning()) {
            scene.notifyDisplay(segment, source.getDisplayId(), speaker, done);
        } else if (scene.isClosing()) {
            scene.notifyText(segment, speaker, done);
        } else {
            scene.notifyTextEnd(segment, speaker, done);
        }
    }
}
