package jp.co.obraria.android.kidtreasure01;

/**
 * Receives the sounds that the game asks for: onMessage gets the path of an effect file to play,
 * onError the path of a BGM file to play in place of the current one.
 */
public interface MessageListener {
    void onMessage(String key);

    void onError(String key);
}
