/*
 * Builds one pager page per wallpaper in the collection. Each page fills up to four stage cells,
 * found by resource name through ResourceIds, with the stage title and, for cleared stages, the
 * stage's jewel image. Cells beyond the wallpaper's stage count get empty text. The thumbnail is
 * shown and made tappable only for unlocked wallpapers, and a tap goes through PageClickListener
 * back to the owning CollectionFragment.
 */
package jp.co.obraria.android.kidtreasure01.screen;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.obraria.android.escape.d.ResourceIds;
import jp.co.obraria.android.kidtreasure01.EscApplication;
import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.android.kidtreasure01.entity.Stage;
import jp.co.obraria.android.kidtreasure01.entity.Wallpaper;

class CollectionPagerAdapter extends PagerAdapter {

    final LayoutInflater inflater;
    final CollectionFragment owner;
    /**
     * May be null after a failed load; getCount then reports zero pages, so instantiateItem is
     * never asked for one.
     */
    ArrayList wallpapers;

    public CollectionPagerAdapter(final CollectionFragment owner,
            final ArrayList wallpapers) {
        this.owner = owner;
        this.inflater = owner.getActivity().getLayoutInflater();
        this.wallpapers = wallpapers;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position,
            final Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return wallpapers == null ? 0 : wallpapers.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {

        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.page_collection, container, false);

        Activity activity = owner.getActivity();
        TextView cellText = null;
        ImageView cellJewel = null;
        Wallpaper wallpaper = (Wallpaper) wallpapers.get(position);
        EscApplication app = owner.getApp();

        // Cell ids are looked up with i + 1, so the layout numbers its cells from 1. A lookup that
        // returns 0 leaves cellText and cellJewel on the previous cell's views.
        for (int i = 0; i < 4; i++) {
            int id = ResourceIds.getIdResource(activity, "cell", i + 1);
            if (id != 0) {
                View cellView = layout.findViewById(id);
                cellText = (TextView) cellView.findViewById(R.id.text_stageno);
                cellJewel = (ImageView) cellView.findViewById(R.id.img_jewel);
            }

            // For a wallpaper with 2 stages, i = 2 and i = 3 clear the text of cells 3 and 4 and
            // skip the jewel.
            if (i >= wallpaper.stageIds.size()) {
                if (cellText != null) {
                    cellText.setText("");
                }
                continue;
            }

            // getStageById can return null for an unknown id, and every use below checks for that,
            // which leaves such a cell unchanged.
            Stage stage = app.getStageById(((Integer) wallpaper.stageIds.get(i)).intValue());
            if (cellText != null && stage != null) {
                cellText.setText(stage.title);
            }

            if (stage != null && stage.cleared && cellJewel != null) {
                cellJewel.setImageBitmap(stage.jewel);
            }
        }

        ImageView wallpaperView = (ImageView) layout
                .findViewById(R.id.img_wallpaper);
        // Only wallpapers with unlocked set, by unlockClearedWallpapers once all their stages are
        // cleared, show the thumbnail and accept taps to save.
        if (wallpaper.unlocked) {
            wallpaperView.setImageBitmap(wallpaper.thumbnail);
            wallpaperView.setClickable(true);
            wallpaperView.setOnClickListener(new PageClickListener(this));
        }

        // The page must be added to the container here, because destroyItem later removes exactly
        // this view.
        container.addView(layout);

        return layout;
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // This comparison works because instantiateItem returns the page view itself as its key
        // object.
        return view.equals(object);
    }

}
