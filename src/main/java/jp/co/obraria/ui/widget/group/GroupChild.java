/*
 * Takes its drawn position from a fixed table of points indexed by parent, not from setPosition.
 * parent is saved as field 7 of the save line.
 */
package jp.co.obraria.ui.widget.group;

import jp.co.obraria.ui.widget.GameObject;

/**
 * An object that sits in one of its parent positions; it is drawn at the position it sits in.
 */
public class GroupChild extends GameObject {
    int[][] points;
    int parent = 0;

    public GroupChild(int[][] points) {
        this.points = points;
    }

    /**
     * Moves by d positions, going round past either end.
     */
    public void shiftParent(int d) {
        // Adding the length before the second modulo keeps negative sums in range: with 4 points,
        // parent 1 and d -3, the sum -2 becomes 2.
        parent = ((parent + d) % points.length + points.length) % points.length;
    }

    public void setParent(int n) {
        parent = n;
    }

    public int getParent() {
        return parent;
    }

    @Override
    public int getX() {
        return points[parent][0];
    }

    @Override
    public int getY() {
        return points[parent][1];
    }

    @Override
    public void restore(String[] defs) {
        super.restore(defs);
        parent = Integer.parseInt(defs[7].trim());
    }

    @Override
    public String toString() {
        return super.toString() + "," + parent;
    }
}
