/*
 * Lays out the purchasable stages for a ViewPager as pages of up to six cells. The constructor
 * filters and groups the stages once. instantiateItem inflates a fresh page for a group and fills
 * each cell with a price, a thumbnail and a buy button that carries its Stage as tag and the
 * fragment's buyClickListener. On the first page it also sets up a bulk-purchase button.
 * fragment.purchasing and the bulk price in StagePrefs decide what the price texts show.
 */
package jp.co.obraria.android.kidtreasure01.screen;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.obraria.android.kidtreasure01.AppUtils;
import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.android.kidtreasure01.StagePrefs;
import jp.co.obraria.android.kidtreasure01.entity.Stage;
import jp.co.obraria.android.escape.d.ResourceIds;

class BuyPagerAdapter
    extends PagerAdapter
{
  final BuyStageFragment fragment;

  final LayoutInflater inflater;

  /**
   * Groups of stages, one per page, built in the constructor and read by getCount and
   * instantiateItem.
   */
  ArrayList<ArrayList<Stage>> pages;

  public BuyPagerAdapter(BuyStageFragment fragment, ArrayList<Stage> buyStages)
  {
    this.fragment = fragment;
    this.inflater = fragment.getActivity().getLayoutInflater();

    ArrayList<Stage> filtered = new ArrayList<Stage>();
    for (int i = 0; i < buyStages.size(); i++)
    {
      Stage stage = buyStages.get(i);
      // Only loaded stages numbered above 2 are offered, so stages 1 and 2 never appear here.
      if (stage.loaded && stage.getStageNo() > 2) {
        filtered.add(stage);
      }
    }

    pages = new ArrayList<ArrayList<Stage>>();
    // Grouped with 6, the same number of cells instantiateItem fills per page.
    AppUtils.partitionList(6, pages, filtered);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object view)
  {
    container.removeView((View)view);
  }

  @Override
  public int getCount()
  {
    return pages == null ? 0 : pages.size();
  }

  @Override
  public int getItemPosition(Object item)
  {
    // POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every page, so price and
    // ownership changes show.
    return PagerAdapter.POSITION_NONE;
  }

  private boolean shouldShowBulkBuy()
  {
    // show this button if at most one of stages 3 to 5 is already owned
    int count = 0;
    // This is only called for position 0, so the first group exists. It counts the stages with
    // hidden set among stages 3 to 5 on that page. For example, stages 3 and 4 hidden gives a
    // count of 2, so the bulk button is disabled.
    ArrayList<Stage> list = pages.get(0);

    for (Stage s : list)
    {
      if (s.getStageNo() >= 3 && s.getStageNo() <= 5 && s.hidden == true)
      {
        count++;
      }
    }

    // Do not show the button again after bulk purchase
    if (count <= 1 && !StagePrefs.isBulkPurchased(fragment.getActivity()))
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position)
  {
    LinearLayout page_view = (LinearLayout)inflater.inflate(R.layout.page_buy, container, false);
    Activity activity = fragment.getActivity();

    int i = 0;
    ArrayList<Stage> list = pages.get(position);
    TextView priceView;
    ImageView imageView;
    ImageButton button;
    View cellView;
    int id;
    for (i = 0; i < 6; i++)
    {
      priceView = null;
      imageView = null;
      button = null;
      cellView = null;
      // Cell ids are looked up by name with index 1 to 6. An id of 0 leaves all views null and the
      // cell untouched.
      id = ResourceIds.getIdResource(activity, "cell", i + 1);
      if (id != 0)
      {
        cellView = page_view.findViewById(id);
        priceView = (TextView)cellView.findViewById(R.id.text_price);
        imageView = (ImageView)cellView.findViewById(R.id.img_stage);
        button = (ImageButton)cellView.findViewById(R.id.btn_stage);
      }
      // Cells past the group's end are blanked. For a group of 2 stages, cells 3 to 6 get empty
      // price text and an invisible button.
      if (i >= list.size())
      {
        if (cellView != null)
        {
          priceView.setText("");
          button.setVisibility(View.INVISIBLE);
        }
      }
      else
      {
        Stage stage = list.get(i);
        // With no price text, err_price is shown once fragment.purchasing is set, and price_get
        // before that.
        if (priceView != null)
        {
          // A non-empty price is shown as the price text.
          if (stage.price != null && stage.price.length() != 0)
          {
            priceView.setText(stage.price);
          }
          else if (fragment.purchasing) {
            priceView.setText(R.string.err_price);
          }
          else
          {
            priceView.setText(R.string.price_get);
          }
        }
        if (imageView != null)
        {
          imageView.setImageBitmap(stage.thumbnail);
        }
        if (button != null) {
          // A stage with hidden set gets a disabled button with no listener or tag, so
          // BuyClickListener never receives it.
          if (stage.hidden)
          {
            button.setEnabled(false);
          }
          else
          {
            button.setEnabled(true);
            button.setOnClickListener(fragment.buyClickListener);
            button.setTag(stage);
          }
        }
      }
    }

    TextView bulkPriceView = (TextView)page_view.findViewById(R.id.text_bulk_price);
    // A null bulk price follows the same err_price or price_get choice as a single stage.
    String bulkPriceText = StagePrefs.getBulkPrice(fragment.getApp());
    if (bulkPriceText == null) {
      if (fragment.purchasing)
      {
        bulkPriceView.setText(R.string.err_price);
      }
      else {
        bulkPriceView.setText(R.string.price_get);
      }
    }
    else
    {
      bulkPriceView.setText(bulkPriceText);
    }

    View btnBulk = page_view.findViewById(R.id.btn_buy_bulk);
    // The bulk button is present on every page but shown only on the first, and its clicks go to
    // the fragment itself.
    if (position == 0)
    {
      btnBulk.setVisibility(View.VISIBLE);
      if(shouldShowBulkBuy()) {
        btnBulk.setEnabled(true);
        btnBulk.setOnClickListener(fragment);
      } else {
        btnBulk.setEnabled(false);
      }
    }
    else
    {
      btnBulk.setVisibility(View.GONE);
    }

    container.addView(page_view);

    return page_view;
  }

  @Override
  public boolean isViewFromObject(View view, Object object)
  {
    return view.equals(object);
  }

}
