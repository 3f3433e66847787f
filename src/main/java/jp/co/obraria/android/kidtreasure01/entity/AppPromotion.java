/*
 * Holds one promoted app from the banner API: its id, priority, package name, and banner and store
 * URLs. It also holds local state for the banner bitmap and whether the app is installed.
 * parseList builds instances from the reply's entities array, and BannerRequest then fills
 * installed and banner.
 */
package jp.co.obraria.android.kidtreasure01.entity;

import android.graphics.Bitmap;

import java.util.ArrayList;

import jp.co.obraria.android.escape.d.BitmapDownloader;
import jp.co.obraria.android.kidtreasure01.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPromotion extends TimestampedEntity {
	public int id = 0;
	public int priority = 0;
	public String appId = null;
	public String bannerPath = null;
	public Bitmap banner = null;
	public String storePath = null;
	public boolean installed = false;

	
	/**
	 * Returns null, never an empty list, in these cases: the text is null, empty or not JSON;
	 * entities is missing or empty; or any entry lacks a required field. The list is assigned only
	 * after every entry parses.
	 */
	public static ArrayList parseList(String json) {
		ArrayList list = null;
		JSONObject obj = null;
		JSONArray array;
		int length;
		AppPromotion entity;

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
				ArrayList parsed = new ArrayList(length);
				for (int i = 0; i < length; i++) {
					entity = new AppPromotion(array.getJSONObject(i));
					parsed.add(entity);
				}
				list = parsed;
			}
		} catch (JSONException e) {
			// nothing to do
		}
		return list;
	}

	public AppPromotion() {
		// nothing to do
	}
	
	/**
	 * コンストラクタ
	 * @param dic Dictionary
	 * @throws JSONException 
	 */
	public AppPromotion(JSONObject dic) throws JSONException {
		super(dic);
		// updated_at is read by the superclass. id, priority, app_id, banner_path and store_path
		// are all required, and the two paths are URL-decoded.
		id = dic.getInt("id");
		priority = dic.getInt("priority");
		appId = dic.getString("app_id");
		bannerPath = AppUtils.urlDecode(dic.getString("banner_path"));
		storePath = AppUtils.urlDecode(dic.getString("store_path"));
	}
	
	public void loadBanner() {
		// A null or empty bannerPath leaves any existing banner in place.
		if (bannerPath == null || bannerPath.length() == 0) {
			return;
		}
		
		banner = BitmapDownloader.downloadBitmap(bannerPath);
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
		
		AppPromotion comp = (AppPromotion) obj;

		if (id != comp.id)
			return false;

		if (priority != comp.priority)
			return false;

		if (!appId.equals(comp.appId))
			return false;

		if (!bannerPath.equals(comp.bannerPath))
			return false;

		if (!storePath.equals(comp.storePath))
			return false;

		// Bitmaps are compared by pixel content with sameAs.
		if (banner != null ? !banner.sameAs(comp.banner) : comp.banner != null)
			return false;

		if (installed != comp.installed)
			return false;

		return true;
	}

	/**
	 * hashcode
	 */
	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = result * 31 + id;
		result = result * 31 + priority;
		result = result * 31 + appId.hashCode();
		result = result * 31 + bannerPath.hashCode();
		// A bitmap adds only width*31+height, so pixel-equal bitmaps hash alike. Because banner
		// and installed are included, the hash changes after loadBanner or an install check.
		result = result * 31 + ((banner != null) ? banner.getWidth() * 31 + banner.getHeight() : 0);
		result = result * 31 + storePath.hashCode();
		result = result * 31 + (installed ? 1 : 0);

		return result;
	}
}
