/*
 * Layers are drawn in list order, so a later layer is painted over an earlier one. Positions come
 * from the layers, scaled by the manager's item zoom scale in the item view and by its main scale
 * otherwise. Nothing is drawn until both the manager and the list are set.
 */
package jp.co.obraria.android.escape.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import jp.co.obraria.android.kidtreasure01.GameManager;
import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.ui.widget.GameObject;
import jp.co.obraria.ui.widget.TextLayer;
import jp.co.obraria.ui.widget.layer.ItemSetLayer;

/**
 * Draws the layers of a node (or of the zoomed item) over its image: each shown layer's current
 * image at its place, a text layer's text, the items set in an item-set layer; scaled from stage
 * coordinates.
 */
public class LayerView extends View {
    private GameManager gameManager = null;
    /**
     * Raw list of GameObject entries, each cast when drawn.
     */
    private ArrayList layers = null;
    private final Paint paint = new Paint();

    public LayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
    }

    public void setGameManager(GameManager manager) {
        gameManager = manager;
    }

    public void setLayerList(ArrayList list) {
        layers = list;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (gameManager == null || layers == null) {
            return;
        }
        // The item view and the main view share this class, and the view id decides which scale
        // applies; only the X scale is used for both axes.
        float scale = getId() == R.id.item_layerView ? gameManager.getItemZoomScale() : gameManager.getScale();
        for (Object o : layers) {
            GameObject layer = (GameObject) o;
            // Layers without flag 8 are skipped entirely, text and items included.
            if (!layer.hasFlag(8)) {
                continue;
            }
            drawImage(canvas, layer.getImageName(-1), layer.getX(), layer.getY(), scale);
            if (layer instanceof TextLayer) {
                TextLayer text = (TextLayer) layer;
                paint.setTextSize(gameManager.getFontSize());
                // drawText places the baseline at y, so one font size is added to put the text
                // below the layer's top. For example, y 100, scale 2 and font 24 give a baseline
                // of 224.
                canvas.drawText(text.getText(), layer.getX() * scale, layer.getY() * scale + gameManager.getFontSize(), paint);
                // A positive wait asks for another onDraw after that many milliseconds.
                if (text.getWait() > 0) {
                    postInvalidateDelayed(text.getWait());
                }
            } else if (layer instanceof ItemSetLayer) {
                ItemSetLayer itemSet = (ItemSetLayer) layer;
                int[][] points = itemSet.getPoints();
                for (int i = 0; i < points.length; i++) {
                    // A negative item id marks an empty place, which is never looked up.
                    GameObject item = itemSet.getItemId(i) < 0 ? null : gameManager.getManager().findSlotById(itemSet.getItemId(i));
                    if (item != null) {
                        // Each point is in stage coordinates and is scaled like the layer itself.
                        drawImage(canvas, item.getImageName(itemSet.getImageNo(i)), points[i][0], points[i][1], scale);
                    }
                }
            }
        }
    }

    private void drawImage(Canvas canvas, String name, int x, int y, float scale) {
        if (name == null) {
            return;
        }
        // The file is decoded again on every draw from the stage's image folder; a missing or
        // unreadable file makes decodeFile return null, and nothing is drawn.
        Bitmap bitmap = BitmapFactory.decodeFile(gameManager.getImageDir() + name);
        if (bitmap != null) {
            // The target size is the bitmap's own size times the scale. For example, a 40x30 image
            // at (10,20) with scale 1.5 covers (15,30) to (75,75).
            canvas.drawBitmap(bitmap, null, new RectF(x * scale, y * scale, (x + bitmap.getWidth()) * scale, (y + bitmap.getHeight()) * scale), null);
            // Recycled right after drawing, since each draw decodes a new bitmap.
            bitmap.recycle();
        }
    }
}
