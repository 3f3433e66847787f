/*
 * Rotates its text by the time elapsed since startLoop. A wait of 0 or less, or an empty text,
 * shows the text unchanged.
 */
package jp.co.obraria.ui.widget;

/**
 * A layer that shows a text cycling: every wait its first character moves to its end.
 */
public class TextLayer extends GameObject {
    String text = "";
    int wait = 0;
    long loopStart = 0;

    public void startLoop(String text, int wait) {
        this.text = text;
        this.wait = wait;
        loopStart = System.currentTimeMillis();
    }

    public String getText() {
        if (wait <= 0 || text.length() == 0) {
            return text;
        }
        // With "ABCD", wait 100 and 250 ms elapsed: 250 / 100 = 2, and 2 % 4 = 2, giving "CDAB".
        int shift = (int) ((System.currentTimeMillis() - loopStart) / wait % text.length());
        return text.substring(shift) + text.substring(0, shift);
    }

    public int getWait() {
        return wait;
    }

    @Override
    public void restore(String[] defs) {
        super.restore(defs);
        // Fields 7 and 8 follow the base save line; startLoop restarts the clock, so after a
        // restore the rotation begins again from the unshifted text.
        startLoop(defs[7], Integer.parseInt(defs[8].trim()));
    }

    @Override
    public String toString() {
        return super.toString() + "," + text + "," + wait;
    }
}
