/*
 * Built with a Context, the owning GameActivity, the screen's root view and the GameManager. The
 * constructor looks up the fixed views once, and the dialogue and layer views are looked up again
 * on each callback. Most callbacks load images from gameManager.getImageDir() through ImageLoader.
 * The colour fade in onTransition is shared with LayerFadeListener, which reads effectView,
 * gameManager and isReady directly. clear() drops activity, context and gameManager, so it must
 * only run once no more callbacks can arrive.
 */
package jp.co.obraria.android.kidtreasure01.gui.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import jp.co.obraria.action.MoveType;
import jp.co.obraria.game.scene.ActionListener;
import jp.co.obraria.game.scene.ClickListener;
import jp.co.obraria.game.scene.EventListener;
import jp.co.obraria.game.scene.SceneEvent;
import jp.co.obraria.game.scene.SceneListener;
import jp.co.obraria.android.escape.sound.SoundManager;
import jp.co.obraria.android.escape.d.ImageLoader;
import jp.co.obraria.android.escape.view.CollisionView;
import jp.co.obraria.android.escape.view.LayerView;
import jp.co.obraria.android.kidtreasure01.AppUtils;
import jp.co.obraria.android.kidtreasure01.GameManager;
import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.android.kidtreasure01.screen.dialogs.InputDialogFragment;
import jp.co.obraria.ui.widget.GameObject;
import jp.co.obraria.ui.widget.item.ActionItem;
import jp.co.obraria.ui.widget.item.ActionType;

/**
 * Routes GameManager callbacks to the game screen: node image, layers, item slots, dialogue, fade
 * effect and sounds. Collision overlays are shown only when AppUtils.debugMode is set.
 */
class GameScreenController implements ClickListener, SceneListener, ActionListener, EventListener {
    private GameActivity activity;
    private Context context = null;
    /**
     * Package-private so LayerFadeListener can call invokeCallback on it when a transition ends.
     */
    GameManager gameManager = null;
    private View rootView = null;
    private ImageView nodeImage = null;
    private View itemsLayout = null;
    private View itemViewRoot = null;
    private CollisionView collisionView = null;
    private CollisionView itemCollisionView = null;
    private ImageButton hintButton = null;
    /**
     * Package-private so LayerFadeListener can start the next animation on it and hide it.
     */
    View effectView = null;
    /**
     * Starts true; onTransition sets it false, and LayerFadeListener sets it true again when the
     * fade-out ends.
     */
    boolean isReady = true;
    private View triangleView = null;
    private View hintCharaView = null;

    public GameScreenController(Context ctx, GameActivity act, View view, GameManager man) {
        activity = act;
        gameManager = man;
        context = ctx;
        rootView = view;
        nodeImage = (ImageView) rootView.findViewById(R.id.nodeImage);
        itemViewRoot = rootView.findViewById(R.id.itemview_root);
        // The item zoom panel starts hidden; onSecondary shows it.
        itemViewRoot.setVisibility(View.INVISIBLE);
        collisionView = (CollisionView) rootView.findViewById(R.id.collisionView);
        itemCollisionView = (CollisionView) rootView.findViewById(R.id.item_collisionView);
        if(AppUtils.debugMode) {
            collisionView.setVisibility(View.VISIBLE);
            itemCollisionView.setVisibility(View.VISIBLE);
        } else {
            collisionView.setVisibility(View.INVISIBLE);
            itemCollisionView.setVisibility(View.INVISIBLE);
        }
        itemsLayout = rootView.findViewById(R.id.itemsLayout);
        hintButton = (ImageButton) rootView.findViewById(R.id.btn_hint);
        effectView = rootView.findViewById(R.id.effectview);
        triangleView = rootView.findViewById(R.id.img_triangle);
        hintCharaView = rootView.findViewById(R.id.img_hint_chara);
    }

    /**
     * Also makes layer_view visible again, because onAction hides it when an action image replaces
     * the node image.
     */
    private void showLayers(ArrayList list) {
        LayerView layerView = (LayerView) rootView.findViewById(R.id.layer_view);
        layerView.setVisibility(View.VISIBLE);
        layerView.setGameManager(gameManager);
        layerView.setLayerList(list);
        layerView.invalidate();
    }

    /**
     * Unlike showLayers, this leaves visibility alone, because onSecondary shows the panel root.
     */
    private void showItemLayers(ArrayList list) {
        LayerView layerView = (LayerView) rootView.findViewById(R.id.item_layerView);
        layerView.setGameManager(gameManager);
        layerView.setLayerList(list);
        layerView.invalidate();
    }

    private void setHintEnabled(boolean enabled) {
        hintButton.setEnabled(enabled);
    }

    /**
     * Finds a slot view by resource name: index 0 maps to id item01 and index 7 to item08. A name
     * with no matching id makes getIdentifier return 0.
     */
    public View findItemView(int itemNo) {
        String itemName = String.format(Locale.ENGLISH, "item%02d", itemNo + 1);
        int id = context.getResources().getIdentifier(itemName, "id", context.getPackageName());
        return itemsLayout.findViewById(id);
    }

    public ImageView findItemImage(View itemView) {
        return (ImageView) itemView.findViewById(R.id.item);
    }

    /**
     * Drops the activity, context and manager references; the view references stay.
     */
    public void clear() {
        activity = null;
        context = null;
        gameManager = null;
    }

    @Override
    public void onTransition(int color, long fadeIn, long fadeOut) {
        effectView.setVisibility(View.VISIBLE);
        effectView.setBackgroundColor(color);
        Animation fadeOutAnim = new AlphaAnimation(1, 0);
        fadeOutAnim.setDuration(fadeOut);
        // Keeps the final alpha of 0 after the fade-out, until the listener hides the view.
        fadeOutAnim.setFillAfter(true);
        fadeOutAnim.setAnimationListener(new LayerFadeListener(this, null));
        Animation fadeInAnim = new AlphaAnimation(0, 1);
        fadeInAnim.setDuration(fadeIn);
        // Holds the starting alpha of 0 before the fade-in begins.
        fadeInAnim.setFillBefore(true);
        // fade in, then chain the fade out
        fadeInAnim.setAnimationListener(new LayerFadeListener(this, fadeOutAnim));
        effectView.startAnimation(fadeInAnim);
        isReady = false;
    }

    @Override
    public void onSlotChanged(int no, GameObject itemObj) {
        // Slots at or beyond getSlotCount are ignored; with 8 slots, number 8 and above never
        // touch the views.
        if (no < gameManager.getSlotCount()) {
            View view = findItemView(no);
            ImageView itemImage = findItemImage(view);
            ImageView acItem = findAcItemImage(view);
            // For an empty slot, the bitmap stored under TAG_BITMAP is recycled before its tag is
            // dropped, so that tag must hold only a bitmap that no other view still draws.
            if (itemObj == null) {
                itemImage.setImageBitmap(null);
                itemImage.setTag(R.id.TAG_FILE_NAME, null);
                Bitmap old = (Bitmap) itemImage.getTag(R.id.TAG_BITMAP);
                if(old != null) {
                    old.recycle();
                }
                itemImage.setTag(R.id.TAG_BITMAP, null);
                itemImage.setTag(R.id.TAG_ITEM, null);
                GameActivity.setViewHidden(acItem, false);
            } else {
                // Only a filled slot is made visible; the empty branch leaves the slot's
                // visibility as it was.
                view.setVisibility(View.VISIBLE);
                itemImage.setTag(R.id.TAG_ITEM, itemObj);
                String itemName = gameManager.getImageDir() + itemObj.getImageName(-1);
                ImageLoader.loadImage(itemImage, itemName, 8);

                // Identity comparison: only the exact object held as the current slot counts as
                // selected.
                if (gameManager.getCurrentSlot() == itemObj) {
                    GameActivity.setViewHidden(acItem, true);
                } else {
                    GameActivity.setViewHidden(acItem, false);
                }
            }
        }

    }

    @Override
    public void onTimer(long payload) {
    }

    public void onError(String message) {
        AppUtils.debugLog("ヒントエラー。　message=" + message);
    }

    @Override
    public void onActionBegin(ActionItem action) {
        AppUtils.debugLog("ヒント完了。　action=" + action);
        activity.showBannerFragment();
    }

    @Override
    public void onDisplay(String serif, int index, ActionType type, boolean isHintAvailable) {
        // index is not used; display goes through the same path as onText.
        onText(serif, type, isHintAvailable);
    }

    @Override
    public void onText(String serif, ActionType type, boolean isHintAvailable) {
        View serifRoot = rootView.findViewById(R.id.serif_root);
        // Null or empty text hides the whole dialogue box and leaves the name, portrait, hint
        // character and triangle unchanged.
        if (serif == null || serif.length() == 0) {
            serifRoot.setVisibility(View.INVISIBLE);
        } else {
            serifRoot.setVisibility(View.VISIBLE);
            TextView textView = (TextView) rootView.findViewById(R.id.textview_serif);
            // Parsed as HTML, so markup in serif is rendered rather than shown as text.
            textView.setText(Html.fromHtml(serif));

            ImageView image = (ImageView) rootView.findViewById(R.id.img_chara);
            // With no speaker type, the portrait is hidden and the name blanked.
            if (type == null) {
                image.setVisibility(View.INVISIBLE);
                ((TextView) rootView.findViewById(R.id.textview_name)).setText("");
            } else {
                image.setVisibility(View.VISIBLE);
                // If the portrait fails to load, it is hidden again, but the speaker name is still
                // set.
                if (!ImageLoader.loadImage(image, gameManager.getImageDir() + type.getImageName(-1), 1)) {
                    image.setVisibility(View.INVISIBLE);
                }
                ((TextView) rootView.findViewById(R.id.textview_name)).setText(type.getName());
            }

            // Plain text always hides the hint character; onTextEnd relies on this order.
            hintCharaView.setVisibility(View.INVISIBLE);

            // The triangle marker follows isHintAvailable on each non-empty line.
            if (isHintAvailable) {
                triangleView.setVisibility(View.VISIBLE);
            } else {
                triangleView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onTextEnd(String serif, ActionType type, boolean isHintAvailable) {
        onText(serif, type, isHintAvailable);
        // Must follow onText, which hides this view.
        hintCharaView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCursorChange() {
        // Every slot shows its ac_item only when no item is selected.
        if (gameManager.getCurrentSlot() == null) {
            // When an item is selected, nothing changes here; onSlotChanged sets each slot's
            // marker.
            activity.showAllAcItems();
        }
    }

    @Override
    public void onAction(ActionItem item) {
        // An action without an image leaves the node image and layers alone; with one, the image
        // replaces the node view and the scene layers stay hidden until the next onCursor shows
        // them.
        if (item.getImageName(-1) != null) {
            String filename = gameManager.getImageDir() + item.getImageName(-1);
            ImageLoader.loadImage(nodeImage, filename, 1);
            rootView.findViewById(R.id.layer_view).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onMove(MoveType direction) {
        // A move only asks the manager to refresh; this method changes no views itself.
        gameManager.refreshInfo();
    }

    @Override
    public void onCursor(GameObject node) {
        String folder = gameManager.getImageDir();
        // A null image directory skips the node image, but the layers are still shown.
        if (folder != null) {
            ImageLoader.loadImage(nodeImage, folder + node.getImageName(-1), 1);
        }
        showLayers(node.getLayers());

        if (!AppUtils.debugMode) {
            collisionView.setVisibility(View.INVISIBLE);
        } else {
            collisionView.setVisibility(View.VISIBLE);
            collisionView.setActiveNode(node);
            collisionView.invalidate();
        }
    }

    @Override
    public void onInputBlocked(boolean active) {
    }

    @Override
    public void onActionClear() {
        setHintEnabled(true);
    }

    @Override
    public void onEvent(SceneEvent event) {
        // Checked in order by equals; any other event plays no sound.
        if (event.equals(SceneEvent.ITEM_GET)) {
            SoundManager.getInstance().playItemGet();
        } else if (event.equals(SceneEvent.ITEM_SELECT)) {
            SoundManager.getInstance().playItemSelect();
        } else if (event.equals(SceneEvent.ITEM_ZOOM)) {
            SoundManager.getInstance().playItemZoom();
        } else if (event.equals(SceneEvent.ZOOM_END)) {
            SoundManager.getInstance().playZoomEnd();
        } else if (event.equals(SceneEvent.ITEM_COMBINE)) {
            SoundManager.getInstance().playItemCombine();
        } else if (event.equals(SceneEvent.SERRIF_PROCESS)) {
            SoundManager.getInstance().playSerif();
        }
    }

    @Override
    public void onActionEnd(ActionItem item) {
        // The hint button stays disabled until onActionClear.
        setHintEnabled(false);
        // The zoom panel is closed at the end of every action.
        activity.closeItemZoom();
    }

    @Override
    public void onSecondary(GameObject itemObj) {
        // Opens the zoom panel; as in onCursor, a null image directory skips the image but not the
        // layers.
        itemViewRoot.setVisibility(View.VISIBLE);
        ImageView image = (ImageView) rootView.findViewById(R.id.img_itemzoom);
        String folder = gameManager.getImageDir();
        if (folder != null) {
            ImageLoader.loadImage(image, folder + itemObj.getImageName(-1), 1);
        }
        showItemLayers(itemObj.getLayers());
        // Only the overlay content is updated here; its visibility was set once in the
        // constructor.
        if (AppUtils.debugMode) {
            itemCollisionView.setActiveNode(itemObj);
            itemCollisionView.invalidate();
        }
    }

    public ImageView findAcItemImage(View itemView) {
        return (ImageView) itemView.findViewById(R.id.ac_item);
    }

    @Override
    public void onIndexChange(int itemNo) {
    }

    @Override
    public void onSelectionStart() {
        // Each call creates a new InputDialogFragment under the tag input.
        activity.showFragment(new InputDialogFragment(), "input");
    }

}
