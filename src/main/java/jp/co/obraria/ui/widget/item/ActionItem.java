package jp.co.obraria.ui.widget.item;

import jp.co.obraria.action.Action;
import jp.co.obraria.ui.widget.Component;

public class ActionItem extends Component {

	Action target = null;
	boolean active = false;

	public void setTarget(Action target) {
		this.target = target;
	}

	public void setActive(boolean v) {
		active = v;
	}

	/**
	 * Returns the item to its initial state: flags 0, no target, inactive.
	 */
	public void reset() {
		setFlags(0);
		target = null;
		active = false;
	}

	public Action getTarget() {
		return target;
	}

	public boolean isActive() {
		return active;
	}
}
