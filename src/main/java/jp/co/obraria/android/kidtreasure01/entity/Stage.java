/*
 * Describes one game stage built from the stage API's JSON. It also carries local state: cleared,
 * hidden, price, and downloaded thumbnail and jewel bitmaps. parseList turns the reply's entities
 * array into stages, and loadThumbnail and loadJewel later fill the bitmaps from their decoded
 * paths. Localized text is fetched through StageDataApi rather than taken from the parsed fields,
 * and Wallpaper looks stages up by getStageNo.
 */
package jp.co.obraria.android.kidtreasure01.entity;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

import jp.co.obraria.android.escape.d.BitmapDownloader;
import jp.co.obraria.android.kidtreasure01.AppUtils;
import jp.co.obraria.android.kidtreasure01.api.StageDataApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Stage extends TimestampedEntity {
	/**
	 * uid is never set here and is left out of equals and hashCode.
	 */
	public long uid = 0;
	public int type = 0;
	public int stageNo = 0;
	public String title = null;
	public String thumbnailPath = null;
	public Bitmap thumbnail = null;
	public String productId = null;
	public String price = null;
	public boolean hidden = false;
	public boolean cleared = false;
	public String jewelPath = null;
	public Bitmap jewel = null;
	public String storePath = null;
	/**
	 * True only for stages built from JSON; the no-argument constructor leaves it false.
	 */
	public boolean loaded = false;

	
	/**
	 * Returns null in these cases: the text is null, empty or not JSON; entities is missing or
	 * empty; or any entry fails with JSONException. A partial list is never returned.
	 */
	public static ArrayList<Stage> parseList(String json) {
		ArrayList<Stage> list = null;
		JSONObject obj = null; 
		JSONArray array; 
		int length;
		Stage entity;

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
				ArrayList<Stage> parsed = new ArrayList<Stage>(length);
				for (int i = 0; i < length; i++) {
					entity = new Stage(array.getJSONObject(i));
					parsed.add(entity);
				}
				list = parsed;
			}
		} catch (JSONException e) {
			// nothing to do
		}
		return list;
	}
	
	public Stage() {
		super();
	}

	/**
	 * コンストラクタ
	 * @param dic Dictionary
	 * @throws JSONException 
	 */
	public Stage(JSONObject dic) throws JSONException {
		super(dic);

		loaded = true;
		// stage_no arrives as a string and is parsed in base 10, e.g. "07" gives 7. Non-digit text
		// raises NumberFormatException, which is not a JSONException.
		stageNo = Integer.valueOf(dic.getString("stage_no"), 10);
		type = dic.getInt("type");
		title = dic.getString("stage_title");
		thumbnailPath = AppUtils.urlDecode(dic.getString("thumbnail_path"));

		// Only type 0 stages read product_id and jewel_path, and both stay optional. Other types
		// keep them null even if present.
		if (type == 0 && dic.has("product_id")) {
			productId = dic.getString("product_id");
		}

		if (type == 0 && dic.has("jewel_path")) {
			jewelPath = AppUtils.urlDecode(dic.getString("jewel_path"));
		}

		// store_path is optional for every type; price, hidden and cleared are never read from
		// JSON.
		if (dic.has("store_path")) {
			storePath = AppUtils.urlDecode(dic.getString("store_path"));
		}
	}
	
	/**
	 * ステージのユーザ向け表記を取得する
	 * @param context context
	 * @return ユーザ向け表記
	 */
	public String getLocalizedTitle(Context context) {
		// Each call builds a new StageDataApi. The result comes from fetchStageData and does not
		// use this stage's title or number.
		StageDataApi api = new StageDataApi(context);
		return api.fetchStageData();
	}
	
	/**
	 * ステージ番号を取得する
	 * @return ステージ番号
	 */
    public int getStageNo() {
        return stageNo;
    }
	
	/**
	 * ステージのユーザ向け表記を取得する
	 * @param context context
	 * @return ユーザ向け表記
	 */
	public String getLocalizedLabel(Context context) {
		StageDataApi api =  new StageDataApi(context);
		// Each call builds a new StageDataApi and passes this stage's stageNo to fetchStage.
		return api.fetchStage(stageNo);
	}
	
	/**
	 * サムネイルの読み込み
	 */
	public void loadThumbnail() {
		// A null or empty path leaves the current thumbnail unchanged; otherwise it is replaced by
		// whatever downloadBitmap returns.
		if (thumbnailPath == null || thumbnailPath.length() == 0) {
			return;
		}
		
		thumbnail = BitmapDownloader.downloadBitmap(thumbnailPath);
	}
	
	/**
	 * 宝石の読み込み
	 */
	public void loadJewel() {
		// Same rule as loadThumbnail: without a jewelPath, jewel stays as it was.
		if (jewelPath == null || jewelPath.length() == 0) {
			return;
		}
		
		jewel = BitmapDownloader.downloadBitmap(jewelPath);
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
		if (!super.equals(obj))
			return false;
		
		Stage comp = (Stage) obj;

		// Compares the same fields that hashCode mixes in, so equal stages hash equally. Bitmaps
		// are compared by content with sameAs.
		if (stageNo != comp.stageNo)
			return false;

		if (loaded != comp.loaded)
			return false;

		if (type != comp.type)
			return false;

		if (hidden != comp.hidden)
			return false;

		if (cleared != comp.cleared)
			return false;

		if (title != null ? !title.equals(comp.title) : comp.title != null)
			return false;

		if (thumbnailPath != null ? !thumbnailPath.equals(comp.thumbnailPath) : comp.thumbnailPath != null)
			return false;

		if (thumbnail != null ? !thumbnail.sameAs(comp.thumbnail) : comp.thumbnail != null)
			return false;

		if (productId != null ? !productId.equals(comp.productId) : comp.productId != null)
			return false;

		if (price != null ? !price.equals(comp.price) : comp.price != null)
			return false;

		if (jewelPath != null ? !jewelPath.equals(comp.jewelPath) : comp.jewelPath != null)
			return false;

		if (jewel != null ? !jewel.sameAs(comp.jewel) : comp.jewel != null)
			return false;

		if (storePath != null ? !storePath.equals(comp.storePath) : comp.storePath != null)
			return false;

		return true;
	}

	/**
	 * hashcode
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = result * 31 + type;
		result = result * 31 + stageNo;
		result = result * 31 + (title != null ? title.hashCode() : 0);
		result = result * 31 + (thumbnailPath != null ? thumbnailPath.hashCode() : 0);
		// Bitmaps contribute only their size, width*31+height, which pixel-equal bitmaps share.
		result = result * 31 + (thumbnail != null ? thumbnail.getWidth() * 31 + thumbnail.getHeight() : 0);
		result = result * 31 + (productId != null ? productId.hashCode() : 0);
		result = result * 31 + (price != null ? price.hashCode() : 0);
		result = result * 31 + (hidden ? 1 : 0);
		result = result * 31 + (cleared ? 1 : 0);
		result = result * 31 + (jewelPath != null ? jewelPath.hashCode() : 0);
		result = result * 31 + (jewel != null ? jewel.getWidth() * 31 + jewel.getHeight() : 0);
		result = result * 31 + (storePath != null ? storePath.hashCode() : 0);
		result = result * 31 + (loaded ? 1 : 0);

		return result;
	}
}
