package jp.co.obraria.ui.widget.item;

/**
 * The opening event: the first of the stage's events, run when the game starts.
 */
public class LeadAction extends ActionItem {
}
