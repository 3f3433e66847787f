/*
 * Manual screen closed with a single button. initViews records whether a fromgame argument was
 * given; when it was not, onDestroyView finds the OptionFragment tagged option and shows its panel
 * again, undoing the hide OptionFragment applies when it opens the manual.
 */
package jp.co.obraria.android.kidtreasure01.screen.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import jp.co.obraria.android.escape.base.BaseFragment;
import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.android.kidtreasure01.AppUtils;

/**
 * 操作説明画面
 * <p/>
 * ゲーム外からの起動の場合は、終了するとオプション画面が表示されます。
 */
public class ManualFragment extends BaseFragment implements View.OnClickListener {

    private boolean fromGame = false;

    @Override
    public String getScreenName() {
        return "Manual";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_manual;
    }

    @Override
    public void initViews() {
        view.findViewById(R.id.btn_close).setOnClickListener(this);
        Bundle args = getArguments();
        // Only the presence of the key matters; its value is never read.
        if (args != null && args.containsKey("fromgame")) {
            fromGame = true;
        }
    }

    @Override
    public void onClick(View v) {
        notifyHidden();
        Activity activity = getActivity();
        if (fromGame) {
            activity.onBackPressed();
        } else {
            activity.onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppUtils.debugLog("ManuaflFragment - onDestroyView");
        if (fromGame == false) {
            // Requires an OptionFragment registered under the tag option; if none is found,
            // calling setPanelVisible on null throws NullPointerException.
            OptionFragment fragment = (OptionFragment) getFragmentManager().findFragmentByTag(
                    "option");
            fragment.setPanelVisible(true);
        }
    }
}
