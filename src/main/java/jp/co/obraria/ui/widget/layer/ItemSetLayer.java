/*
 * Keeps two arrays parallel to the slot points: the item id in each slot and its image number.
 * putItem takes the id from the Cursor2, and removeItem empties a slot. The save line appends one
 * "id:image" field per slot after the base fields.
 */
package jp.co.obraria.ui.widget.layer;

import java.util.Arrays;

import jp.co.obraria.game.engine.core.widget.node.Cursor2;
import jp.co.obraria.ui.widget.GameObject;

/**
 * Places where items are set. Each slot holds the id of the item set there (-1: none) and which
 * of that item's images it shows; the slot points are in stage coordinates.
 */
public class ItemSetLayer extends GameObject {
    int[][] points;
    int[] itemIds;
    int[] imageNos;

    public ItemSetLayer(int[][] points) {
        this.points = points;
        itemIds = new int[points.length];
        imageNos = new int[points.length];
        // Only the ids start at -1; image numbers start at 0.
        Arrays.fill(itemIds, -1);
    }

    public void putItem(int slot, int imageNo, Cursor2 cursor) {
        itemIds[slot] = cursor.getId();
        imageNos[slot] = imageNo;
    }

    public int getItemId(int slot) {
        return itemIds[slot];
    }

    public int getImageNo(int slot) {
        return imageNos[slot];
    }

    public void removeItem(int slot) {
        // The image number is left as it was; only the id marks the slot empty.
        itemIds[slot] = -1;
    }

    public void setItemImage(int slot, int imageNo) {
        imageNos[slot] = imageNo;
    }

    public int[][] getPoints() {
        return points;
    }

    @Override
    public void restore(String[] defs) {
        super.restore(defs);
        for (int i = 0; i < itemIds.length; i++) {
            // The slot count comes from the constructor's points, so the line must hold one
            // "id:image" field per slot from field 7 on.
            String[] slot = defs[7 + i].split(":");
            itemIds[i] = Integer.parseInt(slot[0].trim());
            imageNos[i] = Integer.parseInt(slot[1].trim());
        }
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder(super.toString());
        for (int i = 0; i < itemIds.length; i++) {
            // Two slots, with item 5 showing image 2 in the first, append ",5:2,-1:0".
            buf.append(",").append(itemIds[i]).append(":").append(imageNos[i]);
        }
        return buf.toString();
    }
}
