/*
 * The five kinds of move, declared as constants with no behaviour attached.
 */
package jp.co.obraria.action;

public enum MoveType {
    MOVE_ZOOM,
    MOVE_FADE,
    MOVE_NONE,
    FLICK_LEFT,
    FLICK_RIGHT;
}
