package jp.co.obraria.ui.widget.item;

/**
 * An ending event; endings are numbered from 1 in the order they are listed.
 */
public class ListAction extends ActionItem {
}
