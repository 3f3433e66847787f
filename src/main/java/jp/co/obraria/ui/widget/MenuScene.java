/*
 * Holds a menu's state: item, slot, action and menu arrays filled from ArrayLists by the setters,
 * plus the selected, secondary and focused entries. Touch, click and enter events are forwarded to
 * the listener object, and close, click and fallback-click events to the secondary item or focused
 * action. saveState writes items and slots as one text block each, and restoreItems and
 * restoreSlots read them back by matching each saved row's leading id against live nodes.
 * indexOfSlot and swapSlots read slots without a null check, so setSlots must run first.
 */
package jp.co.obraria.ui.widget;

import java.util.ArrayList;

import jp.co.obraria.game.scene.BaseScene;
import jp.co.obraria.ui.widget.item.ActionItem;
import jp.co.obraria.ui.widget.item.ActionType;
import jp.co.obraria.ui.widget.item.LeadAction;
import jp.co.obraria.ui.widget.item.ListAction;
import jp.co.obraria.ui.widget.item.ShortcutAction;
import jp.co.obraria.game.engine.core.widget.node.ButtonNode;
import jp.co.obraria.game.engine.core.widget.node.Cursor2;

public class MenuScene extends WidgetContainer {
	GameObject listener = null;

	Cursor2 selectedItem = null;
	Cursor2 secondaryItem = null;
	GameObject[] items = null;
	GameObject[] slots = null;
	ActionItem[] actions = null;
	ActionType[] menus = null;

	ActionItem focusedAction = null;

	public MenuScene() {
		mCapacity = 0;
	}

	/**
	 * One line per node, each ended by a newline; a null array throws NullPointerException.
	 */
	private String describeNodes(GameObject[] nodes) {
		StringBuffer buf = new StringBuffer();
		for (GameObject n : nodes) {
			buf.append(n.toString());
			buf.append("\n");
		}
		return buf.toString();
	}

	/*
	 * Restore loaded state
	 */
	private boolean restoreNodes(GameObject[] nodes, ArrayList state) {
		// Rows are matched by position: row i must be a String[] whose first field is node i's id,
		// and fewer rows than nodes throws IndexOutOfBoundsException.
		int i=0;
		for (GameObject n: nodes) {
			String[] defs = (String[])state.get(i);
			int id = Integer.valueOf(defs[0].trim());
			// On a mismatch the saved id is looked up in slots; only a Cursor2 or ButtonNode found
			// there is used, and anything else, null included, returns false with earlier nodes
			// already restored.
			if (n.getId() != id) {
				n = findSlotById(id);
				if (n instanceof Cursor2 || n instanceof ButtonNode) {
					//state changed
				} else {
					System.err.println("NodeIdが保存データと一致しません");
					return false;
				}
			}
			n.restore(defs);
			i++;
		}
		return true;
	}

	public GameObject findItemById(int id) {
		if (items != null) {
			for (GameObject o: items) {
				if (o.getId() == id) {
					return o;
				}
			}
		}
		return null;
	}

	public void setItems(ArrayList items) {
		this.items = (GameObject[])items.toArray(new GameObject[items.size()]);
	}

	public void closeSecondary(BaseScene scene) {
		if (secondaryItem != null) {
			secondaryItem.dispatchEvent(scene, EventType.ITEM_CLOSE, 0, 0);
		}
	}

	public void forwardSecondaryClick(BaseScene scene, int x, int y) {
		if (secondaryItem != null) {
			secondaryItem.dispatchEvent(scene, EventType.CLICK, x, y);
		}
	}

	public void setFocusedAction(ActionItem v) {
		focusedAction = v;
	}

	public void setSelectedItem(Cursor2 v) {
		selectedItem = v;
	}

	/**
	 * With the button at slot 2 and its cursor at slot 5, the cursor ends at 2 and the button at
	 * 5; if only one is found, only the other assignment happens, and flag 32 is set only when the
	 * button was found.
	 */
	public void swapSlots(ButtonNode obj) {
		// swap selected button and cursor
		Cursor2 item = obj.getCursor();
		int fromSlot = indexOfSlot(obj);
		int toSlot = indexOfSlot(item);
		if (toSlot >= 0) {
			slots[toSlot] = obj;
		}
		if (fromSlot >= 0) {
			slots[fromSlot] = item;
			item.setFlag(32);
		}
	}

	/**
	 * Compares by reference, not by id, and returns -1 for null or when absent.
	 */
	public int indexOfSlot(Cursor2 obj) {
		if (obj != null) {
			for (int i=0; i<slots.length; i++) {
				if (obj == slots[i]) {
					return i;
				}
			}
		}
		return -1;
	}

	public GameObject findSlotById(int id) {
		if (slots != null) {
			for (GameObject o: slots) {
				if (o.getId() == id) {
					return o;
				}
			}
		}
		return null;
	}

	public void setActions(ArrayList v) {
		if (v != null) {
			actions = (ActionItem[])v.toArray(new ActionItem[v.size()]);
		}
	}

	/**
	 * listener must be set before this, onTouchUp or onClick; only onInputEnter checks for null.
	 */
	public void onTouchDown(BaseScene scene, int x, int y) {
		listener.dispatchEvent(scene, EventType.TOUCH_DOWN, x, y);
	}

	public void setListener(GameObject v) {
		listener = v;
	}

	public void setSlots(ArrayList v) {
		slots = (GameObject[])v.toArray(new GameObject[v.size()]);
	}

	public void onTouchUp(BaseScene scene, int x, int y) {
		listener.dispatchEvent(scene, EventType.TOUCH_UP, x, y);
	}

	public void setSecondaryItem(Cursor2 v) {
		secondaryItem = v;
	}

	/**
	 * index counts from 1 among ListAction entries only: with actions [LeadAction, ListAction A,
	 * ShortcutAction, ListAction B], index 2 returns B, and index 0 or a too-large index returns
	 * null.
	 */
	public ActionItem findNthCursorAction(int index) {
		ActionItem ret = null;
		int cnt = 0;
		if (actions != null) {
			for (ActionItem item: actions) {
				if (item instanceof ListAction) {
					if (cnt == index-1) {
						ret = item;
						break;
					}
					cnt++;
				}
			}
		}
		return ret;
	}

	public GameObject getListener() {
		return listener;
	}

	public void onClickFallback(BaseScene scene, int x, int y) {
		if (focusedAction != null) {
			focusedAction.dispatchEvent(scene, EventType.CLICK, x, y);
		}
	}

	public boolean restoreItems(ArrayList state) {
		return restoreNodes(items, state);
	}

	public ActionType findMenuById(int id) {
		ActionType ret = null;
		// An id of -1 means no menu and returns null without searching.
		if (menus != null && id != -1) {
			for (ActionType m: menus) {
				if (m.getId() == id) {
					ret = m;
					break;
				}
			}
		}
		return ret;
	}

	public Cursor2 getSelectedItem() {
		return selectedItem;
	}

	/**
	 * After restoreNodes succeeds, slots are rebuilt in saved order by id, so saved rows with ids
	 * 7 then 3 give node 7 at index 0 and node 3 at index 1; an id not in the current slots leaves
	 * null there.
	 */
	public boolean restoreSlots(ArrayList state) {
		boolean ret = false;
		if (restoreNodes(slots, state)) {
			GameObject[] store = new GameObject[slots.length];
			for (int i=0; i<state.size(); i++) {
				String[] defs = (String[])state.get(i);
				int id = Integer.valueOf(defs[0].trim());
				store[i] = findSlotById(id);
			}
			slots = store;
			ret = true;
		}
		return ret;
	}

	public void onInputEnter(BaseScene scene, int x, int y) {
		if (listener != null) {
			listener.dispatchEvent(scene, EventType.INPUT_ENTER, x, y);
		}
	}

	public void setMenus(ArrayList v) {
		if (v != null) {
			menus = (ActionType[])v.toArray(new ActionType[v.size()]);
		}
	}

	public GameObject[] getSlots() {
		return slots;
	}

	/**
	 * Items come first and slots second, the order restoreItems and restoreSlots expect.
	 */
	public String[] saveState() {
		return new String[] {
			describeNodes(items),
			describeNodes(slots),
		};
	}

	public Cursor2 getSecondaryItem() {
		return secondaryItem;
	}

	public ActionItem getFocusedAction() {
		return focusedAction;
	}

	/**
	 * Only the first action is checked; an empty actions array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public ActionItem getLeadingAction() {
		return (actions == null || !(actions[0] instanceof LeadAction)) ? null : actions[0];
	}

	public ActionItem findFirstCursorAction() {
		ActionItem ret = null;
		for (ActionItem item: actions) {
			if (item instanceof ShortcutAction) {
				ret = item;
				break;
			}
		}
		return ret;
	}

	public void onClick(BaseScene scene, int x, int y) {
		listener.dispatchEvent(scene, EventType.CLICK, x, y);
	}
}
