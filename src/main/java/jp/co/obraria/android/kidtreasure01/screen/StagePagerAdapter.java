/*
 * Shows the regular stages followed by the extra stages as pages of up to six cells in the
 * stage-select ViewPager. The constructor builds the groups once. instantiateItem inflates a fresh
 * page and binds each cell through bindStageCell, which gives loaded stages the fragment's
 * stageClickListener with the Stage as tag.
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

import java.util.ArrayList;

import jp.co.obraria.android.escape.d.ResourceIds;
import jp.co.obraria.android.kidtreasure01.AppUtils;
import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.android.kidtreasure01.entity.Stage;

class StagePagerAdapter
    extends PagerAdapter
{
  final StageSelectFragment fragment;

  final LayoutInflater inflater;

  ArrayList<ArrayList<Stage>> pages;

  public StagePagerAdapter(StageSelectFragment fragment, ArrayList<Stage> stageList, ArrayList<Stage> extraList)
  {
    this.fragment = fragment;
    this.inflater = fragment.getActivity().getLayoutInflater();

    pages = new ArrayList<ArrayList<Stage>>();

    // A copy is extended so the list passed in is left unchanged, and extra stages come after the
    // regular ones.
    ArrayList<Stage> stages = new ArrayList<Stage>(stageList);
    stages.addAll(extraList);
    AppUtils.partitionList(6, pages, stages);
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
    // POSITION_NONE makes notifyDataSetChanged rebuild every page, which StageSelectFragment
    // relies on after a purchase.
    return PagerAdapter.POSITION_NONE;
  }

  private void bindStageCell(View cell_view, Stage stage)
  {
    // Set visible explicitly, since instantiateItem hides only the cells beyond the group's end.
    cell_view.setVisibility(View.VISIBLE);

    ImageView imageView = (ImageView)cell_view.findViewById(R.id.img_stage);
    ImageButton button = (ImageButton)cell_view.findViewById(R.id.btn_stage);
    imageView.setImageBitmap(stage.thumbnail);
    // Unloaded stages get a non-clickable button with no tag, so StageClickListener only receives
    // loaded stages.
    if (stage.loaded)
    {
      button.setClickable(true);
      button.setOnClickListener(fragment.stageClickListener);
      button.setTag(stage);
    }
    else
    {
      button.setClickable(false);
    }

    // Hide the overlay for the opened stage
    ImageView imgOverlay = (ImageView)cell_view.findViewById(R.id.img_overlay);
    if (stage.hidden)
    {
      imgOverlay.setVisibility(View.INVISIBLE);
    }
    else
    {
      imgOverlay.setVisibility(View.VISIBLE);
    }

  }

  @Override
  public Object instantiateItem(ViewGroup container, int position)
  {
    LinearLayout page_view = (LinearLayout)inflater.inflate(R.layout.page_stageselect, container, false);
    Activity activity = fragment.getActivity();

    int i = 0;
    ArrayList<Stage> list = pages.get(position);
    for (i = 0; i < 6; i++)
    {
      // Cells are found by name with index 1 to 6, and a missing id (0) skips that cell.
      int id = ResourceIds.getIdResource(activity, "cell", i + 1);
      if (id != 0)
      {
        View cell = page_view.findViewById(id);
        // For a group of 4 stages, cells 5 and 6 become invisible.
        if (i >= list.size())
        {
          cell.setVisibility(View.INVISIBLE);
        }
        else
        {
          bindStageCell(cell, list.get(i));
        }
      }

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
