/*
 * Builds a table that turns an Action2 constant's ordinal into a fixed case number from 1 to 32,
 * so callers can branch on these numbers instead of on raw ordinals. The table is filled once, in
 * the static initialiser that runs when the class is first initialised. Each assignment sits in
 * its own try block, so if a constant is missing from the Action2 loaded at runtime, only that
 * slot is skipped and the rest are still filled.
 */
package jp.co.obraria.action;

/**
 * Action2 の ordinal から switch の case 番号への対応表。
 */
class ActionSwitchMap {
    /**
     * Sized from the count of Action2 constants at load time and indexed by ordinal; a slot that
     * is never assigned keeps the default 0, which is not one of the case numbers used here.
     */
    static final int[] $SwitchMap$jp$co$obraria$action$Action2 = new int[Action2.values().length];

    static {
        // Referencing a constant that no longer exists in the runtime Action2 throws
        // NoSuchFieldError; catching it per entry keeps one absent constant from stopping the
        // whole table from being built.
        try {
            // ACTION_MOVE has ordinal 1 and gets case 1; every constant from here through
            // ACTION_CHANGE_REFERENCE_ID likewise gets a case number equal to its ordinal.
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_MOVE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_BACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_ENDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_CHANGE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_CHANGEANIMATION.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_LOOP.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_LOCK.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_DISP.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_STACK.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_ITEM.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_USENUM.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_TIMER.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            // ACTION_SERIF is ordinal 13 in Action2, so slot 13 holds 13.
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_SERIF.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_SERIF_CLEAR.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_HINT.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_TEXT.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_COIN.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_PROCESS_EVENT.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_EVENT_IMAGE.ordinal()] = 19;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_ITEM_PUT.ordinal()] = 20;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_ITEM_REMOVE.ordinal()] = 21;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_MOJILOOP.ordinal()] = 22;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_ITEMPUT_IMAGE.ordinal()] = 23;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_EVENT.ordinal()] = 24;
        } catch (NoSuchFieldError e) {}
        try {
            // ACTION_SE is ordinal 25, so slot 25 holds 25.
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_SE.ordinal()] = 25;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_TAPCOUNT.ordinal()] = 26;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_EFFECT_FADE.ordinal()] = 27;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_EFFECT_VIBERATION.ordinal()] = 28;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_BGM.ordinal()] = 29;
        } catch (NoSuchFieldError e) {}
        try {
            // ACTION_INPUT follows a blank line in Action2 but is still ordinal 30, because blank
            // lines do not affect ordinals.
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_INPUT.ordinal()] = 30;
        } catch (NoSuchFieldError e) {}
        try {
            // ACTION_CHANGE_REFERENCE_ID, the last declared constant, fills the highest slot,
            // index 31.
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_CHANGE_REFERENCE_ID.ordinal()] = 31;
        } catch (NoSuchFieldError e) {}
        try {
            // ACTION_NULL is ordinal 0 but is numbered last, so slot 0 holds 32 and the case
            // numbers cover 1 to 32 with no gap or repeat.
            $SwitchMap$jp$co$obraria$action$Action2[Action2.ACTION_NULL.ordinal()] = 32;
        } catch (NoSuchFieldError e) {}
    }
}
