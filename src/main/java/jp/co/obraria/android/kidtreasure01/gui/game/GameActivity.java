/*
 * Runs the game screen. The application-wide GameManager holds game state, and a
 * GameScreenController built over the root view is registered as its scene, event, item and
 * display listener. Touches are converted to node-image coordinates and sent to the manager, or to
 * a gesture detector while zoomed or busy. Taps on item slots select or use items. A slide-in menu
 * offers save, manual, stage select, portal and hint. Sound is started once per initDone cycle and
 * paused while the stage-end fragment is shown. Overlays are stacked fragments that Back or a game
 * return pops.
 */
package jp.co.obraria.android.kidtreasure01.gui.game;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;

import jp.co.obraria.android.escape.base.BaseActivity;
import jp.co.obraria.android.escape.b.BackAlertDialog;
import jp.co.obraria.android.escape.sound.SoundManager;
import jp.co.obraria.android.kidtreasure01.AppUtils;
import jp.co.obraria.android.kidtreasure01.EscApplication;
import jp.co.obraria.android.kidtreasure01.GameManager;
import jp.co.obraria.android.kidtreasure01.MessageListener;
import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.android.kidtreasure01.RefreshListener;
import jp.co.obraria.android.kidtreasure01.StagePrefs;
import jp.co.obraria.android.kidtreasure01.screen.dialogs.InputResultListener;
import jp.co.obraria.android.kidtreasure01.screen.dialogs.SaveDialogFragment;
import jp.co.obraria.android.kidtreasure01.screen.dialogs.StageEndFragment;
import jp.co.obraria.android.kidtreasure01.screen.dialogs.StageEndListener;
import jp.co.obraria.android.kidtreasure01.screen.settings.ManualFragment;
import jp.co.obraria.game.engine.core.widget.node.Cursor2;

public class GameActivity extends BaseActivity
        implements View.OnLongClickListener, InputResultListener,
        StageEndListener, MessageListener, RefreshListener {

    /**
     * Set by each constructor and cleared in onDestroy only when it still points to this activity,
     * so a newer instance created before the old one is destroyed (as on rotation) keeps the
     * reference.
     */
    private static GameActivity instance = null;

    GameManager game;                                               //　ゲームを制御
    private GestureDetector gestureDetector;
    private ImageView nodeImageView;
    private View itemRoot;

    /**
     * Window position of the node image, computed on the first touch that is not zoomed and then
     * cached; it turns raw touch points into node-relative ones.
     */
    int[] nodeLocation;
    int[] itemZoomLocation;
    ImageView overlayImage;
    boolean dirty;

    /**
     * Returned by hasSound; false while the stage-end fragment is shown, and saved and restored
     * with the instance state.
     */
    private boolean bgmEnabled;
    /**
     * Makes prepareSound run only once until releaseSound resets it.
     */
    private boolean initDone;
    private GameScreenController gameView;                          //　ビューを操作

    boolean backEnabled;
    /**
     * Flipped when the open or close animation starts, not when it ends.
     */
    boolean menuOpen;                                               //　メニュー開いたか
    private Animation menuOpenAnim;                                  //　メニュー開くアニメ
    private Animation menuCloseAnim;                                 //　メニュー閉じるアニメ
    View menuLayout;

    /**
     * Makes sure an up event goes to the game only after its down event did.
     */
    private boolean touchDown;

    public GameActivity() {
        game = null;
        gestureDetector = null;
        nodeImageView = null;
        itemRoot = null;
        nodeLocation = null;
        itemZoomLocation = null;
        overlayImage = null;
        dirty = false;
        bgmEnabled = true;
        initDone = false;
        gameView = null;
        backEnabled = true;
        menuOpen = false;
        menuOpenAnim = null;
        menuCloseAnim = null;
        menuLayout = null;
        touchDown = false;
        instance = this;
    }

    /**
     * Takes the slot view for the index and returns the ac_item image inside it.
     */
    private View findAcItemView(int index) {
        return gameView.findAcItemImage(gameView.findItemView(index));
    }

    private void onHintClick(View v) {
        // Hints are ignored until the view is ready and while the game is busy.
        if(gameView.isReady && !game.isBusy()) {
            onFragmentAttached();
            showHintText(null);
        }
    }

    /**
     * INVISIBLE rather than GONE, so the slot keeps its layout space.
     */
    public static void setViewHidden(View view, boolean hidden) {
        if(hidden) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void onManualClick(View v) {
        if(gameView.isReady) {
            onFragmentAttached();
            showManual();
        }
    }

    private void onStageSelectClick(View v) {
        // Also allowed before the controller exists.
        if(gameView == null || gameView.isReady) {
            onFragmentAttached();
            new BackAlertDialog().show(getFragmentManager(), "backalert");
        }
    }

    private void onPortalClick(View v) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.url_portal)));
        startActivity(intent);
    }

    private void showHintText(String text) {
        game.showHint(text);
    }

    /**
     * Must run before registerListeners, which hands the new controller to the manager. All
     * ac_item images are first made visible, with any null slot skipped. A restart (restored
     * state) always only refreshes views; a fresh start resumes the game when the application
     * reports a new game and otherwise refreshes. For example, isRestart true with isNewGame true
     * still only refreshes.
     */
    private void initGame(boolean isRestart) {
        AppUtils.debugLog("GameActivity:intiGame");

        EscApplication application = (EscApplication)(this.getApplication());
        game = application.getGameManager();

        gameView = new GameScreenController(this, this, findViewById(R.id.root), this.game);

        for(int i = 0; i < game.getSlotCount(); i++) {
            View v = this.findAcItemView(i);
            if(v != null) {
                setViewHidden(v, false);
            }
        }

        game.setLayer(0);
        game.setReloadListener(this);

        registerListeners();

        if(!isRestart) {
            if (application.isNewGame()) {
                game.onResume();
            } else {
                game.refreshViews();
            }
        } else {
            game.refreshViews();
        }
    }

    /**
     * Ignored while transitioning or while the menu is open. Tapping the selected slot uses its
     * item. Tapping another slot shows the previous selection's image again, selects the new slot
     * and hides its image if a selection resulted. For example, with slot 2 selected, tapping slot
     * 5 shows image 2, selects 5 and hides image 5.
     */
    private void onItemClick(View view) {
        if(game.isTransitioning()|| game.isMenuOpen()) {
            return;
        }

        Cursor2 tapped = getItemFromView(view);
        Cursor2 selected = game.getCurrentSlot();
        if(selected != null && tapped == selected) {
            useItem(view);
        } else if(tapped != null) {
            if(selected != null) {
                setViewHidden(this.findAcItemView(selected.getIndex()), false);
            }
            try {
                int itemIndex = tapped.getIndex();
                game.selectSlot(itemIndex);
                if(game.getCurrentSlot() != null && itemIndex >= 0) {
                    setViewHidden(this.findAcItemView(itemIndex), true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Field initializers run during construction, so the listener exists before onCreate builds
     * the detector with it.
     */
    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureHandler(this);

    /**
     * Clearing the animation first keeps a running open or close animation from overriding the
     * visibility set here.
     */
    private void setMenuVisible(boolean visible) {
        menuLayout.clearAnimation();
        if(visible) {
            menuLayout.setVisibility(View.VISIBLE);
        } else {
            menuLayout.setVisibility(View.INVISIBLE);
        }
        menuOpen = visible;
    }

    /**
     * The item is read from the R.id.TAG_ITEM view tag; null when the tag is missing or not a
     * Cursor2.
     */
    private Cursor2 getItemFromView(View v) {

        Cursor2 item = null;
        Object tag = v.getTag(R.id.TAG_ITEM);
        if(tag != null && tag instanceof Cursor2)  {
            item = (Cursor2)tag;
        }
        return item;
    }

    /**
     * Only a selectable item is zoomed to; its index becomes the current slot before the zoom so
     * the refresh draws it.
     */
    private void useItem(View view) {
        Cursor2 item = getItemFromView(view);
        if(item == null || !game.isSelectable(item)) {
            return;
        }

        int itemIndex = item.getIndex();
        game.setCurrentSlot(itemIndex);
        game.zoomTo(true, itemIndex);
        game.refreshViews();
    }

    /**
     * Walks the whole view tree depth first, dropping image and background drawables; onDestroy
     * calls it on the root.
     */
    private void recycleViews(View v) {
        if(v instanceof ImageButton) {
            ((ImageButton) v).setImageDrawable(null);
        } else if(v instanceof ImageView) {
            ((ImageView) v).setImageDrawable(null);
        }
        v.setBackgroundDrawable(null);

        if(v instanceof ViewGroup) {
            ViewGroup layout = (ViewGroup)v;
            int childCount = layout.getChildCount();
            for(int i = 0; i < childCount; i++) {
                recycleViews(layout.getChildAt(i));
            }
        }
    }

    public static GameActivity getInstance() {
        return instance;
    }

    private void registerListeners() {
        this.game.setSceneListener(this.gameView);
        this.game.setEventListener(this.gameView);
        this.game.setItemListener(this.gameView);
        this.game.setDisplayListener(this.gameView);
    }

    /**
     * The "fromgame" argument goes to the manual fragment. backEnabled is cleared here and set
     * again by onBackPressed or onGameReturned.
     */
    private void showManual() {
        Fragment fragment = new ManualFragment();

        Bundle bundle = new Bundle();
        bundle.putBoolean("fromgame", true);
        fragment.setArguments(bundle);

        showFragment(fragment, "manual");
        backEnabled = false;
    }

    @Override
    public String getScreenName() {
        return "Game";
    }

    /**
     * Stacks the fragment over the game in the container and adds it to the back stack, so Back or
     * onGameReturned removes it.
     */
    public void showFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.container, fragment, tag);
        transaction.addToBackStack(null);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    @Override
    public void onPlaySe(String path) {
        SoundManager.getInstance().playSe(path);
    }

    /**
     * Sets the music path, then plays both the BGM and the alert sound.
     */
    @Override
    public void onPlayBgm(String path) {
        SoundManager soundManager = SoundManager.getInstance();
        soundManager.setBgm(path);
        soundManager.playBgm();
        soundManager.playAlert();
    }

    @Override
    public boolean hasSound() {
        return this.bgmEnabled;
    }

    @Override
    public void onTextSubmitted(String input) {
        game.finishInput(input);
    }

    @Override
    public boolean keepsSoundOnBack() {
        return true;
    }

    /**
     * Resets sounds, starts game music, receives messages and plays BGM. The initDone guard keeps
     * repeated calls from restarting music until releaseSound clears it.
     */
    @Override
    public void prepareSound() {
        if(!initDone) {
            SoundManager.getInstance().resetSounds();
            game.startMusic();
            game.setMessageListener(this);
            SoundManager.getInstance().playBgm();
            initDone = true;
        }
    }

    /**
     * Stage end: pauses sounds, turns hasSound false through bgmEnabled and shows the "end"
     * fragment that onBackPressed checks for.
     */
    @Override
    public void onRefresh() {
        pauseSounds();
        bgmEnabled = false;
        showFragment(new StageEndFragment(), "end");
        SoundManager.getInstance().pauseSounds();
    }

    /**
     * Rebuilds the game as a fresh start, turns sound and back handling on again, then pops back
     * to and including the first stack entry, which removes every stacked overlay, for example
     * both "end" and "banner".
     */
    @Override
    public void onGameReturned() {
        AppUtils.debugLog("GameActivity:onRestartGame");
        initGame(false);
        bgmEnabled = true;
        backEnabled = true;
        resumeSounds();

        if(getFragmentManager().getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry entry = getFragmentManager().getBackStackEntryAt(0);
            if(entry != null) {
                getFragmentManager().popBackStackImmediate(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    @Override
    public void finish() {
        releaseSound();
        super.finish();
    }

    /**
     * Clearing initDone lets the next prepareSound start music again; restartSounds relies on
     * this.
     */
    @Override
    protected void releaseSound() {
        AppUtils.debugLog("GameActivity:releaseSounds");
        SoundManager.getInstance().pauseSounds();
        SoundManager.getInstance().resetSounds();
        initDone = false;
    }

    /**
     * Hides the zoom view, shows every slot image again and tells the game to zoom out.
     */
    void closeItemZoom() {
        itemRoot.setVisibility(View.INVISIBLE);
        showAllAcItems();
        game.zoomTo(false, 0);
    }

    public void showAllAcItems() {
        for(int i = 0; i < game.getSlotCount(); i++) {
            setViewHidden(this.findAcItemView(i), false);
        }
    }

    public void restartSounds() {
        AppUtils.debugLog("GameActivity:restartSounds");
        releaseSound();
        prepareSound();
    }

    public void onAllItemGet(View view) {
    }

    @Override
    public void onBackPressed() {
        // With no stacked fragment, Back does nothing, so it never leaves the game screen
        // directly.
        if(this.getFragmentManager().getBackStackEntryCount() == 0) {
            return;
        }

        Fragment endFragment = this.getFragmentManager().findFragmentByTag("end");

        Fragment bannerFragment = this.getFragmentManager().findFragmentByTag("banner");
        // While the stage-end fragment is shown, Back works only if a "banner" fragment is also
        // present; otherwise it pops the top fragment.
        if(endFragment == null || bannerFragment != null) {
            super.onBackPressed();
            backEnabled = true;
        }
    }

    public void onClick(View v) {
        // Any view other than btn_close counts as an item slot. Closing the zoom needs the menu
        // closed, the game idle and no transition running.
        switch (v.getId()) {
            default:
                onItemClick(v);
                break;
            case R.id.btn_close:
                if(!game.isMenuOpen() && !game.isBusy() && !game.isTransitioning()) {
                    closeItemZoom();
                }
        }
    }

    public void onCollision(View view) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        this.nodeImageView = (ImageView) findViewById(R.id.nodeImage);
        itemRoot = findViewById(R.id.itemview_root);

        this.gestureDetector = new GestureDetector(this, gestureListener);

        // The flags are restored before initGame so the restored initDone can stop prepareSound
        // from restarting music.
        if(savedInstanceState != null) {
            bgmEnabled = savedInstanceState.getBoolean("enable_bgm");
            initDone = savedInstanceState.getBoolean("init_done");
        }

        game = ((EscApplication) (this.getApplication())).getGameManager();
        // A non-null saved state makes initGame refresh views instead of resuming.
        initGame(savedInstanceState != null);
        this.findViewById(R.id.for_debug).setVisibility(View.GONE);

        // Looked up after initGame; the menu methods that use it run only later, from clicks.
        menuLayout = findViewById(R.id.lay_menus);
    }

    @Override
    public void onDestroy() {
        // The controller is cleared before the drawables are dropped, and the static instance is
        // cleared only if it is still this activity.
        gameView.clear();
        gameView = null;
        recycleViews(findViewById(R.id.root));
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Each animation is loaded once and cached, and both share menuAnimListener. The running
     * animation is cleared first so a quick second tap reverses the menu at once.
     */
    public void onKidMenu(View view) {
        onFragmentAttached();

        menuLayout.clearAnimation();
        if(menuOpen) {
            if(menuCloseAnim == null) {
                menuCloseAnim = AnimationUtils.loadAnimation(this, R.anim.gamemenus_close);
                menuCloseAnim.setAnimationListener(menuAnimListener);
            }
            menuLayout.startAnimation(menuCloseAnim);
        } else {
            if(menuOpenAnim == null) {
                menuOpenAnim = AnimationUtils.loadAnimation(this, R.anim.gamemenus_open);
                menuOpenAnim.setAnimationListener(menuAnimListener);
            }
            menuLayout.startAnimation(menuOpenAnim);
        }
        menuOpen = !menuOpen;
    }

    @Override
    public boolean onLongClick(View v) {
        return false;
    }

    /**
     * Ignored until the view is ready and while the game is busy. After any button the menu is
     * hidden at once, without animation.
     */
    public void onMenuClick(View v) {

        if(!gameView.isReady || game.isBusy()) {
            return;
        }

        onFragmentAttached();

        switch (v.getId()) {
            case R.id.btn_save:
                onSave(v);
                break;
            case R.id.btn_manual:
                onManualClick(v);
                break;
            case R.id.btn_stageselect:
                onStageSelectClick(v);
                break;
            case R.id.btn_portal:
                onPortalClick(v);
                break;
            case R.id.btn_hint:
                onHintClick(v);
                break;
        }

        setMenuVisible(false);
    }

    private final Animation.AnimationListener menuAnimListener = new PanelAnimationListener(this);

    /**
     * Writes node and item CSV files into the app-private "save" directory. Only on success are
     * the stage id and the stage's updatedAt stored in preferences and the save dialog shown;
     * otherwise a short toast appears.
     */
    public void onSave(View v) {
        if(!gameView.isReady || game.isBusy()) {
            return;
        }

        onFragmentAttached();
        EscApplication application = (EscApplication)(this.getApplication());
        boolean saveOk = game.saveFiles(
                new File(application.getDir("save", Context.MODE_PRIVATE), "data_node.csv").getAbsolutePath(),
                new File(application.getDir("save", Context.MODE_PRIVATE), "data_item.csv").getAbsolutePath());
        AppUtils.debugLog("save " + (saveOk ? "success" : "fail"));
        if (saveOk) {
            StagePrefs.saveStageNo(application, game.getStageId());
            StagePrefs.saveSavedTime(application, game.getStage().updatedAt);
            showFragment(new SaveDialogFragment(), "save");
        } else {
            Toast.makeText(this, "保存に失敗しました。", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("enable_bgm", bgmEnabled);
        outState.putBoolean("init_done", initDone);
        super.onSaveInstanceState(outState);
    }

    public void onSkip(View v) {
    }

    /**
     * While zoomed or busy, events go only to the gesture detector. Otherwise, unless input is
     * blocked, down and up are sent to the game in node-image coordinates, rounded by adding 0.5
     * before truncating: raw x 120.6 with the image at x 20 gives (int)(101.1) = 101. Every event
     * then also reaches the detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;

        if(game.isZoomed()) {
            result = gestureDetector.onTouchEvent(event);
        } else {
            if(nodeLocation == null) {
                nodeLocation = new int[2];
                nodeImageView.getLocationInWindow(nodeLocation);
                AppUtils.debugLog("nodeImage view x=" + nodeLocation[0] + ", y=" + nodeLocation[1]);
                AppUtils.debugLog("nodeImage view w=" + nodeImageView.getWidth() + ", h=" + nodeImageView.getHeight());
            }

        	if (game.isBusy()) {
        		result = gestureDetector.onTouchEvent(event);
        	} else {
        		if(!game.isInputBlocked()) {
	        		final int action = event.getAction();
	                if (action == MotionEvent.ACTION_DOWN) {
	                    game.onTouchDown((int)(event.getX() - nodeLocation[0] + 0.5f), (int)(event.getY() - nodeLocation[1] + 0.5f));
	                    touchDown = true;
	                } else if (action == MotionEvent.ACTION_UP) {
	                    if(touchDown) {
	                        game.onTouchUp((int)(event.getX() - nodeLocation[0] + 0.5f), (int)(event.getY() - nodeLocation[1] + 0.5f));
	                    }
	                    touchDown = false;
	                }
        		}

        		result = gestureDetector.onTouchEvent(event);
            }
        }
        return result;
    }

    /**
     * Shows the banner fragment in this activity's fragment manager.
     */
    public void showBannerFragment() {
        AppUtils.showBannerFragment(this.getFragmentManager(), this);
    }

}
