/*
 * Loads the wallpaper list. After a successful fetch it parses the response, fills each
 * wallpaper's thumbnail (cached first) and unlocked flag from the item database, numbers the
 * wallpapers, and saves each one back; after a failure it returns the stored list instead.
 * wallpaperDb is opened and closed inside each handler, and the helpers rely on it being open in
 * between.
 */
package jp.co.obraria.android.kidtreasure01.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.android.kidtreasure01.entity.Wallpaper;
import jp.co.obraria.android.kidtreasure01.db.ItemDao;

public class WallpaperApi extends ApiRequest {

    ArrayList wallpapers = null;
    ItemDao wallpaperDb = null;

    public WallpaperApi(Context context) {
        super(context, context.getString(R.string.api_wallpaper));
    }
    
    private void applyUnlocked(Wallpaper w) {
        // unlocked takes the database's free flag for this wallpaper id.
        w.unlocked = wallpaperDb.isFree(w.wallpaperId);
    }
    
    private void applyImage(Wallpaper w) {
        // Falls back to the wallpaper's own load only when the database has no cached thumbnail.
        w.thumbnail = wallpaperDb.getThumbnail(w.wallpaperId);
        if (w.thumbnail == null) w.loadThumbnail();
    }
    
    // each wallpaper gets four consecutive ids, starting at 1
    private void assignIds() {
        // Ids follow list order, so the first wallpaper gets 1 to 4 and the third gets 9 to 12.
        int id = 1;
        if (wallpapers != null) {
            for (Iterator ite = wallpapers.iterator(); ite.hasNext();) {
                Wallpaper next = (Wallpaper) ite.next();
                
                int[] ids = new int[4];
                ids[0] = id++;
                ids[1] = id++;
                ids[2] = id++;
                ids[3] = id++;
                next.setStageIds(ids);
            }
        }
    }
    
    private void loadWallpapers() {
        wallpapers = wallpaperDb.getAll();
    }
    
    @Override
    protected boolean handleFailure() {
        
        wallpaperDb = new ItemDao(context);
        wallpaperDb.openReadable();

        loadWallpapers();
        
        wallpaperDb.close();
        // Reports success whenever the stored list is non-null, even when it is empty.
        return wallpapers != null;
    }
    
    @Override
    protected boolean handleSuccess() {        
        wallpaperDb = new ItemDao(context);
        wallpaperDb.openWritable();
    
        parseWallpapers();
    
        // A missing or empty parse result fails with the err_json message, and nothing is written.
        boolean success = wallpapers != null && wallpapers.size() != 0;
        if (success) {
            saveWallpapers();
            wallpaperDb.close();
        } else {        
            loadErrorMessage(R.string.err_json);
            wallpaperDb.close();
        }
        
        return success;
    }     
    
    public ArrayList getWallpapers() {
        return wallpapers;
    }
    
    void parseWallpapers() {
        ArrayList wallpaperList = Wallpaper.parseList(response);
        // A null or empty result leaves wallpapers unchanged, which is null on a first run.
        if (wallpaperList != null && wallpaperList.size() != 0) {

            wallpapers = wallpaperList;
            for (Iterator ite = wallpapers.iterator(); ite.hasNext();) {
                Wallpaper w = (Wallpaper) ite.next();
                
                applyImage(w);
                applyUnlocked(w);
            }
            
            // Ids are assigned after images and flags, over the same list, so they follow response
            // order.
            assignIds();
        }
    }
    
    /**
     * Needs wallpapers non-null and wallpaperDb open for writing; handleSuccess calls it only
     * after the non-empty check, with the database opened writable.
     */
    void saveWallpapers() {
        for (Iterator ite = wallpapers.iterator(); ite.hasNext();) {
            Wallpaper w = (Wallpaper) ite.next();
            wallpaperDb.save(w);
        }
    }
}
