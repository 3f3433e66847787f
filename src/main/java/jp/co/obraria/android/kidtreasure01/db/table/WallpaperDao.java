/*
 * Maps Wallpaper entities to and from rows of a "wallpaper" SQLite table, and supplies the table
 * name, schema and ordering that BaseTable builds its queries from. Writes go through toValues,
 * which flattens the stage id list into text and the thumbnail into PNG bytes. Reads go through
 * fromCursor, which rebuilds a Wallpaper by column position and parses that text back into ints.
 * The public methods read or update one row keyed by _id.
 */
package jp.co.obraria.android.kidtreasure01.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import jp.co.obraria.android.escape.d.BitmapCodec;
import jp.co.obraria.android.kidtreasure01.entity.Wallpaper;

public class WallpaperDao extends BaseTable {

    @Override
    String getTableName() {
        return "wallpaper";
    }

    @Override
    String getCreateSql() {
        // The column order here is the order readWallpaper reads by index: 0 _id, 1 url, 2
        // free_flag, 3 thumb_url, 4 thumb_bitmap, 5 stages. Adding or reordering columns means
        // shifting those indexes as well.
        return "CREATE TABLE " + getTableName() + " ("
                + "_id INTEGER PRIMARY KEY, "
                + "url TEXT NOT NULL, "
                + "free_flag INTEGER, "
                + "thumb_url TEXT NOT NULL, "
                + "thumb_bitmap BLOB, "
                + "stages TEXT NOT NULL "
                + ")";
    }

    @Override
    String getOrderBy() {
        return "_id";
    }

    ContentValues toValues(final Wallpaper item) {
        ContentValues values = new ContentValues();
        values.put("_id", item.wallpaperId);
        values.put("url", item.imagePath);
        // free_flag stores the unlocked field; isFree and updateFreeFlag use the same column.
        values.put("free_flag", item.unlocked ? 1 : 0);
        values.put("thumb_url", item.thumbnailPath);
        values.put("thumb_bitmap", BitmapCodec.encodePng(item.thumbnail));
        values.put("stages", item.stageIds.toString());
        return values;
    }

    Wallpaper readWallpaper(final Cursor cursor) {
        Wallpaper wallpaper = new Wallpaper();
        wallpaper.wallpaperId = cursor.getInt(0);
        wallpaper.imagePath = cursor.getString(1);
        // Any nonzero value reads as unlocked, not only the 1 that toValues writes.
        wallpaper.unlocked = cursor.getInt(2) == 0 ? false : true;
        wallpaper.thumbnailPath = cursor.getString(3);
        wallpaper.thumbnail = BitmapCodec.decodeBitmap(cursor.getBlob(4));

        // The stages column holds the list's toString() form, e.g. "[1, 2, 3]"
        String stageIdsText = cursor.getString(5);
        // "[4, 7]" becomes "4, 7", which splits into "4" and " 7", and trim drops the space before
        // Integer.valueOf. An empty list, stored as "[]", leaves one empty string, which
        // Integer.valueOf rejects with NumberFormatException.
        stageIdsText = stageIdsText.replace("[", "").replace("]", "");
        String splits[] = stageIdsText.split(",");
        int[] stageIds = new int[splits.length];
        for (int i = 0; i < splits.length; i++) {
            stageIds[i] = Integer.valueOf(splits[i].trim());
        }
        wallpaper.setStageIds(stageIds);

        return wallpaper;
    }

    @Override
    ContentValues toValues(final Object obj) {
        // BaseTable hands over untyped objects, and the cast throws ClassCastException for
        // anything that is not a Wallpaper.
        return toValues((Wallpaper) obj);
    }

    public boolean isFree(final SQLiteDatabase database, final int wallpaperId) {
        return queryBoolean(database, "free_flag", "_id", wallpaperId);
    }

    public Bitmap loadThumb(final SQLiteDatabase database,
            final int wallpaperId) {
        return BitmapCodec.decodeBitmap(queryBlob(database, "thumb_bitmap",
                "_id", wallpaperId));
    }

    public int updateFreeFlag(final SQLiteDatabase database,
            final int wallpaperId, final boolean isFree) {

        // The id is passed to updateFlag as a string, while updateWhere in update takes the int.
        return updateFlag(database, "free_flag", isFree, "_id",
                String.valueOf(wallpaperId));
    }

    @Override
    Object fromCursor(final Cursor cursor) {
        return readWallpaper(cursor);
    }

    public int update(final SQLiteDatabase database, final Wallpaper wallpaper) {
        // The row is matched by the entity's own wallpaperId, so that field must already hold the
        // stored id.
        return updateWhere(database, wallpaper, "_id", wallpaper.wallpaperId);
    }

}
