/*
 * Orders bonus stages by ascending stage number, for StageListApi to sort its bonus list.
 */
package jp.co.obraria.android.kidtreasure01.api;

import java.util.Comparator;

import jp.co.obraria.android.kidtreasure01.entity.Stage;

class BonusStageComparator implements Comparator {
    final StageListApi api;

    BonusStageComparator(StageListApi api)
    {
        super();
        this.api = api;
    }

    public int compareStageNo(Stage stage, Stage stage1)
    {
        // The result is negative, zero or positive as stage comes before, ties with or follows
        // stage1; for example 2 and 5 give -3.
        return stage.stageNo - stage1.stageNo;
    }

    @Override
    public int compare(Object obj, Object obj1)
    {
        return compareStageNo((Stage)obj, (Stage)obj1);
    }
}
