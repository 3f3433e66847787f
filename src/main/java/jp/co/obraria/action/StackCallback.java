/*
 * Inherits writeNext unchanged, so it clears skipping, detaches the applied action and continues
 * the chain.
 */
package jp.co.obraria.action;

/**
 * Same shape as FadeCallback: the chain goes on.
 */
class StackCallback extends FadeCallback {
    StackCallback(Action action) {
        super(action);
    }
}
