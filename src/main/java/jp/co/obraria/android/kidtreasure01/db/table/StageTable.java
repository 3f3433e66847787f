/*
 * Converts between Stage objects and rows of the stage table, and offers reads and updates of
 * single columns. Writes go through toValues and reads through readStage, which depends on the
 * column order fixed in getCreateSql. The generic toValues(Object) and fromCursor overrides route
 * BaseTable's calls to these two. Most lookups are keyed by stage_no, while the purchase flag and
 * price are keyed by product_id. Bitmaps are stored as PNG blobs through BitmapCodec and decoded
 * again on read.
 */
package jp.co.obraria.android.kidtreasure01.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import java.util.ArrayList;

import jp.co.obraria.android.escape.d.BitmapCodec;
import jp.co.obraria.android.kidtreasure01.entity.Stage;

/**
 * Maps Stage objects to rows of the "stage" table, with lists ordered by stage_no.
 */
public class StageTable extends BaseTable {

    @Override
    String getTableName() {
        // Every query and update in this class targets this name.
        return "stage";
    }

    @Override
    String getCreateSql() {
        // readStage reads columns by position, so this column order must match its indexes 0 to
        // 12. download_date is not read there and not written by toValues; only updateDownloadDate
        // sets it.
        return "CREATE TABLE " + getTableName() + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "stage_no INTEGER NOT NULL, "
                + "name TEXT NOT NULL, "
                + "last_update TEXT, "
                + "thumb_url TEXT, "
                + "thumb_bitmap BLOB, "
                + "product_id TEXT, "
                + "price TEXT, "
                + "purchase_flag INTEGER, "
                + "clear_flag INTEGER, "
                + "jewel_url TEXT, "
                + "jewel_image BLOB, "
                + "release_flag INTEGER, "
                + "download_date TEXT "
                + ")";
    }

    @Override
    String getOrderBy() {
        return "stage_no";
    }

    /**
     * Leaves out _id, so SQLite assigns it, and download_date, so an insert leaves that column
     * null.
     */
    public ContentValues toValues(final Stage stage) {
        ContentValues values = new ContentValues();
        values.put("stage_no", stage.stageNo);
        values.put("name", stage.title);
        values.put("last_update", stage.updatedAt);
        values.put("thumb_url", stage.thumbnailPath);
        values.put("product_id", stage.productId);
        // The price column holds the price; updatePrice writes the same column, keyed by
        // product_id.
        values.put("price", stage.price);
        // Null-safety of encodePng for a missing bitmap rests on BitmapCodec; both blob columns
        // allow NULL.
        values.put("thumb_bitmap", BitmapCodec.encodePng(stage.thumbnail));
        // purchase_flag stores the hidden field; isPurchased and updatePurchaseFlag read and write
        // this same column.
        values.put("purchase_flag", stage.hidden ? 1 : 0);
        values.put("clear_flag", stage.cleared ? 1 : 0);
        values.put("jewel_url", stage.jewelPath);
        values.put("jewel_image", BitmapCodec.encodePng(stage.jewel));
        values.put("release_flag", stage.loaded ? 1 : 0);
        return values;
    }

    /**
     * The cursor must expose the table's columns in create order, for example from a query with
     * all columns. Index 13 is ignored and type is always 0.
     */
    public Stage readStage(final Cursor cursor) {
        Stage stage = new Stage();
        stage.type = 0;
        // uid comes from _id, which toValues never writes.
        stage.uid = cursor.getLong(0);
        stage.stageNo = cursor.getInt(1);
        stage.title = cursor.getString(2);
        stage.updatedAt = cursor.getString(3);
        stage.thumbnailPath = cursor.getString(4);
        // thumbnail and jewel are decoded from the PNG blobs that toValues wrote.
        stage.thumbnail = BitmapCodec.decodeBitmap(cursor.getBlob(5));
        stage.productId = cursor.getString(6);
        stage.price = cursor.getString(7);
        stage.hidden = cursor.getInt(8) != 0;
        stage.cleared = cursor.getInt(9) != 0;
        stage.jewelPath = cursor.getString(10);
        stage.jewel = BitmapCodec.decodeBitmap(cursor.getBlob(11));
        // Any nonzero value counts as true, matching the 1 or 0 written by toValues.
        stage.loaded = cursor.getInt(12) == 0 ? false : true;

        return stage;
    }

    public int findId(final SQLiteDatabase database, final int stageNo) {
        // Passes stageNo as the match value for the stage_no column.
        return queryId(database, "stage_no", stageNo);
    }

    @Override
    public ContentValues toValues(final Object obj) {
        // Casts the argument, so anything other than a Stage throws ClassCastException.
        return toValues((Stage) obj);
    }

    @Override
    public Object fromCursor(final Cursor cursor) {
        // Hands the Stage back typed as Object for BaseTable's callers.
        return readStage(cursor);
    }

    public boolean isCleared(final SQLiteDatabase database, final int stageNo) {
        return queryBoolean(database, "clear_flag", "stage_no", stageNo);
    }

    public boolean isPurchased(final SQLiteDatabase database, final int stageNo) {
        return queryBoolean(database, "purchase_flag", "stage_no", stageNo);
    }

    public String loadDownloadDate(final SQLiteDatabase database,
            final int stageNo) {

        // Only updateDownloadDate writes this column, so a row never passed to it has no stored
        // date.
        return queryString(database, "download_date", "stage_no", stageNo);
    }

    /**
     * Returns null, not an empty list, when the cursor is null or no row has a product_id, so
     * callers must check for null. Ids come in stage_no order.
     */
    public ArrayList loadProductIds(final SQLiteDatabase database) {
        // The WHERE clause leaves out rows without a product, and ORDER BY uses getOrderBy.
        Cursor cursor = database.query(getTableName(),
                new String[] { "product_id" },
                "product_id IS NOT NULL",
                null,
                null,
                null,
                getOrderBy());

        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        // Moves to the first row before reading, since the cursor starts before it; the loop then
        // reads exactly getCount() rows.
        cursor.moveToFirst();

        ArrayList productIds = new ArrayList();

        int size = cursor.getCount();
        for (int i = 0; i < size; i++) {
            // A product_id shared by several rows is added once per row.
            productIds.add(cursor.getString(0));
            cursor.moveToNext();
        }
        cursor.close();

        return productIds;

    }

    public Bitmap loadThumb(final SQLiteDatabase database, final int stageNo) {
        return BitmapCodec.decodeBitmap(queryBlob(database, "thumb_bitmap",
                "stage_no", stageNo));
    }

    public Bitmap loadJewelImage(final SQLiteDatabase database, final int stageNo) {
        return BitmapCodec.decodeBitmap(queryBlob(database, "jewel_image",
                "stage_no", stageNo));
    }

    public int updateClearFlag(final SQLiteDatabase database,
            final int stageNo, final boolean cleared) {

        // stageNo goes through String.valueOf because updateFlag takes the match value as text;
        // for example, 3 becomes "3".
        return updateFlag(database, "clear_flag", cleared, "stage_no",
                String.valueOf(stageNo));
    }

    /**
     * Matches on product_id, so every row sharing that id gets the flag.
     */
    public int updatePurchaseFlag(final SQLiteDatabase database,
            final String productId, final boolean hidden) {

        return updateFlag(database, "purchase_flag", hidden, "product_id",
                productId);
    }

    public int updateDownloadDate(final SQLiteDatabase database,
            final int stageNo, final String downloadDate) {

        // Same key conversion as updateClearFlag; this is the only writer of download_date.
        return updateColumn(database, "download_date", downloadDate,
                "stage_no", String.valueOf(stageNo));
    }

    public int updatePrice(final SQLiteDatabase database,
            final String productId, final String price) {

        // Every row whose product_id matches gets the new price.
        return updateColumn(database, "price", price, "product_id",
                productId);

    }

    /**
     * Rows are matched by stage_no, not _id, so stageNo must identify the row.
     */
    public int update(final SQLiteDatabase database, final Stage stage) {
        return updateWhere(database, stage, "stage_no", stage.stageNo);
    }

    public int deleteByStageNo(final SQLiteDatabase database, final int stageNo) {
        // Removal is keyed by stage_no, the same key that update uses.
        return deleteWhere(database, "stage_no", stageNo);
    }

}
