/*
 * Fetches the promotion banner list, attaches each app's installed state and banner bitmap, and
 * mirrors the list into the local BannerDao store. On success the reply is parsed in loadAds and
 * written back in syncBanners. On failure loadStoredBanners serves the last saved list. Both paths
 * open the database field before these helpers run and close it afterwards, and both leave their
 * result in banners.
 */
package jp.co.obraria.android.kidtreasure01.api;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.android.kidtreasure01.db.BannerDao;
import jp.co.obraria.android.kidtreasure01.entity.AppPromotion;

public class BannerRequest extends ApiRequest {
	ArrayList banners = null;
	BannerDao database = null;
	
	/**
	 * コンストラクタ
	 * @param context context
	 */
	public BannerRequest(Context context) {
		super(context, context.getString(R.string.api_banner));
	}

	// ################################################################
	// private
	// ################################################################
	/**
	 * インストール済みかを調べる
	 * @param stage
	 */
	private void checkInstalled(AppPromotion stage) {
		PackageManager pm;
		try {
			pm = context.getPackageManager();
			// getApplicationInfo throws NameNotFoundException when no package with appId is
			// installed, which is the only signal used here.
			pm.getApplicationInfo(stage.appId, 0);
			stage.installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			stage.installed = false;
		}
	}
	
	/**
	 * アイコンのロード
	 * @param stage ゲーム
	 */
	private void loadIcon(AppPromotion stage) {
		// The stored bitmap is preferred; a download happens only when the store has none for this
		// appId.
		stage.banner = database.getBitmap(stage.appId);
		if (stage.banner == null) {
			stage.loadBanner();
		}
	}
	
	// ################################################################
	// package
	// ################################################################
	/**
	 * 更新日を確認する
	 * @param stage ゲーム
	 * @return true if updated 
	 */
	boolean checkUpdated(AppPromotion stage) {
		String updated;
		
		// A null stored date makes isNewerThan return true, so a banner never saved before is
		// treated as updated. loadAds reads the flag this sets on stage, not the return value.
		updated = database.getDownloadDate(stage.id);
		return stage.isNewerThan(updated);
	}
	
	// ################################################################
	// protected
	// ################################################################
	@Override
	protected boolean handleFailure() {
		database = new BannerDao(context);
		database.openReadable();

		loadStoredBanners();

		database.close();

		// Returns true whenever the store yielded a list, even though the request itself failed.
		if (banners == null) {
			return false;
		}

		return true;
	}

	@Override
	protected boolean handleSuccess() {
		database = new BannerDao(context);
		database.openWritable();
		
		loadAds();
		
		// A reply that parses to no banners fails without touching the store, so the saved list
		// survives.
		if (banners == null || banners.size() == 0) {
			loadErrorMessage(R.string.err_json);
			database.close();
			return false;
		}
		
		syncBanners();
		
		database.close();

		return true;
	}
	
	// ################################################################
	// package
	// ################################################################
	void loadAds() {
		ArrayList entities = AppPromotion.parseList(response);
		if (entities == null || entities.size() == 0) {
			return;
		}
		
		// banners is only replaced when parsing yields entries; otherwise it keeps its previous
		// value.
		banners = entities;
		Iterator it = entities.iterator();
		AppPromotion stage;
		while (it.hasNext()) {
			stage = (AppPromotion) it.next();
			
			checkInstalled(stage);
			checkUpdated(stage);
			if (stage.updated) {
				stage.loadBanner();
			} else {
				loadIcon(stage);
			}
		}
	}
	
	/**
	 * Saves every fetched banner, then deletes stored rows whose id the server no longer sent. For
	 * example, with fetched ids {1, 2} and stored ids {2, 3}, 1 and 2 are saved, 2 is struck from
	 * exists, and 3 is deleted.
	 */
	void syncBanners() {
		ArrayList exists = database.getAll();
		Iterator it = banners.iterator();
		Iterator it2;
		AppPromotion stage;
		AppPromotion exist;
		
		while (it.hasNext()) {
			stage = (AppPromotion) it.next();
			
			database.save(stage);
			
			if (exists != null) {
				it2 = exists.iterator();
				while (it2.hasNext()) {
					exist = (AppPromotion) it2.next();
					
					if (stage.id == exist.id) {
						// Breaking right after the removal keeps the inner iterator from being
						// used after the list changes.
						exists.remove(exist);
						break;
					}
				}
			}
		}

		if (exists != null && exists.size() > 0) {
			// サーバで削除されたものは削除。
			it2 = exists.iterator();
			while (it2.hasNext()) {
				exist = (AppPromotion) it2.next();
				
				database.delete(exist.id);
			}
		}
	}

	void loadStoredBanners() {
		banners = database.getAll();
		if (banners == null) {
			return;
		}

		Iterator it = banners.iterator();
		while (it.hasNext()) {
			AppPromotion stage = (AppPromotion) it.next();
			
			checkInstalled(stage);
		}
	}

}
