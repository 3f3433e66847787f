/*
 * Stage-end screen shown after a stage is played. initViews reads the current stage from the
 * GameManager, looks up the stage after it, fills in the title and jewel image, and saves the
 * current stage as cleared. The next button either fades into GameLoadingActivity for the
 * following stage or opens PurchaseActivity, depending on that stage's hidden flag; the
 * stage-select button finishes the host with result code 102. When the loading activity returns,
 * onActivityResult either clears the black fade or pops this screen and notifies the host.
 */
package jp.co.obraria.android.kidtreasure01.screen.dialogs;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.obraria.android.escape.base.BaseActivity;
import jp.co.obraria.android.escape.base.BaseFragment;
import jp.co.obraria.android.escape.base.FadeListener;
import jp.co.obraria.android.kidtreasure01.EscApplication;
import jp.co.obraria.android.kidtreasure01.GameManager;
import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.android.kidtreasure01.entity.Stage;
import jp.co.obraria.android.kidtreasure01.db.StageDao;
import jp.co.obraria.android.kidtreasure01.gui.PurchaseActivity;
import jp.co.obraria.android.kidtreasure01.gui.game.GameLoadingActivity;

/**
 * ステージ終了画面
 * <p/>
 * 次のステージへ  ステージ選択へ
 */
public class StageEndFragment extends BaseFragment implements
        View.OnClickListener, FadeListener {

    /**
     * Number of the following stage passed to GameLoadingActivity; stays -1 when that stage did
     * not load and the next button is removed.
     */
    private int stageNo = -1;

    private Stage stage;

    /**
     * Sets the in-memory flag and persists it; the DAO is opened writable and closed within this
     * call.
     */
    private void markStageCleared(Stage target) {
        target.cleared = true;
        StageDao stageDao = new StageDao(getActivity());
        stageDao.openWritable();
        stageDao.updateClearFlag(target.getStageNo(), true);
        stageDao.close();
    }

    private void fadeToNextStage() {
        BaseActivity activity = (BaseActivity) getActivity();
        // Passing this as the listener means onFadeEnd runs when the fade finishes, and that is
        // what launches the loading activity.
        activity.startFade(true, this);
    }

    private void startPurchase() {
        Intent intent = new Intent(getActivity(), PurchaseActivity.class);
        startActivityForResult(intent, 101);
    }

    @Override
    public void onFadeEnd() {
        BaseActivity activity = (BaseActivity) getActivity();
        Intent intent = new Intent(activity, GameLoadingActivity.class);
        // stageNo here is the value set in initViews, which assigns it only when the next stage
        // loaded.
        intent.putExtra("stageno", stageNo);
        intent.putExtra("nextgame", true);
        startActivityForResult(intent, 103);
    }

    @Override
    public String getScreenName() {
        return "StageEnd";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_stage_end;
    }

    @Override
    public void initViews() {
        // ゲーム情報
        EscApplication app = getApp();
        GameManager game = app.getGameManager();
        Stage stageInfo = game.getStage();
        stage = app.getNextStage(game.getStage());
        // ボタンの設定
        View nextButton = view.findViewById(R.id.btn_next);
        // When the next stage did not load, the button is removed with GONE and gets no listener,
        // so stageNo keeps -1.
        if (stage.loaded) {
            stageNo = stage.getStageNo();
            nextButton.setOnClickListener(this);
        } else {
            nextButton.setVisibility(View.GONE);
        }
        view.findViewById(R.id.btn_stageselect).setOnClickListener(this);
        // タイトルのセット
        TextView titleView = (TextView) view.findViewById(R.id.text_stageno);
        titleView.setText(stageInfo.title);
        // ジュエルのセット
        ImageView jewelView = (ImageView) view.findViewById(R.id.img_jewel);
        jewelView.setImageBitmap(stageInfo.jewel);
        // クリアステージの保存。
        markStageCleared(stageInfo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        BaseActivity activity = (BaseActivity) getActivity();
        switch (requestCode) {
            case 103:
                // Result code 101 only clears the black fade and keeps this screen; any other
                // result pops this fragment immediately, so the host is back on its previous
                // screen before onGameReturned runs.
                if (resultCode == 101) {
                    activity.setBlackFadeVisible(false);
                } else if (activity instanceof StageEndListener) {
                    activity.getFragmentManager().popBackStackImmediate();
                    ((StageEndListener) activity).onGameReturned();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        notifyShown();
        BaseActivity activity = (BaseActivity) getActivity();
        switch (v.getId()) {
            case R.id.btn_next:
                // A hidden next stage goes straight to the fade and loading; otherwise the
                // purchase screen is opened with request code 101.
                if (stage.hidden) {
                    fadeToNextStage();
                } else {
                    startPurchase();
                }
                break;
            default:
                activity.setResult(102);
                activity.finish();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        showBannerFragment();
    }

}
