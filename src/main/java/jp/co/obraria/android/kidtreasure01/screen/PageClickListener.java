/*
 * Forwards a tap on an unlocked wallpaper thumbnail to the adapter's owning CollectionFragment,
 * which then asks whether to save that wallpaper.
 */
package jp.co.obraria.android.kidtreasure01.screen;

import android.view.View;

class PageClickListener implements View.OnClickListener {

    final CollectionPagerAdapter adapter;

    PageClickListener(final CollectionPagerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(final View v) {
        adapter.owner.showWallpaperDialog();

    }

}
