/*
 * Turns flings and taps on the game screen into calls on activity.game, reading GameActivity's
 * package fields backEnabled, dirty, nodeLocation and itemZoomLocation. While backEnabled is false
 * no gesture acts, and while dirty is set, flings go to the default listener and taps are dropped.
 */
package jp.co.obraria.android.kidtreasure01.gui.game;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import jp.co.obraria.android.kidtreasure01.AppUtils;
import jp.co.obraria.android.kidtreasure01.R;

class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    final GameActivity activity;

    GestureHandler(GameActivity act) {
        activity = act;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean ret = true;
        // A fling counts only if it travels more than 120 px and moves faster than 200 px/s on
        // that axis; down is tested first, so a diagonal that passes both tests counts as a swipe
        // down.
        if (activity.backEnabled) {
            if (activity.dirty) {
                ret = super.onFling(e1, e2, velocityX, velocityY);
            } else if (e2.getY() - e1.getY() > 120 && Math.abs(velocityY) > 200) {
                // swipe down: close the zoomed item or step back
                if (!activity.game.isZoomed()) {
                    activity.game.onFlickDown();
                } else if (!activity.game.isZoomLocked() && !activity.game.isRunning()) {
                    activity.closeItemZoom();
                }
            } else if (activity.game.isZoomed()) {
                // While zoomed, horizontal flings never become left or right moves.
                ret = super.onFling(e1, e2, velocityX, velocityY);
            } else if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
                activity.game.onFlickLeft();
            } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
                activity.game.onFlickRight();
            } else {
                ret = super.onFling(e1, e2, velocityX, velocityY);
            }
        }
        return ret;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (activity.backEnabled) {
            // Taps are ignored while closing unless the line can be skipped, and ignored whenever
            // dirty is set.
            if ((!activity.game.isClosing() || activity.game.canSkipSerif()) && !activity.dirty) {
                if (activity.game.isZoomed()) {
                    // The zoom image position is measured on the first zoomed tap and cached in
                    // itemZoomLocation.
                    if (activity.itemZoomLocation == null) {
                        View view = activity.findViewById(R.id.img_itemzoom);
                        activity.itemZoomLocation = new int[2];
                        view.getLocationInWindow(activity.itemZoomLocation);
                        AppUtils.debugLog("img_itemzoom view x=" + activity.itemZoomLocation[0] + ", y=" + activity.itemZoomLocation[1]);
                    }

                    // Converts to view-relative coordinates and rounds them: a tap at x 310.6 with
                    // the view at 100 gives 211.
                    activity.game.onClick((int) (e.getX() - activity.itemZoomLocation[0] + 0.5f), (int) (e.getY() - activity.itemZoomLocation[1] + 0.5f));
                } else {
                    // nodeLocation must already be filled in by GameActivity; it is not measured
                    // here.
                    activity.game.onClick((int) (e.getX() - activity.nodeLocation[0] + 0.5f), (int) (e.getY() - activity.nodeLocation[1] + 0.5f));
                }
            }

        }
        // The tap is always reported as consumed, even when it was ignored.
        return true;
    }
}
