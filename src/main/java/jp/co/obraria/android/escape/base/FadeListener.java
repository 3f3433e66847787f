/*
 * Callback that BaseActivity.startFade runs once the overlay's fade animation ends.
 */
package jp.co.obraria.android.escape.base;

public interface FadeListener {
    public void onFadeEnd();
}
