/*
 * Orders normal stages by ascending stage number, for StageListApi to sort its normal list.
 */
package jp.co.obraria.android.kidtreasure01.api;

import java.util.Comparator;

import jp.co.obraria.android.kidtreasure01.entity.Stage;

class StageListComparator implements Comparator {
    final StageListApi api;

    StageListComparator(StageListApi api)
    {
        super();
        this.api = api;
    }

    public int compareStageNo(Stage stage, Stage stage1)
    {
        // For stage numbers 4 and 1 this gives 3, so stage 1 sorts first.
        return stage.stageNo - stage1.stageNo;
    }

    @Override
    public int compare(Object obj, Object obj1)
    {
        return compareStageNo((Stage)obj, (Stage)obj1);
    }
}
