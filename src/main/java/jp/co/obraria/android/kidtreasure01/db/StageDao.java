/*
 * Manages game stages (type 0) in the stage table: price, purchase and clear flags, download date,
 * thumbnail and jewel image are each read or written by stage number. Every write is guarded by db
 * != null and reports its outcome only through the debug log, so callers cannot tell whether a row
 * matched. Reads have no guard and need a prior open call from BaseDao.
 */
package jp.co.obraria.android.kidtreasure01.db;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

import jp.co.obraria.android.kidtreasure01.AppUtils;
import jp.co.obraria.android.kidtreasure01.db.table.StageTable;
import jp.co.obraria.android.kidtreasure01.entity.Stage;

public class StageDao extends BaseDao
{
	public StageDao(Context context)
	{
		super(context);
	}

	public Bitmap getThumbnail(int stageNo)
	{
		StageTable table = helper.getStageTable();
		return table.loadThumb(db, stageNo);
	}

	public ArrayList getAll()
	{
		StageTable table = helper.getStageTable();
		return table.getAll(db);
	}

	/**
	 * 価格の更新
	 *
	 * @param stageNo
	 * @param price
	 */
	public void updatePrice(String stageNo, String price)
	{
		// stageNo arrives as a String here, unlike the int used by the clear-flag and date
		// setters, and is passed to the table unchanged.
		if (db != null) {
			StageTable table = helper.getStageTable();
			int count = table.updatePrice(db, stageNo, price);
			// Zero affected rows means no stage had this number; nothing is inserted in that case.
			if (count != 0) {
				AppUtils.debugLog("updatePrice:no=" + stageNo + " price=" + price);
			} else {
				AppUtils.debugLog("updatePrice ERROR:no=" + stageNo);
			}
		}
	}

	/**
	 * 購入フラグを更新
	 *
	 * @param stageNo
	 * @param isPurchased
	 */
	public void updatePurchaseFlag(String stageNo, boolean isPurchased)
	{
		if (db != null) {
			StageTable table = helper.getStageTable();
			int count = table.updatePurchaseFlag(db, stageNo, isPurchased);
			if (count != 0) {
				AppUtils.debugLog("updatePurchaseFlag:no=" + stageNo);
			} else {
				AppUtils.debugLog("updatePurchaseFlag ERROR:no=" + stageNo);
			}
		}
	}

	public void save(Stage stage)
	{
		if (db != null) {
			// Only type 0 stages are stored here; app entries (type 1) go through AppDao.save, and
			// other types are skipped.
			if (stage.type == 0) {
				StageTable table = helper.getStageTable();
				int count = table.update(db, stage);
				// No existing row took the update, so the stage is inserted and uid is set to the
				// id that insert returns.
				if (count <= 0) {
					long id = table.insert(db, stage);
					AppUtils.debugLog("GAMESTAGE insert db:no=" + stage.stageNo + " db:id=" + id);
					stage.uid = id;
				} else {
					AppUtils.debugLog("GAMESTAGE update db:no=" + stage.stageNo);
				}
			}
		}
	}

	/**
	 * ゲームのダウンロード日付を保存
	 *
	 * @param stageNo
	 * @param fromDate
	 */
	public void updateDownloadDate(int stageNo, String fromDate)
	{
		if (db != null) {
			StageTable table = helper.getStageTable();
			int count = table.updateDownloadDate(db, stageNo, fromDate);
			if (count != 0) {
				AppUtils.debugLog("updateDownloadDate:no=" + stageNo);
			} else {
				AppUtils.debugLog("updateDownloadDate ERROR:no=" + stageNo);
			}
		}
	}

	/**
	 * ゲームのクリアフラグを更新
	 *
	 * @param stageNo ゲーム番号
	 * @param isCleared true or false
	 */
	public void updateClearFlag(int stageNo, boolean isCleared)
	{
		if (db != null) {
			StageTable table = helper.getStageTable();
			int count = table.updateClearFlag(db, stageNo, isCleared);
			if (count != 0) {
				AppUtils.debugLog("updateClearFlag:no=" + stageNo);
			} else {
				AppUtils.debugLog("updateClearFlag ERROR:no=" + stageNo);
			}
		}
	}

	public ArrayList getAllStages()
	{
		// With no open handle this returns null rather than an empty list, so callers must check
		// for null.
		if (db != null) {
			StageTable table = helper.getStageTable();
			return table.loadProductIds(db);
		} else {
			return null;
		}
	}

	public Bitmap getJewelImage(int stageNo)
	{
		StageTable table = helper.getStageTable();
		return table.loadJewelImage(db, stageNo);
	}

	public String getDownloadDate(int stageNo)
	{
		StageTable table = helper.getStageTable();
		return table.loadDownloadDate(db, stageNo);
	}

	public boolean isCleared(int stageNo)
	{
		StageTable table = helper.getStageTable();
		return table.isCleared(db, stageNo);
	}

	public boolean isPurchased(int stageNo)
	{
		StageTable table = helper.getStageTable();
		return table.isPurchased(db, stageNo);
	}

	public void delete(int stageNo)
	{
		// This touches only the stage table; an app entry with the same stageNo is removed through
		// AppDao.delete.
		if (db != null) {
			StageTable table = helper.getStageTable();
			int count = table.deleteByStageNo(db, stageNo);
			if (count != 0) {
				AppUtils.debugLog("delete Stage:no=" + stageNo);
			} else {
				AppUtils.debugLog("delete Stage ERROR:no=" + stageNo);
			}
		}
	}
}
