/*
 * Couples a ViewPager with left and right arrow views. Tapping an arrow moves one page within
 * bounds, and scroll callbacks hide an arrow when no page lies beyond it. bindViews must run first
 * to find the views and register this object as the page listener; setAdapter then supplies the
 * pages and sets the starting arrow state.
 */
package jp.co.obraria.android.escape.d;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import jp.co.obraria.android.kidtreasure01.R;

public class PagerArrows implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    private PagerAdapter adapter;
    private View leftArrow;
    private View rightArrow;

    /**
     * Does nothing on the first page, so the index never drops below 0.
     */
    private void moveLeft() {
        final int index = viewPager.getCurrentItem();
        if (0 < index) {
            viewPager.setCurrentItem(index - 1);
        }
    }

    /**
     * Stops at adapter.getCount() - 1, so setAdapter must have run before an arrow is tapped.
     */
    private void moveRight() {
        final int index = viewPager.getCurrentItem();
        if (index < adapter.getCount() - 1) {
            viewPager.setCurrentItem(index + 1);
        }
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
    }

    // Shows each arrow only while a page exists in its direction
    @Override
    public void onPageScrolled(final int position, final float positionOffset,
            final int positionOffsetPixels) {
        // ViewPager passes the index of the leftmost visible page, so during a swipe the arrows
        // follow that page. With 3 pages, page 0 hides left and shows right, page 2 shows left and
        // hides right, and page 1 shows both. With a single page, both arrows stay hidden.
        if (position == 0) {
            leftArrow.setVisibility(View.INVISIBLE);
            if (adapter != null && adapter.getCount() > 1) {
                rightArrow.setVisibility(View.VISIBLE);
            } else {
                rightArrow.setVisibility(View.INVISIBLE);
            }
        } else if (position == adapter.getCount() - 1) {
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.INVISIBLE);
        } else {
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageSelected(final int position) {
    }

    @Override
    public void onClick(final View v) {
        // One listener serves both arrows, so it dispatches by view ID.
        switch (v.getId()) {
            case R.id.img_arrow_l:
                moveLeft();
                break;
            case R.id.img_arrow_r:
                moveRight();
                break;
            default:
                break;
        }
    }

    public void setAdapter(final PagerAdapter adapter) {
        this.adapter = adapter;
        viewPager.setAdapter(adapter);
        // This ViewPager reports no scroll on its first layout, so the arrows start from here.
        onPageScrolled(viewPager.getCurrentItem(), 0, 0);
    }

    public void bindViews(final View view) {
        leftArrow = view.findViewById(R.id.img_arrow_l);
        rightArrow = view.findViewById(R.id.img_arrow_r);
        // The pager starts at page 0, so the left arrow begins hidden.
        leftArrow.setVisibility(View.INVISIBLE);
        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setOnPageChangeListener(this);
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }
}
