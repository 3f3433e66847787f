/*
 * Test variant of the top screen. Its buttons start stage 1 as a new game, load the saved game
 * through TopFragment's loadSavedGame, or replace this screen with a TopFragment. initViews also
 * rebuilds the app's bonus and regular stage lists from StageListApi.
 */
package jp.co.obraria.android.kidtreasure01.screen;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.view.View;

import jp.co.obraria.android.kidtreasure01.EscApplication;
import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.android.kidtreasure01.api.StageListApi;
import jp.co.obraria.android.kidtreasure01.gui.game.GameLoadingActivity;

public class TestFragment
    extends TopFragment
    implements
    View.OnClickListener
{

  private void startNewGame()
  {
    final Intent intent = new Intent(getActivity(), GameLoadingActivity.class);
    intent.putExtra("newgame", true);
    // Always stage 1, whereas stage select passes the tapped stage's number.
    intent.putExtra("stageno", 1);
    // Kept as the pending intent; fadeToPendingIntent proceeds from here.
    pendingIntent = intent;

    fadeToPendingIntent();
  }
  private void openTop()
  {
    FragmentTransaction transaction = getFragmentManager().beginTransaction();
    Fragment f = new TopFragment();

    // Replaced without addToBackStack, so back does not return to this screen.
    transaction.replace(R.id.container, f);

    transaction.commit();
  }

  @Override
  void onReturnToStageSelect()
  {
    // Handled like the return to the top, so this screen does not open stage select the way
    // TopFragment does.
    onReturnToTop();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.btn_start:
        startNewGame();
        break;
      // Unlike in TopFragment, loading here is not gated on isInitDone.
      case R.id.btn_load:
        loadSavedGame();
        break;
      case R.id.btn_top:
        openTop();
        break;
    }
  }
  @Override
  public String getScreenName()
  {
    return null;
  }

  @Override
  public int getLayoutId()
  {
    return R.layout.fragment_test;
  }

  @Override
  public void initViews()
  {
    view.findViewById(R.id.btn_start).setOnClickListener(this);
    view.findViewById(R.id.btn_load).setOnClickListener(this);
    view.findViewById(R.id.btn_top).setOnClickListener(this);

    StageListApi api = new StageListApi(getActivity());
    EscApplication app = getApp();
    // Bonus stages are set before regular ones, and both are rebuilt on every initViews.
    app.setBonusStages(api.createExtraStages(app));
    app.setStages(api.createStages(app));
  }

}
