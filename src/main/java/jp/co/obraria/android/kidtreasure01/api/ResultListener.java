/*
 * Receives whether an ApiRequest finished successfully, on the main thread.
 */
package jp.co.obraria.android.kidtreasure01.api;

public interface ResultListener {
	public void onResult(boolean success);
}
