/*
 * Keeps a bit set of state flags and an array of image names with a current index. Flags are
 * combined with or and and-not, and tested with a mask. getImageName resolves the current or a
 * given index and returns null, rather than throwing, when no image fits.
 */
package jp.co.obraria.ui.widget;

/**
 * A container with state flags (1 lock, 4 owned, 8 shown, 32 used up, 64 combined) and a list of
 * image names, one of which is current.
 */
public class Component extends WidgetContainer {
    int flags = 0;
    String[] imageNames = null;
    int imageIndex = 0;

    public void setFlags(int v) {
        flags = v;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlag(int flag) {
        flags |= flag;
    }

    public void clearFlag(int flag) {
        flags &= ~flag;
    }

    /**
     * True when any bit of the mask is set: with flags 12, hasFlag(36) is true because bit 4 is
     * shared.
     */
    public boolean hasFlag(int flag) {
        return (flags & flag) != 0;
    }

    public void setImageNames(String[] names) {
        imageNames = names;
    }

    public void setImage(int index) {
        imageIndex = index;
    }

    /**
     * -1 gives the current image. An index with no image gives null.
     */
    public String getImageName(int index) {
        int i = index < 0 ? imageIndex : index;
        if (imageNames == null || i < 0 || i >= imageNames.length) {
            return null;
        }
        return imageNames[i];
    }
}
