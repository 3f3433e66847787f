/*
 * Shared base for the table classes: subclasses supply the table name, CREATE statement, sort
 * order and object-to-row conversion, and the methods here run INSERT, UPDATE, DELETE and SELECT
 * against that table. Each write runs in its own transaction and returns 0 instead of throwing
 * when SQLite or the conversion fails. Each single-value query reads the first matching row's
 * column, or gives null, false or 0 when nothing matches.
 */
package jp.co.obraria.android.kidtreasure01.db.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public abstract class BaseTable
{
	public static final String KEY_ID = "_id";
	public static final String KEY_STAGENO = "stage_no";
	public static final String KEY_LAST_UPDATE = "last_update";
	public static final String KEY_THUMB_URL = "thumb_url";
	public static final String KEY_THUMB_BITMAP = "thumb_bitmap";
	public static final String KEY_STORE_URL = "store_url";
	public static final String KEY_DOWNLOAD_DATE = "download_date";

	/**
	 * テーブルを汎用的に扱うためのINSERTメソッド。
	 *
	 * @param db DBハンドル
	 * @param data toValuesで値を構築するデータ
	 * @return 挿入した行ID（失敗時は0）
	 */
	public long insert(SQLiteDatabase db, Object data)
	{
		// insertOrThrow makes a constraint failure raise an exception, which returns 0 here. The
		// finally block then ends the transaction without marking it successful, which rolls it
		// back. A ClassCastException from toValues takes the same path.
		long affected = 0;
		db.beginTransaction();
		try {
			affected = db.insertOrThrow(getTableName(), null, toValues(data));
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return 0L;
		} finally {
			db.endTransaction();
		}
		return affected;
	}

	/**
	 * テーブルを汎用的に扱うためのUPDATEメソッド。
	 *
	 * @param db DBハンドル
	 * @param data toValuesで値を構築するデータ
	 * @return 更新数（失敗時は0）
	 */
	public int updateWhere(SQLiteDatabase db, Object data, String key, int value)
	{
		// The int is bound as text, so 7 becomes "7"; SQLite's type affinity still matches it
		// against an INTEGER column.
		return updateWhere(db, data, key, String.valueOf(value));
	}

	/**
	 * テーブルを汎用的に扱うためのUPDATEメソッド。
	 *
	 * @param db DBハンドル
	 * @param data toValuesで値を構築するデータ
	 * @return 更新数（失敗時は0）
	 */
	public int updateWhere(SQLiteDatabase db, Object data, String key, String value)
	{
		int affected = 0;
		db.beginTransaction();
		try {
			// Every column from toValues is written, so fields the object holds as null overwrite
			// stored values with NULL.
			affected = db.update(getTableName(), toValues(data), key + "= ?", new String[] { value });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return 0;
		} finally {
			db.endTransaction();
		}
		return affected;
	}

	/**
	 * テーブルを汎用的に扱うためのDELETEメソッド。
	 *
	 * @param db DBハンドル
	 * @return 削除数（失敗時は0）
	 */
	public int deleteWhere(SQLiteDatabase db, String key, int value)
	{
		return deleteWhere(db, key, String.valueOf(value));
	}

	/**
	 * テーブルを汎用的に扱うためのDELETEメソッド。
	 *
	 * @param db DBハンドル
	 * @return 削除数（失敗時は0）
	 */
	public int deleteWhere(SQLiteDatabase db, String key, String value)
	{
		int affected = 0;
		db.beginTransaction();
		try {
			affected = db.delete(getTableName(), key + "= ?", new String[] { value });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return 0;
		} finally {
			db.endTransaction();
		}
		return affected;
	}

	/**
	 * フラグ列を1件更新するUPDATEメソッド。
	 *
	 * @param db DBハンドル
	 * @return 更新数（失敗時は0）
	 */
	int updateFlag(SQLiteDatabase db, String flagKey, boolean value, String key, String recordId)
	{
		int affected = 0;
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			// Booleans are stored as 1 or 0, the form queryBoolean reads back.
			values.put(flagKey, (value ? 1 : 0));
			affected = db.update(getTableName(), values, key + "= ?", new String[] { recordId });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return 0;
		} finally {
			db.endTransaction();
		}
		return affected;
	}

	/**
	 * 文字列の列を1件更新するUPDATEメソッド。
	 *
	 * @param db DBハンドル
	 * @return 更新数（失敗時は0）
	 */
	int updateColumn(SQLiteDatabase db, String columnKey, String columnValue, String key, String recordId)
	{
		int affected = 0;
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			// Only the one column is written; other columns of the matched rows keep their values.
			values.put(columnKey, columnValue);
			affected = db.update(getTableName(), values, key + "= ?", new String[] { recordId });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			return 0;
		} finally {
			db.endTransaction();
		}
		return affected;
	}

	public void createTable(SQLiteDatabase db)
	{
		db.execSQL(getCreateSql());
	}

	public void dropTable(SQLiteDatabase db)
	{
		// IF EXISTS keeps this from failing when the table was never created.
		db.execSQL("DROP TABLE IF EXISTS " + getTableName());
	}

	/**
	 * テーブルを汎用的に扱うためのSELECTメソッド。
	 *
	 * @param db DBハンドル
	 */
	public ArrayList getAll(SQLiteDatabase db)
	{
		// Returns null, not an empty list, when the table has no rows.
		return queryAll(db, null, null, getOrderBy());
	}

	/**
	 * テーブルを汎用的に扱うためのSELECTメソッド。
	 *
	 * @param db DBハンドル
	 */
	public ArrayList queryAll(SQLiteDatabase db, String where, String[] params, String orderBy)
	{
		ArrayList array = null;
		// Selecting * gives fromCursor the columns in CREATE TABLE order, which the subclasses'
		// readers index by position.
		Cursor cursor = db.query(getTableName(), new String[] { "*" }, where, params, null, null, orderBy);
		if (cursor != null) {
			if (cursor.getCount() == 0) {
				cursor.close();
			} else {
				cursor.moveToFirst();
				array = new ArrayList();
				// The loop runs getCount times, calling fromCursor on the current row before
				// advancing; for example, 3 rows give 3 objects in orderBy order.
				for (int i = 0, size = cursor.getCount(); i < size; i++) {
					Object item = fromCursor(cursor);
					array.add(item);
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		return array;
	}

	String queryString(SQLiteDatabase db, String key, String columnName, int recordId)
	{
		return queryString(db, key, columnName, String.valueOf(recordId));
	}

	String queryString(SQLiteDatabase db, String key, String columnName, String recordId)
	{
		String content = null;
		String whereClause = columnName + "= ?";
		// String.valueOf leaves a non-null recordId unchanged, while a null one becomes the text
		// "null".
		Cursor cursor = db.query(getTableName(), new String[] { key }, whereClause, new String[] { String.valueOf(recordId) }, null, null, null);
		if (cursor != null) {
			// With no match the result stays null; when several rows match, only the first is
			// read.
			if (cursor.getCount() == 0) {
				cursor.close();
			} else {
				cursor.moveToFirst();
				content = cursor.getString(0);
				cursor.close();
			}
		}
		return content;
	}

	/**
	 * The _id of the first matching row. Returns 0 when no row matches.
	 */
	int queryId(SQLiteDatabase db, String columnName, int recordId)
	{
		// _id comes back as text and is parsed, so a matching row with _id 12 returns 12, while no
		// match gives null and therefore 0.
		String id = queryString(db, KEY_ID, columnName, recordId);
		return id == null ? 0 : Integer.parseInt(id);
	}

	boolean queryBoolean(SQLiteDatabase db, String key, String columnName, int recordId)
	{
		boolean content = false;
		String whereClause = columnName + "= ?";
		Cursor cursor = db.query(getTableName(), new String[] { key }, whereClause, new String[] { String.valueOf(recordId) }, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() == 0) {
				cursor.close();
			} else {
				cursor.moveToFirst();
				int result = cursor.getInt(0);
				cursor.close();
				// Any nonzero stored value counts as true; no matching row leaves the result
				// false.
				content = (result != 0);
			}
		}
		return content;
	}

	byte[] queryBlob(SQLiteDatabase db, String key, String columnName, int recordId)
	{
		return queryBlob(db, key, columnName, String.valueOf(recordId));
	}

	byte[] queryBlob(SQLiteDatabase db, String key, String columnName, String recordId)
	{
		byte[] content = null;
		String whereClause = columnName + "= ?";
		Cursor cursor = db.query(getTableName(), new String[] { key }, whereClause, new String[] { String.valueOf(recordId) }, null, null, null);
		if (cursor != null) {
			if (cursor.getCount() == 0) {
				cursor.close();
			} else {
				cursor.moveToFirst();
				content = cursor.getBlob(0);
				cursor.close();
			}
		}
		return content;
	}

	/**
	 * Reads the row under a cursor positioned by queryAll, indexing columns in getCreateSql order.
	 */
	abstract Object fromCursor(Cursor cursor);

	abstract String getTableName();

	abstract String getOrderBy();

	abstract String getCreateSql();

	/**
	 * Casts data to the subclass's entity type; a mismatched object throws, and insert and
	 * updateWhere catch that and return 0.
	 */
	abstract ContentValues toValues(Object data);
}
