/*
 * Maps app-kind Stage objects to the apps table. toContentValues turns a Stage into column values,
 * and readStage rebuilds one from a cursor row by column position. BaseTable's generic insert,
 * update, delete and query code reaches both through toValues and fromCursor. Rows are matched by
 * stage_no rather than by _id.
 */
package jp.co.obraria.android.kidtreasure01.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import jp.co.obraria.android.escape.d.BitmapCodec;
import jp.co.obraria.android.kidtreasure01.entity.Stage;

public class AppTable extends BaseTable
{
    /**
     * StageNoをKEYとして更新する。
     */
	public int updateByStageNo(SQLiteDatabase db, Stage stage)
	{
		return updateWhere(db, stage, KEY_STAGENO, stage.stageNo);
	}

    @Override
    public ContentValues toValues(Object data)
    {
        return toContentValues((Stage) data);
    }

    public ContentValues toContentValues(Stage app)
    {
        ContentValues values = new ContentValues();
        // _id is left out, so inserts let AUTOINCREMENT pick it and updates keep the stored one.
        values.put(KEY_STAGENO, app.stageNo);
        values.put(KEY_LAST_UPDATE, app.updatedAt);
        values.put(KEY_THUMB_URL, app.thumbnailPath);
        // The thumbnail is stored as the bytes BitmapCodec.encodePng returns; getThumbBitmap and
        // readStage turn them back with BitmapCodec.decodeBitmap.
        values.put(KEY_THUMB_BITMAP, BitmapCodec.encodePng(app.thumbnail));
        values.put(KEY_STORE_URL, app.storePath);
        return values;
    }

    public Bitmap getThumbBitmap(SQLiteDatabase db, int stageNo)
    {
        return BitmapCodec.decodeBitmap(queryBlob(db, KEY_THUMB_BITMAP, KEY_STAGENO, stageNo));
    }

    /**
     * Indexes follow the getCreateSql order (0 _id, 1 stage_no, 2 last_update, 3 thumb_url, 4
     * thumb_bitmap, 5 store_url), which holds because queries select *; reordering the CREATE
     * statement breaks this. Every row read back is marked type 1, loaded and hidden.
     */
    public Stage readStage(Cursor cursor)
    {
        Stage app = new Stage();
        app.type = 1;
        app.uid = cursor.getLong(0);
        app.stageNo = cursor.getInt(1);
        app.updatedAt = cursor.getString(2);
        app.thumbnailPath = cursor.getString(3);
        app.thumbnail = BitmapCodec.decodeBitmap(cursor.getBlob(4));
        app.storePath = cursor.getString(5);
        app.loaded = true;
        app.hidden = true;
        return app;
    }

    @Override
    String getTableName()
    {
    	return "apps";
    }

    @Override
    String getOrderBy()
    {
    	return KEY_STAGENO;
    }

    @Override
    public Object fromCursor(Cursor cursor)
    {
        return readStage(cursor);
    }

    @Override
    String getCreateSql()
    {
        return "CREATE TABLE "
        + getTableName()
        + " ("
        + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
        + KEY_STAGENO + " INTEGER NOT NULL, "
        + KEY_LAST_UPDATE + " TEXT, "
        + KEY_THUMB_URL + " TEXT, "
        + KEY_THUMB_BITMAP + " BLOB, "
        + KEY_STORE_URL + " TEXT, "
        + KEY_DOWNLOAD_DATE + " TEXT "
        + ")";
    }

	/**
	 * ダウンロード日付を取得
	 *
	 * @param db DBハンドル
	 * @param stageNo ゲームID（各ゲームの重複しない識別ID）
	 * @return ダウンロード日付
	 */
	public String getDownloadDate(SQLiteDatabase db, int stageNo)
	{
		return queryString(db, KEY_DOWNLOAD_DATE, KEY_STAGENO, stageNo);
	}

    /**
     * StageNoに一致するレコードを削除。
     */
	public int deleteByStageNo(SQLiteDatabase db, int stageNo)
	{
		return deleteWhere(db, KEY_STAGENO, stageNo);
	}
}
