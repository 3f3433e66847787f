/*
 * Describes one unlockable wallpaper: its id, image and thumbnail paths from the API, the four
 * stage numbers tied to it, and a local unlocked flag. parseList builds wallpapers from the
 * reply's entities array, and setStageIds assigns the stages separately. allStagesCleared checks
 * those numbers against a list of Stage objects. loadThumbnail fills the thumbnail bitmap from
 * thumbnailPath.
 */
package jp.co.obraria.android.kidtreasure01.entity;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.obraria.android.escape.d.BitmapDownloader;
import jp.co.obraria.android.kidtreasure01.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wallpaper {
	public int wallpaperId = 0;
	public String imagePath = null;
	public ArrayList stageIds;
	public boolean unlocked = false;
	public String thumbnailPath = null;
	public Bitmap thumbnail = null;

	public Wallpaper() {
		super();
	}
	
	/**
	 * 配列を生成
	 * @param json
	 * @return 
	 */
	public static ArrayList parseList(String json) {
		// As with the other parsers, the result is null rather than a partial list in these cases:
		// the text is null, empty or not JSON; entities is missing or empty; or any entry lacks a
		// required field.
		ArrayList list = null;
		JSONObject obj = null;
		JSONArray array;
		int length;
		Wallpaper entity;
		
		if (json == null || json.length() == 0) {
			return list;
		}
		try {
			obj = new JSONObject(json);
		} catch (JSONException e) {
			return list;
		}
		try {
			array = obj.getJSONArray("entities");
			length = array.length();
			if (length > 0) {
				ArrayList parsed = new ArrayList<Wallpaper>(length);
				for (int i = 0; i < length; i++) {
					entity = new Wallpaper(array.getJSONObject(i));
					parsed.add(entity);
				}
				list = parsed;
			}
		} catch (JSONException e) {
			// nothing to do
		}
		return list;
	}

	/**
	 * コンストラクタ
	 * @param dic Dictionary
	 * @throws JSONException 
	 */
	public Wallpaper(JSONObject dic) throws JSONException {
		// wallpaper_id, image_path and thumbnail_path are required. stageIds and unlocked are not
		// read from JSON.
		wallpaperId = dic.getInt("wallpaper_id");
		imagePath = AppUtils.urlDecode(dic.getString("image_path"));
		thumbnailPath = AppUtils.urlDecode(dic.getString("thumbnail_path"));
	}
	
	/**
	 * Matches on stageNo, not uid, by linear scan and returns the first hit or null. all_stages
	 * must hold only Stage objects, or the cast fails.
	 */
	private Stage findStageById(ArrayList all_stages, int stage_id) {
		Iterator it = all_stages.iterator();
		Stage stage;
		while (it.hasNext()) {
			stage = (Stage) it.next();
			if (stage.getStageNo() == stage_id) {
				return stage;
			}
		}
		
		return null;
	}
	
	/**
	 * サムネイルのダウンロード
	 */
	public void loadThumbnail() {
		// A null or empty path leaves the current thumbnail unchanged.
		if (thumbnailPath == null || thumbnailPath.length() == 0) {
			return;
		}
		
		thumbnail = BitmapDownloader.downloadBitmap(thumbnailPath);
	}
	
	/**
	 * ステージIDの格納
	 * @param ids ID
	 */
	public void setStageIds(int... ids) {
		// Exactly the first four ids are kept. Passing fewer than four throws
		// ArrayIndexOutOfBoundsException, and extra ones are ignored.
		stageIds = new ArrayList<Integer>(4);
		for (int i = 0; i < 4; i++) {
			stageIds.add(ids[i]);
		}
	}
	
	/**
	 * ステージがすべてクリアされているかを調べる
	 * @param all_stages 全ステージ
	 * @return クリアされているか
	 */
	public boolean allStagesCleared(ArrayList all_stages) {
		// Without stage ids or a stage list, the wallpaper counts as not cleared.
		if (stageIds == null || all_stages == null) {
			return false;
		}
		Iterator it = stageIds.iterator();
		Stage stage;
		while (it.hasNext()) {
			stage = findStageById(all_stages, ((Integer)it.next()).intValue());
			// A stage number with no matching stage counts as not cleared. For ids {1, 2, 3, 4}
			// where stage 3 has cleared false, the loop stops at 3 and returns false.
			if (stage == null || stage.cleared == false) {
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * equals
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		
		if (obj == null || getClass() != obj.getClass())
			return false;

		Wallpaper comp = (Wallpaper) obj;

		// stageIds is left out of both equals and hashCode, while unlocked is included.
		if (wallpaperId != comp.wallpaperId)
			return false;

		if (unlocked != comp.unlocked)
			return false;

		if (imagePath != null ? !imagePath.equals(comp.imagePath) : comp.imagePath != null)
			return false;

		if (thumbnailPath != null ? !thumbnailPath.equals(comp.thumbnailPath) : comp.thumbnailPath != null)
			return false;

		if (thumbnail != null ? !thumbnail.sameAs(comp.thumbnail) : comp.thumbnail != null)
			return false;

		return true;
	}

	/**
	 * hashcode
	 */
	@Override
	public int hashCode() {
		int result = 0;
		result = 31 * result + wallpaperId;
		result = 31 * result + (imagePath != null ? imagePath.hashCode() : 0);
		result = 31 * result + (thumbnailPath != null ? thumbnailPath.hashCode() : 0);
		result = 31 * result + (thumbnail != null ? thumbnail.getWidth() * 31 + thumbnail.getHeight() : 0);
		result = 31 * result + (unlocked ? 1 : 0);

		return result;
	}
}
