/*
 * Kinds of scene event that are handed to EventListener.onEvent.
 */
package jp.co.obraria.game.scene;

public enum SceneEvent {
    ITEM_GET,
    ITEM_SELECT,
    ITEM_ZOOM,
    ZOOM_END,
    ITEM_COMBINE,
    SERRIF_PROCESS;
}
