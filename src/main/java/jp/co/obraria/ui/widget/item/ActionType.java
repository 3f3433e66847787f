/*
 * A Component with an id and name fixed at construction; its images use Component's image list.
 */
package jp.co.obraria.ui.widget.item;

import jp.co.obraria.ui.widget.Component;

/**
 * A speaker of the stage's texts: its name and portrait images.
 */
public class ActionType extends Component {
    String name = null;

    public ActionType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
