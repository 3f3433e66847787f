/*
 * A handler first tests the point against its region and then its condition script, which it looks
 * up through the scene. Only when both pass does it look up and dispatch its Action. It returns
 * true so the event goes no further.
 */
package jp.co.obraria.ui.widget;

import jp.co.obraria.action.Action;
import jp.co.obraria.game.engine.core.script.Script;
import jp.co.obraria.game.scene.BaseScene;

/**
 * One event handler of an object: the event it answers, an optional hit region in stage
 * coordinates (a width of 0 means anywhere), an optional condition (a Script id, -1 for none)
 * and the id of the Action it dispatches.
 */
public class SceneObject extends Element {
    EventType eventType = EventType.NULL;
    int x = 0;
    int y = 0;
    int width = 0;
    int height = 0;
    int scriptId = -1;
    int actionId = -1;

    public SceneObject(int id, EventType eventType, int actionId) {
        this.id = id;
        this.eventType = eventType;
        this.actionId = actionId;
    }

    public void setRegion(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setScriptId(int scriptId) {
        this.scriptId = scriptId;
    }

    public EventType getEventType() {
        return eventType;
    }

    /**
     * x, y, width and height of the hit region; a width of 0 means the handler has none.
     */
    public int[] getRegion() {
        return new int[] { x, y, width, height };
    }

    /**
     * A point outside the region, or a condition that does not hold (or is not loaded), leaves
     * the event to the next handler.
     */
    public boolean execute(BaseScene scene, int x, int y) {
        // The region is half-open: with x 10 and width 30, points at x 10 to 39 hit and x 40
        // misses. With width 0, neither axis is checked, height included.
        if (width > 0 && (x < this.x || y < this.y || x >= this.x + width || y >= this.y + height)) {
            return false;
        }
        if (scriptId >= 0) {
            Script script = scene.findScript(scriptId);
            if (script == null || !script.evaluate(scene)) {
                return false;
            }
        }
        // Reached only after both checks pass; the result is true even when no Action is found for
        // actionId.
        onReturn(scene, x, y);
        return true;
    }

    public void onReturn(BaseScene scene, int x, int y) {
        // The Action is looked up by actionId through findStage; the point passed in is not used
        // here.
        Action action = scene.findStage(actionId);
        if (action != null) {
            action.dispatch(scene);
        }
    }
}
