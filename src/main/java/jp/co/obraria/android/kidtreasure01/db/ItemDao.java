/*
 * Reads and writes wallpaper items through the object returned by getItemTable, using the handle
 * opened through BaseDao. save tries an update first and inserts only when no row was affected.
 * The free-flag methods pass itemId straight through, and updateFreeFlag returns the table's
 * affected-row count.
 */
package jp.co.obraria.android.kidtreasure01.db;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

import jp.co.obraria.android.kidtreasure01.AppUtils;
import jp.co.obraria.android.kidtreasure01.db.table.WallpaperDao;
import jp.co.obraria.android.kidtreasure01.entity.Wallpaper;

public class ItemDao extends BaseDao
{
	public ItemDao(Context context)
	{
		super(context);
	}

	public ArrayList getAll()
	{
		WallpaperDao table = helper.getItemTable();
		return table.getAll(db);
	}

	public void save(Wallpaper item)
	{
		if (db != null) {
			WallpaperDao table = helper.getItemTable();
			int count = table.update(db, item);
			// A count of zero or less means the item was not stored yet; unlike the stage DAOs,
			// the new id is only logged and not written back to the item.
			if (count <= 0) {
				long id = table.insert(db, item);
				AppUtils.debugLog("insert db:no=" + item.wallpaperId + " db:id=" + id);
			} else {
				AppUtils.debugLog("update db:no=" + item.wallpaperId);
			}
		}
	}

    public Bitmap getThumbnail(int itemId)
    {
    	WallpaperDao table = helper.getItemTable();
    	return table.loadThumb(db, itemId);
    }

    public int updateFreeFlag(int itemId, boolean isFree)
    {
    	WallpaperDao table = helper.getItemTable();
    	return table.updateFreeFlag(db, itemId, isFree);
    }

    public boolean isFree(int itemId)
    {
    	WallpaperDao table = helper.getItemTable();
    	return table.isFree(db, itemId);
    }
}
