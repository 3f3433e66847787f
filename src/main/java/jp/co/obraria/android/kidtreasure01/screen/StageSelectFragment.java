/*
 * Stage-select screen that wires the back, buy and portal buttons and a StagePagerAdapter of all
 * stages. Stage taps from StageClickListener are routed to starting a game, the purchase screen or
 * a store URL. The current page is saved under "scroll" and restored in onStart. The pager is
 * refreshed after a successful purchase result and on each onStart except the one that follows
 * initViews.
 */
package jp.co.obraria.android.kidtreasure01.screen;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.obraria.android.escape.base.BaseActivity;
import jp.co.obraria.android.escape.d.PagerArrows;
import jp.co.obraria.android.kidtreasure01.EscApplication;
import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.android.kidtreasure01.entity.Stage;
import jp.co.obraria.android.kidtreasure01.gui.PurchaseActivity;

public class StageSelectFragment
    extends StageListFragment
    implements View.OnClickListener
{

  /**
   * Shared by every stage button; StagePagerAdapter attaches it to loaded cells.
   */
  final View.OnClickListener stageClickListener = new StageClickListener(this);

  private PagerArrows stagePager;

  private int scrollPosition;

  /**
   * Set by initViews so that the onStart right after a fresh adapter skips a redundant refresh.
   * Every onStart clears it.
   */
  private boolean skipNextRefresh = false;

  void chooseStage(Stage s)
  {
    // The new-game intent for this stage number is built first, since fadeToPendingIntent proceeds
    // to the pending intent.
    createNewGameIntent(s.getStageNo());
    fadeToPendingIntent();
  }

  void openUrl(String url)
  {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));
    startActivity(intent);
  }

  @Override
  void onReturnToTop()
  {
    BaseActivity activity = (BaseActivity)getActivity();
    activity.onBackPressed();
    activity.fade(false);
  }

  @Override
  void onReturnToStageSelect()
  {
    BaseActivity activity = (BaseActivity)getActivity();
    activity.resumeSounds();
    activity.setBlackFadeVisible(false);
  }

  private void openPortal()
  {
    Intent i = new Intent();
    i.setAction(Intent.ACTION_VIEW);
    i.setData(Uri.parse(getString(R.string.url_portal)));
    super.startActivity(i);
  }

  final void openPurchase()
  {
    // Request code 101 is the one onActivityResult checks before refreshing the pager.
    startActivityForResult(new Intent(getActivity(), PurchaseActivity.class), 101);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 101 && resultCode == Activity.RESULT_OK)
    {
      // The adapter returns POSITION_NONE, so this rebuilds every page with the updated stage
      // state.
      stagePager.getAdapter().notifyDataSetChanged();
    }
  }

  @Override
  public void onClick(View v)
  {
    switch (v.getId())
    {
      case R.id.btn_back:
        getActivity().onBackPressed();
        break;

      case R.id.btn_buy:
        openPurchase();
        break;

      case R.id.btn_portal:
        openPortal();
        break;
    }
  }

  @Override
  public String getScreenName()
  {
    return "StageSelect";
  }

  @Override
  public int getLayoutId()
  {
    return R.layout.fragment_stage_select;
  }

  @Override
  public void initViews()
  {
    view.findViewById(R.id.btn_back).setOnClickListener(this);
    view.findViewById(R.id.btn_buy).setOnClickListener(this);
    view.findViewById(R.id.btn_portal).setOnClickListener(this);

    stagePager = new PagerArrows();
    stagePager.bindViews(view);
    EscApplication app = getApp();
    stagePager.setAdapter(new StagePagerAdapter(this, app.getStages(), app.getBonusStages()));

    skipNextRefresh = true;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    if (savedInstanceState != null)
    {
      // Restores the page saved by onSaveInstanceState, which onStart then applies.
      scrollPosition = savedInstanceState.getInt("scroll");
    }

    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    if (outState == null)
    {
      outState = new Bundle();
    }

    // Read from the pager at save time so the stored page is the one on screen.
    scrollPosition = stagePager.getViewPager().getCurrentItem();
    outState.putInt("scroll", scrollPosition);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onStart()
  {
    // Jumps without animation to the remembered page. This is 0 unless a saved state or
    // onSaveInstanceState has set it.
    stagePager.getViewPager().setCurrentItem(scrollPosition, false);
    if (!skipNextRefresh)
    {
      stagePager.getAdapter().notifyDataSetChanged();
    }
    skipNextRefresh = false;
    super.onStart();
  }
}
