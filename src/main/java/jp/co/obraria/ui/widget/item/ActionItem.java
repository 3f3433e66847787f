package jp.co.obraria.ui.widget.item;

import jp.co.obraria.action.Action;
import jp.co.obraria.ui.widget.Component;

public class ActionItem extends Component {

	Action nextAction = null;
	boolean finished = false;

	public void setNextAction(Action nextAction) {
		this.nextAction = nextAction;
	}

	public void setFinished(boolean v) {
		finished = v;
	}

	/**
	 * Returns the item to its initial state: flags 0, no next action, not finished.
	 */
	public void reset() {
		setFlags(0);
		nextAction = null;
		finished = false;
	}

	public Action getNextAction() {
		return nextAction;
	}

	public boolean isFinished() {
		return finished;
	}
}
