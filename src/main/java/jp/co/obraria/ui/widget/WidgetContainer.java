/*
 * Keeps a list of children created on the first addChild, and dispatchEvent offers an event to
 * each child registered for that event type, in insertion order, stopping at the first whose
 * execute returns true.
 */
package jp.co.obraria.ui.widget;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.obraria.game.scene.BaseScene;

public class WidgetContainer extends Element {
	ArrayList children = null;
	GameObject handler = null;

	public ArrayList getChildren() {
		return children;
	}

	public void addChild(SceneObject v) {
		if (children==null) {
			children = new ArrayList();
		}
		children.add(v);
	}

	public void setHandler(GameObject v) {
		handler = v;
	}

	public boolean dispatchEvent(BaseScene scene, EventType eventType, int x, int y) {
		if (children != null) {
			// Force-click is reset before any child runs, but only when children exist.
			scene.setForceClick(false);
			for (Iterator i=children.iterator(); i.hasNext(); ) {
				SceneObject item = (SceneObject)i.next();
				if (item.getEventType().equals(eventType)) {
					if (item.execute(scene, x, y)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public GameObject getHandler() {
		return handler;
	}
}
