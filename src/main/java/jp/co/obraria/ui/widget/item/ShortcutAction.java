/*
 * An ActionItem carrying a text given by setText; getItem returns this same object.
 */
package jp.co.obraria.ui.widget.item;

/**
 * The hint and message event, run while the hint is shown.
 */
public class ShortcutAction extends ActionItem {
    String text = null;

    public void setText(String v) {
        text = v;
    }

    public ActionItem getItem() {
        return this;
    }
}
