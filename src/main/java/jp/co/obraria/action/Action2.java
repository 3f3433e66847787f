/*
 * Lists the 32 kinds of action; declaration order fixes each ordinal, which ActionSwitchMap uses
 * as the index into its case-number table.
 */
package jp.co.obraria.action;

public enum Action2 {
    /**
     * ACTION_NULL has ordinal 0, but ActionSwitchMap gives it case number 32, the last one.
     */
    ACTION_NULL,
    ACTION_MOVE,
    ACTION_BACK,
    ACTION_ENDING,
    ACTION_CHANGE,
    ACTION_CHANGEANIMATION,
    ACTION_LOOP,
    ACTION_LOCK,
    ACTION_DISP,
    ACTION_STACK,
    ACTION_ITEM,
    ACTION_USENUM,
    ACTION_TIMER,
    ACTION_SERIF,
    ACTION_SERIF_CLEAR,
    ACTION_HINT,
    ACTION_TEXT,
    ACTION_COIN,
    ACTION_PROCESS_EVENT,
    ACTION_EVENT_IMAGE,
    ACTION_ITEM_PUT,
    ACTION_ITEM_REMOVE,
    ACTION_MOJILOOP,
    ACTION_ITEMPUT_IMAGE,
    ACTION_EVENT,
    ACTION_SE,//効果音の再生
    ACTION_TAPCOUNT,
    ACTION_EFFECT_FADE,//フェードインアウト
    ACTION_EFFECT_VIBERATION,//バイブレーション
    ACTION_BGM,//BGM再生

    ACTION_INPUT,
    ACTION_CHANGE_REFERENCE_ID;
}
