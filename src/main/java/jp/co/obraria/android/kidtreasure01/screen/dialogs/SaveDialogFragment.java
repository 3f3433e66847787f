/*
 * Save screen with two exits, sharing one click handler that dispatches on view id: back returns
 * to the game and shows the banner again, top finishes the hosting activity with result code 100.
 */
package jp.co.obraria.android.kidtreasure01.screen.dialogs;

import android.view.View;

import jp.co.obraria.android.escape.base.BaseActivity;
import jp.co.obraria.android.escape.base.BaseFragment;
import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.android.kidtreasure01.gui.game.GameActivity;

public class SaveDialogFragment extends BaseFragment implements View.OnClickListener {

    private void returnToGame() {
        // The host must be a GameActivity or this cast throws ClassCastException. Back is pressed
        // first to leave this screen, then the banner is shown.
        GameActivity activity = (GameActivity)getActivity();
        activity.onBackPressed();
        activity.showBannerFragment();
    }

    private void returnToTop() {
        BaseActivity activity = (BaseActivity)getActivity();
        // Result code 100 is delivered to the activity that started this one, once finish closes
        // it.
        activity.setResult(100);
        activity.finish();
    }

    @Override
    public String getScreenName() {
        return "Save";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_save;
    }

    @Override
    public void initViews() {
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_top).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                returnToGame();
                break;
            case R.id.btn_top:
                returnToTop();
                break;
        }
    }

}
