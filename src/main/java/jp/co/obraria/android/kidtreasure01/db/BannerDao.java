/*
 * Stores promotion banners for other apps in the banner table and answers lookups by banner id or
 * app id. Each method fetches the helper's BannerTable and passes the handle opened through
 * BaseDao, so openWritable or openReadable must run first. save and delete return without effect
 * while db is null.
 */
package jp.co.obraria.android.kidtreasure01.db;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

import jp.co.obraria.android.kidtreasure01.AppUtils;
import jp.co.obraria.android.kidtreasure01.db.table.BannerTable;
import jp.co.obraria.android.kidtreasure01.entity.AppPromotion;

public class BannerDao extends BaseDao
{
	public BannerDao(Context context)
	{
		super(context);
	}

	public Bitmap getBitmap(String appId)
	{
		BannerTable table = helper.getBannerTable();
		return table.getBitmapByAppId(db, appId);
	}

	public String getDownloadDate(int bannerId)
	{
		BannerTable table = helper.getBannerTable();
		return table.getDownloadDate(db, bannerId);
	}

	public ArrayList getAll()
	{
		BannerTable table = helper.getBannerTable();
		return table.getAll(db);
	}

	public void save(AppPromotion banner)
	{
		if (db != null) {
			BannerTable table = helper.getBannerTable();
			int count = table.updateById(db, banner);
			// Zero rows matched banner.id, so the banner is inserted; the values include _id, so
			// the new row keeps banner.id as its key and later saves update it.
			if (count <= 0) {
				long id = table.insert(db, banner);
				AppUtils.debugLog("insert db:no=" + banner.id + " db:id=" + id);
			} else {
				AppUtils.debugLog("update db:no=" + banner.id);
			}
		}
	}

	/**
	 * インストールされていない、優先順位の一番高いappIdを取得する
	 *
	 * @return appId
	 */
	public String getNextUninstalledAppId()
	{
		BannerTable table = helper.getBannerTable();
		return table.getNextUninstalledAppId(db);
	}

	public String getStorePath(String appId)
	{
		BannerTable table = helper.getBannerTable();
		return table.getStorePath(db, appId);
	}

	public void delete(int bannerId)
	{
		if (db != null) {
			BannerTable table = helper.getBannerTable();
			int count = table.deleteById(db, bannerId);
			// Zero deleted rows means no banner had this id.
			if (count != 0) {
				AppUtils.debugLog("delete Banner:no=" + bannerId);
			} else {
				AppUtils.debugLog("delete Banner ERROR:no=" + bannerId);
			}
		}
	}
}
