/*
 * Draws a red outline three pixels wide around each child's region of the active node. Stage
 * coordinates are scaled to the view's width.
 */
package jp.co.obraria.android.escape.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.ui.widget.GameObject;
import jp.co.obraria.ui.widget.SceneObject;

/**
 * Debug overlay: outlines the hit regions of the active node's handlers.
 */
public class CollisionView extends View {
    private GameObject activeNode = null;
    private final Paint paint = new Paint();

    public CollisionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3f);
    }

    /**
     * Only stores the node; the outlines change on the next draw of the view.
     */
    public void setActiveNode(GameObject node) {
        activeNode = node;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (activeNode == null || activeNode.getChildren() == null) {
            return;
        }
        // The divisor depends on which view this is: 500 for the item overlay, 860 otherwise. For
        // example, a width of 1720 in the main overlay gives a scale of 2.
        float scale = getWidth() / (getId() == R.id.item_collisionView ? 500f : 860f);
        // Every child must be a SceneObject, or the cast fails.
        for (Object o : activeNode.getChildren()) {
            // The region is x, y, width and height. A region of 10, 20, 30, 40 at scale 2 is drawn
            // from (20,40) to (80,120).
            int[] r = ((SceneObject) o).getRegion();
            // A region with no positive width is not drawn.
            if (r[2] > 0) {
                canvas.drawRect(r[0] * scale, r[1] * scale, (r[0] + r[2]) * scale, (r[1] + r[3]) * scale, paint);
            }
        }
    }
}
