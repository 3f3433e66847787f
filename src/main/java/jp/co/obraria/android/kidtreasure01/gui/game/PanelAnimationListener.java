/*
 * Finishes a menu panel animation by clearing it from GameActivity's menuLayout and setting the
 * panel visible or invisible from activity.menuOpen, so menuOpen must hold the target state before
 * the animation ends.
 */
package jp.co.obraria.android.kidtreasure01.gui.game;

import android.view.View;
import android.view.animation.Animation;

class PanelAnimationListener implements Animation.AnimationListener {
    final GameActivity activity;

    PanelAnimationListener(GameActivity act) {
        activity = act;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.menuLayout.clearAnimation();
        if (activity.menuOpen) {
            activity.menuLayout.setVisibility(View.VISIBLE);
        } else {
            activity.menuLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
