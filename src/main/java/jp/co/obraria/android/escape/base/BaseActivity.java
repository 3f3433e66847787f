/*
 * Base screen that manages two things for its subclasses: a full-screen fade overlay and pausing
 * or resuming sounds on window focus changes. The controlSounds flag decides whether a focus
 * change touches sounds at all. It is cleared just before focus moves somewhere this screen
 * expects to get back from: another activity launched for a result, a dialog, or leaving by back.
 * It is set again by onActivityResult or by setControlSounds. onStart also reports the subclass's
 * screen name to analytics.
 */
package jp.co.obraria.android.escape.base;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import jp.co.obraria.android.escape.b.AlertDialogFragment;
import jp.co.obraria.android.escape.sound.SoundManager;
import jp.co.obraria.android.escape.d.AnalyticsHelper;
import jp.co.obraria.android.kidtreasure01.AppUtils;
import jp.co.obraria.android.kidtreasure01.R;

public abstract class BaseActivity extends Activity implements Animation.AnimationListener {
    private View blackFade = null;
    private int fadeDuration = 500;
    private FadeListener fadeListener = null;

    /**
     * While false, focus changes neither pause nor resume sounds; showDialog clears it and never
     * restores it, so it stays false until onActivityResult or setControlSounds sets it.
     */
    private boolean controlSounds = true;

    public void onFragmentAttached() {
    }
    public void onFragmentDetached() {
    }

    protected abstract boolean hasSound();

    protected abstract boolean keepsSoundOnBack();

    public void pauseSounds() {
        if (hasSound()) {
            SoundManager.getInstance().pause();
        }
    }

    public void resumeSounds() {
        if (hasSound()) {
            // prepareSound runs before every resume so a subclass can set up what is to play; the
            // default does nothing.
            prepareSound();
            SoundManager.getInstance().resume();
        }
    }

    protected void prepareSound() { }

    protected void stopSounds() {
        if (hasSound()) {
            SoundManager.getInstance().stop();
        }
    }

    protected abstract String getScreenName();

    protected void releaseSound() {
        SoundManager.getInstance().release();
    }

    public void fade(boolean fadeIn) {
        startFade(fadeIn, null);
    }

    /**
     * The listener is replaced on every call, and fade passes null, so only the latest caller
     * hears onFadeEnd. If the layout has no black_fade view, nothing animates and the stored
     * listener is never called.
     */
    public void startFade(boolean fadeIn, FadeListener listener) {
        this.fadeListener = listener;
        blackFade = findViewById(R.id.black_fade);
        if (blackFade == null) {
            return;
        }
        blackFade.setVisibility(View.VISIBLE);
        Animation ani;
        if (fadeIn) {
            // Fading in takes the overlay from alpha 0 to 1, covering the screen; fading out
            // uncovers it.
            ani = new AlphaAnimation(0, 1);
        } else {
            ani = new AlphaAnimation(1, 0);
        }
        ani.setDuration(fadeDuration);
        // Fill before and after hold the start alpha until the 500 ms run begins and the end alpha
        // once it ends, so a faded-in overlay keeps covering until setBlackFadeVisible clears the
        // animation.
        ani.setFillBefore(true);
        ani.setFillAfter(true);
        ani.setAnimationListener(this);
        blackFade.startAnimation(ani);
    }

    public void setBlackFadeVisible(boolean visible) {
        blackFade = findViewById(R.id.black_fade);
        if (blackFade == null) {
            return;
        }

        // Dropping the held fade lets visibility alone decide: after a fade out, its kept alpha of
        // 0 would otherwise leave a VISIBLE overlay transparent.
        blackFade.clearAnimation();
        blackFade.setAnimation(null);
        if (visible) {
            blackFade.setVisibility(View.VISIBLE);
        } else {
            blackFade.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isControlSounds() {
        return controlSounds;
    }

    public void setControlSounds(boolean controlSounds) {
        this.controlSounds = controlSounds;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from a launched activity turns sound control on again, so the focus regain
        // that follows resumes sounds.
        controlSounds = true;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (fadeListener != null) {
            fadeListener.onFadeEnd();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onBackPressed() {
        // Unless the subclass keeps sound on back, the focus loss after leaving does not pause
        // sounds.
        if (!keepsSoundOnBack()) {
            controlSounds = false;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        AppUtils.debugLog(this.getClass().getSimpleName() + ":onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        AppUtils.debugLog(this.getClass().getSimpleName() + ":onStart");
        super.onStart();
        // A subclass returns null here to skip analytics for this screen.
        String screen = getScreenName();
        if (screen != null) {
            AnalyticsHelper.trackScreen(screen);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        AppUtils.debugLog(this.getClass().getSimpleName() + ":onWindowFocusChanged:hasFocus=" + hasFocus  +  " hasControlSounds=" + controlSounds);

        if (controlSounds) {
            if (hasFocus) {
                resumeSounds();
            } else {
                pauseSounds();
            }
        }

        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // The launched activity takes focus next; with the flag cleared, that focus loss leaves
        // sounds running.
        controlSounds = false;
        super.startActivityForResult(intent, requestCode);
    }

    public void showDialog(DialogFragment newFragment, String tag) {
        // The dialog takes window focus, so clearing the flag keeps this screen's sounds from
        // pausing while it shows.
        controlSounds = false;
        newFragment.show(getFragmentManager(), tag);
    }

    public void showError(String errMsg) {
        AlertDialogFragment dialog = AlertDialogFragment.newAlertInstance(getString(R.string.err_title), errMsg, 1, false, null);
        dialog.show(getFragmentManager(), "error");
    }
}
