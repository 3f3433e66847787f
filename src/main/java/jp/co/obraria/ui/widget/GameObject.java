/*
 * Extends Component with a value that also selects the current image, a stack of integers, time
 * and tap counters, a layer list and a position. toString and restore form a comma-separated save
 * line holding fields 0 to 6. Subclasses append their own fields from field 7 on and read them
 * back after calling super.restore.
 */
package jp.co.obraria.ui.widget;

import java.util.ArrayList;
import java.util.Stack;

/**
 * A node, item or layer of a stage. Its value also chooses its current image. toString gives
 * its save line (id first), which restore reads back.
 */
public class GameObject extends Component {
    /**
     * setValue keeps this equal to the image index, but restore sets the two from separate fields,
     * so a saved line may hold them apart.
     */
    int value = 0;
    GameObject previous = null;
    Stack stack = new Stack();
    long startTime = 0;
    int tapCount = 0;
    ArrayList layers = new ArrayList();
    protected int x = 0;
    protected int y = 0;

    public int getValue() {
        return value;
    }

    public void setValue(int v) {
        value = v;
        setImage(v);
    }

    public GameObject getPrevious() {
        return previous;
    }

    public void setPrevious(GameObject v) {
        previous = v;
    }

    public Stack getStack() {
        return stack;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long v) {
        startTime = v;
    }

    public int getTapCount() {
        return tapCount;
    }

    public void setTapCount(int v) {
        tapCount = v;
    }

    /**
     * The objects drawn over this one, in drawing order.
     */
    public ArrayList getLayers() {
        return layers;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Reads a line written by toString: id, value, flags, image, start time, tap count, stack.
     */
    public void restore(String[] defs) {
        // value is assigned directly, not through setValue, so the saved image index in defs[3]
        // decides the image; defs[0], the id, is not read and id keeps its current value.
        value = Integer.parseInt(defs[1].trim());
        setFlags(Integer.parseInt(defs[2].trim()));
        setImage(Integer.parseInt(defs[3].trim()));
        startTime = Long.parseLong(defs[4].trim());
        tapCount = Integer.parseInt(defs[5].trim());
        // The stack is emptied first so restoring twice does not pile up entries; blank parts, as
        // an empty stack writes, are skipped.
        stack.clear();
        for (String v : defs[6].split(";")) {
            if (v.trim().length() > 0) {
                stack.push(Integer.valueOf(v.trim()));
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        // Entries are joined with semicolons: a stack of 3 then 7 writes "3;7", and an empty stack
        // writes nothing.
        for (Object v : stack) {
            if (buf.length() > 0) {
                buf.append(";");
            }
            buf.append(v);
        }
        return id + "," + value + "," + getFlags() + "," + imageIndex + "," + startTime + "," + tapCount + "," + buf;
    }
}
