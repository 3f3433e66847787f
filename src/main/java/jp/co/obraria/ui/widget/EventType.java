/*
 * The events a SceneObject handler can answer; NULL is its default.
 */
package jp.co.obraria.ui.widget;

public enum EventType {
    NULL,
    CLICK,
    TOUCH_DOWN,
    TOUCH_UP,
    FLICK_LEFT,
    FLICK_RIGHT,
    FLICK_DOWN,
    RUN_EVENT,
    HINT,
    INPUT_ENTER,
    ITEM_CLOSE;
}
