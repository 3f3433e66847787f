/*
 * Persists app-type Stage rows (type 1) in the apps table. Reads go straight to AppTable with the
 * DAO's current handle, so an open call from BaseDao must come first. save updates by stageNo and
 * inserts only when no row was updated.
 */
package jp.co.obraria.android.kidtreasure01.db;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

import jp.co.obraria.android.kidtreasure01.AppUtils;
import jp.co.obraria.android.kidtreasure01.db.table.AppTable;
import jp.co.obraria.android.kidtreasure01.entity.Stage;

public class AppDao extends BaseDao
{
	public AppDao(Context context)
	{
		super(context);
	}

	public Bitmap getThumbnail(int stageNo)
	{
		AppTable table = helper.getAppTable();
		return table.getThumbBitmap(db, stageNo);
	}

	public ArrayList getAll()
	{
		AppTable table = helper.getAppTable();
		return table.getAll(db);
	}

	public void save(Stage stage)
	{
		if (db != null) {
			// Only type 1 stages belong here and any other type is skipped; StageDao.save takes
			// the type 0 ones.
			if (stage.type == 1) {
				AppTable table = helper.getAppTable();
				int count = table.updateByStageNo(db, stage);
				// No row with this stageNo took the update, so the stage is inserted and uid takes
				// the new row id, which is 0 when BaseTable.insert fails.
				if (count <= 0) {
					long id = table.insert(db, stage);
					AppUtils.debugLog("APPS insert db:no=" + stage.stageNo + " db:id=" + id);
					stage.uid = id;
				} else {
					AppUtils.debugLog("APPS update db:no=" + stage.stageNo);
				}
			}
		}
	}

	/**
	 * Appのダウンロード日付を取得
	 * @param stageNo
	 */
	public String getDownloadDate(int stageNo)
	{
		AppTable table = helper.getAppTable();
		return table.getDownloadDate(db, stageNo);
	}

	public void delete(int stageNo)
	{
		if (db != null) {
			AppTable table = helper.getAppTable();
			int count = table.deleteByStageNo(db, stageNo);
			if (count != 0) {
				AppUtils.debugLog("delete Apps:no=" + stageNo);
			} else {
				AppUtils.debugLog("delete Apps ERROR:no=" + stageNo);
			}
		}
	}
}
