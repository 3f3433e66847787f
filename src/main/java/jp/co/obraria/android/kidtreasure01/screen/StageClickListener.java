/*
 * Decides what a tapped stage-select cell does, using the Stage stored in the view's tag.
 */
package jp.co.obraria.android.kidtreasure01.screen;

import android.view.View;

import jp.co.obraria.android.kidtreasure01.entity.Stage;

class StageClickListener
    implements android.view.View.OnClickListener
{

  final StageSelectFragment fragment;

  StageClickListener(StageSelectFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v)
  {
    Stage s = (Stage)v.getTag();
    // Type 0 stages start when hidden is set, or open the purchase screen if loaded. Other types
    // open their storePath, if any, as a URL.
    if (s.type == 0)
    {
      if (s.hidden)
      {
        // Start the stage
        fragment.chooseStage(s);
      }
      else if (s.loaded)
      {
        // Open the purchase screen
        fragment.openPurchase();
      }
    }
    else if (s.storePath != null) {
      fragment.openUrl(s.storePath);
    }
  }
}
