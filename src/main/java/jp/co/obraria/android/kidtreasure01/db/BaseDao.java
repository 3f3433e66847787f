/*
 * Base for the DAOs: each instance owns its own DatabaseHelper, and db stays null until
 * openWritable or openReadable, and again after close.
 */
package jp.co.obraria.android.kidtreasure01.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BaseDao
{
    protected final Context context;
    final DatabaseHelper helper;
    protected SQLiteDatabase db;

    public BaseDao(Context context) {
        this.context = context;
        helper = new DatabaseHelper(this.context);
    }

    /**
     * Returns this so construction and opening can chain in one expression.
     */
    public BaseDao openWritable()
    {
        db = helper.getWritableDatabase();
        return this;
    }

    public BaseDao openReadable() {
        db = helper.getReadableDatabase();
        return this;
    }

    public void close()
    {
        helper.close();
        db = null;
    }
}
