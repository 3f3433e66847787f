/*
 * Builds requests for stage data on the API domain: fetchStageData returns the URL for the stage
 * data path, and fetchStage signs a single stage_no parameter.
 */
package jp.co.obraria.android.kidtreasure01.api;

import android.content.Context;

import java.util.ArrayList;

import jp.co.obraria.android.escape.base.WebApiBase;
import jp.co.obraria.android.kidtreasure01.R;

import org.apache.http.message.BasicNameValuePair;

public class StageDataApi extends WebApiBase {
    
    private final String stageDataPath;
    private String lastResponse;
    
    public StageDataApi(Context context) {
        super(context, context.getString(R.string.api_domain));

        stageDataPath = context.getString(R.string.api_stage_data);
    }
    
    public String fetchStageData() {
        return buildUrl(stageDataPath);
    }
    
    public String fetchStage(int stageNo) {
        ArrayList entities = new ArrayList();
        entities.add(new BasicNameValuePair("stage_no", String.valueOf(stageNo)));
        
        // For stageNo 7 the signed list holds the pair stage_no = "7"; the result is kept in
        // lastResponse as well as returned.
        lastResponse = sign(entities);
        return lastResponse;
    }
}
