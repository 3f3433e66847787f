/*
 * Passes the product ID of a tapped buy-page stage to the hosting PurchaseActivity's showMessage.
 * The stage is read from the view's tag.
 */
package jp.co.obraria.android.kidtreasure01.screen;

import android.view.View;

import jp.co.obraria.android.kidtreasure01.entity.Stage;
import jp.co.obraria.android.kidtreasure01.gui.PurchaseActivity;

class BuyClickListener
    implements android.view.View.OnClickListener
{
  final BuyStageFragment fragment;

  BuyClickListener(BuyStageFragment fragment)
  {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View v)
  {
    Stage s = (Stage)v.getTag();
    if (s.productId != null) {
      // Stages without a product ID do nothing, and this cast needs the fragment to be hosted in a
      // PurchaseActivity.
      PurchaseActivity activity = (PurchaseActivity)fragment.getActivity();
      activity.showMessage(s.productId);
    }
  }
}
