/*
 * Maps AppPromotion objects to the banner table, where _id is the banner's own id and priority
 * sets display order. toContentValues and readBanner convert between objects and rows for the
 * generic BaseTable methods. getNextUninstalledAppId, getStorePath and getBitmapByAppId look rows
 * up by install state or by app_id.
 */
package jp.co.obraria.android.kidtreasure01.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import jp.co.obraria.android.escape.d.BitmapCodec;
import jp.co.obraria.android.kidtreasure01.entity.AppPromotion;

public class BannerTable extends BaseTable
{
	public static final String KEY_PRIORITY = "priority";
	public static final String KEY_APPID = "app_id";
	public static final String KEY_URL = "url";
	public static final String KEY_BITMAP = "bitmap";
	public static final String KEY_INSTALL_FLAG = "install_flag";
	public static final String KEY_STORE_PATH = "store_path";

	public int updateById(SQLiteDatabase db, AppPromotion appPromotion)
	{
		return updateWhere(db, appPromotion, KEY_ID, appPromotion.id);
	}

	/**
	 * ダウンロード日付を取得
	 *
	 * @param db DBハンドル
	 * @param id DB:ID
	 * @return ダウンロード日付
	 */
	public String getDownloadDate(SQLiteDatabase db, int id)
	{
		return queryString(db, KEY_DOWNLOAD_DATE, KEY_ID, id);
	}

	public int deleteById(SQLiteDatabase db, int id)
	{
		return deleteWhere(db, KEY_ID, id);
	}

	@Override
	ContentValues toValues(Object data)
	{
		return toContentValues((AppPromotion) data);
	}

	ContentValues toContentValues(AppPromotion appInfo)
	{
		ContentValues values = new ContentValues();
		// Writing _id lets an inserted row keep the id the banner arrived with, which updateById
		// then matches on.
		values.put(KEY_ID, appInfo.id);
		values.put(KEY_PRIORITY, appInfo.priority);
		values.put(KEY_APPID, appInfo.appId);
		values.put(KEY_URL, appInfo.bannerPath);
		values.put(KEY_BITMAP, BitmapCodec.encodePng(appInfo.banner));
		values.put(KEY_LAST_UPDATE, appInfo.updatedAt);
		// The boolean is stored as 1 or 0, and readBanner treats any nonzero value as installed.
		values.put(KEY_INSTALL_FLAG, (appInfo.installed ? 1 : 0));
		values.put(KEY_STORE_PATH, appInfo.storePath);
		return values;
	}

	/**
	 * Indexes follow the CREATE column order: 3 is last_update and 4 is url, although
	 * toContentValues puts them in a different order.
	 */
	AppPromotion readBanner(Cursor cursor)
	{
		AppPromotion app = new AppPromotion();
		app.id = cursor.getInt(0);
		app.priority = cursor.getInt(1);
		app.appId = cursor.getString(2);
		app.updatedAt = cursor.getString(3);
		app.bannerPath = cursor.getString(4);
		app.banner = BitmapCodec.decodeBitmap(cursor.getBlob(5));
		app.installed = (cursor.getInt(6) != 0);
		app.storePath = cursor.getString(7);
		return app;
	}

	@Override
	String getTableName()
	{
		return "banner";
	}

	@Override
	String getOrderBy()
	{
		// Ties in priority break by _id; for example, rows (priority 2, id 5), (1, 9) and (1, 3)
		// come back as ids 3, 9, 5.
		return KEY_PRIORITY + "," + KEY_ID;
	}

	@Override
	String getCreateSql()
	{
		return "CREATE TABLE "
				+ getTableName()
				+ " ("
				+ KEY_ID + " INTEGER PRIMARY KEY, "
				+ KEY_PRIORITY + " INTEGER NOT NULL, "
				+ KEY_APPID + " TEXT NOT NULL, "
				+ KEY_LAST_UPDATE + " TEXT, "
				+ KEY_URL + " TEXT NOT NULL, "
				+ KEY_BITMAP + " BLOB, "
				+ KEY_INSTALL_FLAG + " INTEGER, "
				+ KEY_STORE_PATH + " TEXT, "
				+ KEY_DOWNLOAD_DATE + " TEXT "
				+ ")";
	}

	@Override
	Object fromCursor(Cursor cursor)
	{
		return readBanner(cursor);
	}

	public Bitmap getBitmapByAppId(SQLiteDatabase db, String appId)
	{
		return BitmapCodec.decodeBitmap(queryBlob(db, KEY_BITMAP, KEY_APPID, appId));
	}

	public String getNextUninstalledAppId(SQLiteDatabase db)
	{
		String appId = null;
		String where = KEY_INSTALL_FLAG + "=?";
		// Only rows whose install_flag equals 0 qualify, so a NULL flag is never picked. Sorting
		// by priority ascending with limit 1 returns the smallest priority value, and ties between
		// equal priorities have no set order.
		Cursor cursor = db.query(getTableName(), new String[] { KEY_APPID }, where, new String[] { "0" }, null, null, KEY_PRIORITY, "1");
		if (cursor != null) {
			// When no banner is uninstalled, the method returns null.
			if (cursor.getCount() == 0) {
				cursor.close();
			} else {
				cursor.moveToFirst();
				appId = cursor.getString(0);
				cursor.close();
			}
		}
		return appId;
	}

	public String getStorePath(SQLiteDatabase db, String appId)
	{
		return queryString(db, KEY_STORE_PATH, KEY_APPID, appId);
	}
}
