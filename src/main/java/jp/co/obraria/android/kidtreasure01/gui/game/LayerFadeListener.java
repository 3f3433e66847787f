/*
 * Chains the two halves of GameScreenController's colour fade: the listener on the fade-in starts
 * the fade-out, and the one on the fade-out, created with no next animation, hides the effect
 * view, runs the manager's pending callback and marks the controller ready.
 */
package jp.co.obraria.android.kidtreasure01.gui.game;

import android.view.View;
import android.view.animation.Animation;

public class LayerFadeListener implements Animation.AnimationListener {
    final GameScreenController owner;
    final Animation nextAnimation;

    public LayerFadeListener(GameScreenController controller, Animation nextAnimation) {
        super();
        owner = controller;
        this.nextAnimation = nextAnimation;
    }


    @Override
    public void onAnimationEnd(Animation animation) {
        if (nextAnimation != null) {
            owner.effectView.startAnimation(nextAnimation);
        } else {
            owner.effectView.setVisibility(View.INVISIBLE);
            owner.gameManager.invokeCallback();
            owner.isReady = true;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
