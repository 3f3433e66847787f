/*
 * Base for screens that start a stage in GameLoadingActivity. Subclasses build the launch intent
 * with createNewGameIntent or createSavedGameIntent, which store it in pendingIntent, and then
 * call fadeToPendingIntent. When the fade ends, onFadeEnd launches the stored intent with request
 * code 103 and clears it. The returned result code decides whether to go to the top screen, go to
 * stage select, or just restore sound and hide the black fade.
 */
package jp.co.obraria.android.kidtreasure01.screen;

import android.content.Intent;

import java.util.ArrayList;

import jp.co.obraria.android.escape.base.BaseActivity;
import jp.co.obraria.android.escape.base.BaseFragment;
import jp.co.obraria.android.escape.base.FadeListener;
import jp.co.obraria.android.kidtreasure01.gui.game.GameLoadingActivity;
import jp.co.obraria.android.kidtreasure01.entity.Stage;

public abstract class StageListFragment extends BaseFragment implements
        FadeListener {

    /**
     * Holds at most one launch, so a later create call replaces any intent that has not launched
     * yet.
     */
    Intent pendingIntent;

    abstract void onReturnToTop();
    abstract void onReturnToStageSelect();

    private void launchPendingIntent() {
        // Nothing launches while the activity is finishing, and the intent is cleared after launch
        // so that a second fade end cannot start the game twice.
        if (!getActivity().isFinishing() && pendingIntent != null) {
            startActivityForResult(pendingIntent, 103);
            pendingIntent = null;
        }
    }

    /**
     * Linear search that returns the list position of the stage with this number, or -1 when none
     * matches. The position is not the stage number.
     */
    int findStageIndex(final int stageNo) {
        ArrayList stages = getApp().getStages();

        for (int i = 0; i < stages.size(); i++) {
            if (((Stage) stages.get(i)).getStageNo() == stageNo) {
                return i;
            }
        }
        return -1;
    }

    Intent createSavedGameIntent(final int stageNo, final String nodeName,
            final String itemName) {

        Intent intent = new Intent(getActivity(), GameLoadingActivity.class);
        intent.putExtra("newgame", false);
        intent.putExtra("stageno", stageNo);
        intent.putExtra("saved_node", nodeName);
        intent.putExtra("saved_item", itemName);

        // Stored here as well as returned, so the later fade can launch it without the caller
        // passing it back.
        pendingIntent = intent;
        return intent;
    }

    @Override
    public void onFadeEnd() {
        launchPendingIntent();
    }

    Intent createNewGameIntent(final int stageNo) {
        Intent intent = new Intent(getActivity(), GameLoadingActivity.class);
        intent.putExtra("newgame", true);
        intent.putExtra("stageno", stageNo);

        pendingIntent = intent;
        return intent;
    }

    void fadeToPendingIntent() {
        BaseActivity activity = (BaseActivity) getActivity();
        // If the activity is finishing, no fade starts, so onFadeEnd never runs and the pending
        // intent is not launched.
        if (!activity.isFinishing()) {
            activity.pauseSounds();
            activity.startFade(true, this);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {

        BaseActivity activity = (BaseActivity) getActivity();
        switch (requestCode) {
        case 103:
            // 100 asks for the top screen and 102 for stage select. 101 and any other code restore
            // sound and hide the black fade.
            if (resultCode == 101) {
                activity.resumeSounds();
                activity.setBlackFadeVisible(false);
            } else if (resultCode == 100) {
                onReturnToTop();
            } else if (resultCode == 102) {
                onReturnToStageSelect();
            } else {
                activity.resumeSounds();
                activity.setBlackFadeVisible(false);
            }
            break;

        default:
            break;
        }
        // Any request code other than 103 goes straight to the superclass with no handling here.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
