/*
 * Sends each purchase from a billing result to the verify endpoint and unlocks the stages whose
 * purchases pass. startVerify must run first: it stores the purchase list in verifyTask and starts
 * the inherited request cycle, whose request override walks that list. The stage database is
 * opened in request, shared with unlockStage through stageDb, and closed when the loop ends.
 */
package jp.co.obraria.android.kidtreasure01.api;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.obraria.android.billing.BillingResult;
import jp.co.obraria.android.billing.Purchase;
import jp.co.obraria.android.kidtreasure01.AppUtils;
import jp.co.obraria.android.kidtreasure01.EscApplication;
import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.android.kidtreasure01.StagePrefs;
import jp.co.obraria.android.kidtreasure01.entity.Stage;
import jp.co.obraria.android.kidtreasure01.db.StageDao;

import org.apache.http.message.BasicNameValuePair;

public class PurchaseVerifyApi extends ApiRequest {

    private PurchaseVerifyRequest verifyTask = null;
    EscApplication app;
    StageDao stageDb;

    public PurchaseVerifyApi(EscApplication app) {
        super(app, app.getString(R.string.api_verify));
        
        this.app = app;
    }

    
    public void startVerify(BillingResult purchase, ArrayList purchases) {
        verifyTask = new PurchaseVerifyRequest(this, purchase, purchases);
        super.start((ArrayList) null);
    }
    
    @Override
    protected boolean handleFailure() {
        return false;
    }

    /**
     * Needs stageDb open, so it is only reached from request. The bundle id marks stages 3, 4 and
     * 5 through their own product ids, while any other id is looked up as a stage name and marked
     * alone; each marked stage gets hidden set to true and its purchase flag saved.
     */
    void unlockStage(String pid) {
        
        // bundle product that unlocks stages 3 to 5
        if ("jp.co.obraria.android.kidtreasure01.345".equals(pid)) {
            StagePrefs.saveBulkPurchased(context, true);

            for (int i = 3; i <= 5; i++) {
                Stage s = app.getStageById(i);
                s.hidden = true;
                stageDb.updatePurchaseFlag(s.productId, true);
            }
        } else {
            Stage s = app.getStageByName(pid);
            s.hidden = true;
            stageDb.updatePurchaseFlag(pid, true);
        }
    }
    
    @Override
    protected boolean handleSuccess() {
        return true;
    }

    @Override
    protected boolean request() {        
        stageDb = new StageDao(app);
        stageDb.openWritable();

        boolean stat = true;
        // A failed verification clears stat but does not stop the loop, so the remaining purchases
        // are still checked and unlocked; the result is true only when every purchase passes.
        for (Iterator iter = verifyTask.purchases.iterator(); iter.hasNext();) {
            Purchase p = (Purchase) iter.next();
    
            // entities is rebuilt for each purchase before the inherited request runs, so one
            // purchase's fields do not carry over to the next.
            entities = new ArrayList();
            entities.add(new BasicNameValuePair("token", p.getToken()));
            entities.add(new BasicNameValuePair("signature", p.getSignature()));
            entities.add(new BasicNameValuePair("product_id", p.getSku()));
            
            if (!super.request()) {
                AppUtils.debugLog("Verify ERROR !!! sku = " + p.getSku());
                stat = false;
            } else {
                AppUtils.debugLog("Verified sku = " + p.getSku());
                unlockStage(p.getSku());
            }
            
        }
        
        stageDb.close();
        return stat;
    }

    /**
     * @return the verifyTask
     */
    public PurchaseVerifyRequest getVerifyTask() {
        return verifyTask;
    }
}
