/*
 * Loads the list of normal and bonus stages. After a successful fetch it parses the response,
 * splits stages by type, merges cleared and purchased state and cached images from the stage and
 * bonus databases, appends a coming-soon placeholder, writes the list back and sorts it; after a
 * failure it falls back to the lists stored in those databases. stageDb and bonusDb are shared
 * fields that each handler opens, the helpers use and the handler closes, so the helpers must only
 * run between those calls. The create methods build fixed lists only when AppUtils.debugStages is
 * set.
 */
package jp.co.obraria.android.kidtreasure01.api;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import jp.co.obraria.android.escape.d.ResourceIds;
import jp.co.obraria.android.kidtreasure01.AppUtils;
import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.android.kidtreasure01.entity.Stage;
import jp.co.obraria.android.kidtreasure01.db.AppDao;
import jp.co.obraria.android.kidtreasure01.db.StageDao;

public class StageListApi extends ApiRequest {
    
    ArrayList normalStages =  null;
    ArrayList bonusStages = null;
    StageDao stageDb = null;
    AppDao bonusDb = null;
    
    public StageListApi(Context context) {
        super(context, context.getString(R.string.api_stage_list));
    }
    
    /**
     * Reads both flags by stage number from stageDb; hidden takes the purchased flag, which
     * parseStages then overrides for stages 1 and 2.
     */
    private void applyStageState(Stage stage) {
        stage.cleared = stageDb.isCleared(stage.getStageNo());
        stage.hidden = stageDb.isPurchased(stage.getStageNo());
    }
    
    /**
     * The placeholder gets stage number 9999, so the ascending sort puts it after every real stage
     * numbered below that; it is hidden and not loaded.
     */
    private void addComingSoonStage(ArrayList stageList) {
        Stage s = new Stage();
        s.updated = false;
        s.title = "";
        s.stageNo = 9999;
        s.thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_stage_comingsoon);
        s.hidden = true;
        s.loaded = false;
        stageList.add(s);
    }
    
    /**
     * Prefers the cached images in the database matching the stage type and falls back to the
     * stage's own load when the cache has none; bonus stages carry only a thumbnail.
     */
    private void loadStageImages(Stage s) {
        // type 0: normal stage, otherwise bonus stage
        if (s.type == 0) {
            s.thumbnail = stageDb.getThumbnail(s.stageNo);
            if (s.thumbnail == null) s.loadThumbnail();
            s.jewel = stageDb.getJewelImage(s.stageNo);
            if (s.jewel == null) s.loadJewel();
        } else {
            
            s.thumbnail = bonusDb.getThumbnail(s.stageNo);
            if (s.thumbnail == null) s.loadThumbnail();
        }
    }
    
    /**
     * Both comparators order by ascending stage number, so 3, 1, 9999, 2 becomes 1, 2, 3, 9999.
     */
    private void sortStages() {
        Collections.sort(normalStages, new StageListComparator(this));
        Collections.sort(bonusStages, new BonusStageComparator(this));
    }
    
    /**
     * Returns null until AppUtils.debugStages is set. The stage states come from the stage
     * database, opened here.
     */
    public ArrayList createStages(Context context) {
        if (!AppUtils.debugStages) return null;
        
        stageDb = new StageDao(context);
        stageDb.openReadable();
        
        ArrayList stageList = new ArrayList();
        
        int[] stageNo = new int[] {1, 2, 3, 4, 5};
        for (int i = 0; i < stageNo.length; i++) {
            Stage s = new Stage();
            s.type = 0;
            s.stageNo = stageNo[i];
            s.title = "STAGE " + stageNo[i];
            s.updated = false;
            s.loaded = true;
            // Only stages 3 to 5 get a product id, for example stage 3 gets
            // "jp.co.obraria.android.kidtreasure01.3".
            if (i > 1) s.productId = "jp.co.obraria.android.kidtreasure01." + s.stageNo;
            
            // i % 5 + 1 stays within 1 to 5; for i = 2 (stage 3) the name parts are btn_stage and
            // 3, and jewel_clear_stage and 3 below.
            int resId = ResourceIds.getDrawableResource(context, "%s%d", "btn_stage", i % 5 + 1);
            s.thumbnail = BitmapFactory.decodeResource(context.getResources(), resId);
            
            resId = ResourceIds.getDrawableResource(context, "%s%d", "jewel_clear_stage", i % 5 + 1);
            s.jewel = BitmapFactory.decodeResource(context.getResources(), resId);
            
            // Stages 1 and 2 are always hidden; later ones take the purchased flag from stageDb.
            if (i < 2) {
                s.hidden = true;
            } else {
                s.hidden = stageDb.isPurchased(s.stageNo);
            }
            s.cleared = stageDb.isCleared(s.stageNo);
            stageList.add(s);
        }
        // stageDb is closed before the placeholder is added, which needs no database.
        stageDb.close();

        addComingSoonStage(stageList);
        return stageList;
    }
    
    /**
     * Removes only the first entry with the stage number; the break ends iteration right after the
     * removal, since calling next on the iterator after the list changed would throw
     * ConcurrentModificationException.
     */
    void removeStage(ArrayList stageList, int stageNo) {
        for (Iterator ite = stageList.iterator(); ite.hasNext();) {
            Stage s = (Stage) ite.next();
            if(s.getStageNo()==stageNo) {
                stageList.remove(s);
                break;
            }
        }
    }

    
    /**
     * Reads the saved download date from stageDb for type 0 or from bonusDb otherwise, then asks
     * the stage whether it is newer than that date, so both databases must be open.
     */
    boolean updateStageState(Stage st) {
        String updated = st.type == 0 ?
                stageDb.getDownloadDate(st.stageNo) :
                bonusDb.getDownloadDate(st.stageNo);
                
        return st.isNewerThan(updated);
    }
    
    /**
     * Builds three fixed bonus stages numbered 1 to 3, each with its own thumbnail and store link
     * and with hidden set to true.
     */
    public ArrayList createExtraStages(Context context) {
        if (!AppUtils.debugStages) return null;
        
        ArrayList stageList = new ArrayList();
        
        Stage s = new Stage();
        s.type = 1;
        s.stageNo = 1;
        s.title = "";
        s.updated = false;
        s.loaded = true;
        s.thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_stage_reasoning);
        s.storePath = "market://details?id=jp.co.obraria.conannara";
        s.hidden = true;
        
        stageList.add(s);
        
        s = new Stage();
        s.type = 1;
        s.stageNo = 2;
        s.title = "";
        s.updated = false;
        s.loaded = true;
        s.thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_stage_escape1);
        s.storePath = "market://details?id=jp.co.obraria.app.android.conanroom01";
        s.hidden = true;
        
        stageList.add(s);
        
        s = new Stage();
        s.type = 1;
        s.stageNo = 3;
        s.title = "";
        s.updated = false;
        s.loaded = true;
        s.thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_stage_escape2);
        s.storePath = "market://details?id=jp.co.obraria.android.conanescape01";
        s.hidden = true;
        
        stageList.add(s);

        return stageList;
    }
    
    /**
     * Opens both databases read-only and uses the stored lists; success depends on the normal list
     * alone, so a null bonus list still reports true.
     */
    @Override
    protected boolean handleFailure() {
        
        stageDb = new StageDao(context);
        stageDb.openReadable();
        
        bonusDb = new AppDao(context);
        bonusDb.openReadable();

        loadStagesFromDb();
        
        stageDb.close();
        bonusDb.close();
        return normalStages != null;
    }

    @Override
    protected boolean handleSuccess() {
    
        // stageDb is opened writable because saveStageChanges saves and deletes through it.
        stageDb = new StageDao(context);
        stageDb.openWritable();
        
        bonusDb = new AppDao(context);
        bonusDb.openReadable();

        parseStages();
        
        // Success needs at least one normal stage: a response holding only bonus stages leaves
        // normalStages empty, so it fails with the err_json message and nothing is saved.
        boolean success = normalStages != null && normalStages.size() != 0;
        if (success) {
    
            // The placeholder is appended before sorting, and its stage number 9999 then places it
            // last.
            addComingSoonStage(normalStages);
            saveStageChanges();
    
            sortStages();
            
            stageDb.close();
            bonusDb.close();
        } else {        
            loadErrorMessage(R.string.err_json);
            stageDb.close();
            bonusDb.close();
        }
        
        return success;
    }
    
    public ArrayList getNormalStages() {
        return normalStages;
    }
    
    public ArrayList getBonusStages() {
        return bonusStages;
    }
    
    void parseStages() {
        ArrayList stageList = Stage.parseList(response);
        
        // A null or empty parse result returns here, leaving normalStages as it was (null on a
        // first run), which handleSuccess treats as failure.
        if (stageList == null || stageList.size() == 0) return;
        
        normalStages = new ArrayList();
        bonusStages = new ArrayList();
        
        for (Iterator ite = stageList.iterator(); ite.hasNext();) {
            Stage s = (Stage) ite.next();
            
            updateStageState(s);
            
            // Stages marked updated load fresh images; the rest take the cached ones first.
            if (s.updated) {
                s.loadThumbnail();
                s.loadJewel();
            } else {
                loadStageImages(s);
            }
            
            if (s.type == 0) {
                    
                applyStageState(s);
                // Stages 1 and 2 are forced hidden after the stored state is applied, so their
                // purchased flag has no effect.
                if (s.stageNo <= 2) s.hidden = true;
                
                normalStages.add(s);
            } else {
                // Parsed bonus stages are always hidden, whatever the database holds.
                s.hidden = true;
                bonusStages.add(s);
            }
        }
    }
    
    void saveStageChanges() {
        // The stored lists are read before saving; each current stage is saved and removed from
        // these copies, so what remains is stale. Example: stored 1, 2, 3 and fetched 1, 2 leave 3
        // in oldNormal, which is then deleted.
        ArrayList oldNormal = stageDb.getAll();
        ArrayList oldBonus = bonusDb.getAll();
        
        if (normalStages != null) {
            for (Iterator ite = normalStages.iterator(); ite.hasNext();) {
                Stage s = (Stage) ite.next();
                stageDb.save(s);
                
                if (oldNormal != null) {
                    removeStage(oldNormal, s.getStageNo());
                }
            }
        }
        
        if (bonusStages != null) {
            for (Iterator ite = bonusStages.iterator(); ite.hasNext();) {
                Stage s = (Stage) ite.next();
                bonusDb.save(s);
                
                if (oldBonus != null) {
                    removeStage(oldBonus, s.getStageNo());
                }
            }
        }
        
        // stages still left in the old lists are no longer listed and get deleted
        if (oldNormal != null && oldNormal.size() > 0) {
            for (Iterator ite = oldNormal.iterator(); ite.hasNext();) {
                Stage s = (Stage) ite.next();
                stageDb.delete(s.getStageNo());
            }
        }
        
        if (oldBonus != null && oldBonus.size() > 0) {
            for (Iterator ite = oldBonus.iterator(); ite.hasNext();) {
                Stage s = (Stage) ite.next();
                bonusDb.delete(s.getStageNo());
            }
        }
    }
    
    void loadStagesFromDb() {
        // Replaces both lists with the stored ones and needs both databases open.
        normalStages = stageDb.getAll();
        bonusStages = bonusDb.getAll();
    }
}
