/*
 * Builds a GameManager for the stage named in the launching intent, starts a new game or restores
 * a saved one, then stores the manager on the application and moves to the game screen.
 * startLoading creates and starts the manager, onLoadFinished receives the load result, and
 * launchGame hands the manager over and either starts GameActivity or, for a next-game load,
 * returns to the running GameActivity. The isResumed flag, cleared by cancelLoading, gates each
 * path to the game screen.
 */
package jp.co.obraria.android.kidtreasure01.gui.game;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import jp.co.obraria.android.escape.base.LoadingActivity;
import jp.co.obraria.android.kidtreasure01.EscApplication;
import jp.co.obraria.android.kidtreasure01.GameManager;
import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.android.kidtreasure01.StateListener;
import jp.co.obraria.android.kidtreasure01.entity.Stage;

public class GameLoadingActivity extends LoadingActivity implements StateListener{

	/**
	 * Created in startLoading, then handed to EscApplication by launchGame; null until
	 * startLoading runs, which is why cancelLoading checks it.
	 */
	private GameManager gameManager;
    /**
     * Starts true; only cancelLoading sets it, to false, and this class never sets it back.
     */
    private boolean isResumed = true;
    /**
     * From the newgame extra; on success only a new game waits out the minimum loading time, and a
     * restored game launches at once.
     */
    private boolean isNewGame = true;
    /**
     * From the nextgame extra; when true, startGameScreen finishes this activity with RESULT_OK
     * instead of starting a new GameActivity.
     */
    private boolean isNextGame = false;

	/**
	 * Sizes the manager from dimension resources: 8 item slots, an 8x6 grid, and a screen of
	 * game_main_width by game_main_height pixels with its origin at 0,0.
	 */
	private GameManager createGameManager(Stage stage) {

		float density = getResources().getDisplayMetrics().density;
		int width = (int)getResources().getDimension(R.dimen.game_main_width);
		int height = (int)getResources().getDimension(R.dimen.game_main_height);

		// item_zoom_width in pixels over 500, used for both axes; for example, 1000 px gives a
		// scale of 2.0.
		float zoomScale = getResources().getDimension(R.dimen.item_zoom_width) / 500;
		// Divided by 10 and by density here, then multiplied by density again at setFontSize, so
		// the manager gets font_cond / 10 in pixels; for example, 240 px becomes 24.
		float fontSize = getResources().getDimension(R.dimen.font_cond) / 10f / density;

		GameManager manager = new GameManager(getApplicationContext());

		manager.setStage(stage);
		manager.setStateListener(this);

		manager.setSlotCount(8);
		// scale relative to the 860x640 base layout
		manager.setScale(width/860f, height/640f);
		// With the scale set above, a 1290x960 main area gives 1.5 on each axis against the
		// 860x640 base.
		manager.setScreenSize(width, height);
		manager.setGridSize(8, 6);
		manager.setItemZoomScale(zoomScale, zoomScale);
		manager.setOrigin(0, 0);
		manager.setFontSize(fontSize * density);
		// debugMode is assigned through the class, so it is static and this switches it off for
		// every GameManager, not only this one.
		GameManager.debugMode = false;

		return manager;
	}

	@Override
	protected void setProgressVisible(boolean visible) {

		// The frame animation follows the progress view; loadingAnimation is set in initViews, so
		// this needs initViews to have run first.
		super.setProgressVisible(visible);

		if (visible) {
			loadingAnimation.start();
		}
		else {
			loadingAnimation.stop();
		}
	}

	/**
	 * Background of img_loading, cast to AnimationDrawable in initViews; null until then.
	 */
	AnimationDrawable loadingAnimation = null;

	ImageView loadingImage;

	@Override
	protected void startLoading() {
        Intent intent = getIntent();
    	// When the extras are missing, the defaults give a new game on stage 1 that is not a
    	// next-game load.
    	isNewGame = intent.getBooleanExtra("newgame", true);
        int stageno = intent.getIntExtra("stageno", 1);
        isNextGame = intent.getBooleanExtra("nextgame", false);

        EscApplication app = (EscApplication) getApplication();

        gameManager = createGameManager(app.getStageById(stageno));

        // The application's new-game flag mirrors the chosen mode; onComplete clears it later.
        if (isNewGame) {
        	app.setNewGame(true);
        	gameManager.startNewGame();
        }
        else {
        	app.setNewGame(false);
	        // getStringExtra returns null when an extra is absent, and the values reach
	        // restoreGame as given.
	        String node = intent.getStringExtra("saved_node");
	        String item = intent.getStringExtra("saved_item");
	        gameManager.restoreGame(node, item);
        }
	}

	@Override
	public void onComplete() {
        // Clears the application's new-game flag once the manager reports completion.
        EscApplication app = (EscApplication) getApplication();
		app.setNewGame(false);
	}

	@Override
	protected void onLoaded() {
		// launchGame still checks isResumed, so this does nothing after cancelLoading.
		launchGame();
	}

	@Override
	protected void cancelLoading() {
		if (gameManager != null) {
			gameManager.cancel();
		}

        // After this, onLoadFinished and launchGame do nothing, so a late callback cannot open the
        // game screen.
        isResumed = false;

	}

	@Override
	protected void initViews() {

		loadingImage = (ImageView)findViewById(R.id.img_loading);
        loadingAnimation = (AnimationDrawable)loadingImage.getBackground();
	}

	@Override
	public void onLoadFinished(boolean loaded) {

        if (!isResumed) {
        	return;
        }

        // keep the loading screen up for at least 500 ms
        long duration = 500L - (System.currentTimeMillis() - startTime);

        // Example: a load that ends 200 ms after startTime gives duration 300, so a new game waits
        // 300 ms; at 600 ms duration is -100 and the game launches at once.
        if (loaded) {

            if (isNewGame) {

                if (duration > 0) {
                	// Returns early, so setProgressVisible(false) below is skipped while the delay
                	// is pending.
                	runAfterDelay(duration);
                	return;
                }
                else {
                	launchGame();
                }

            }
            else {
            	// Restored games ignore duration and launch immediately.
            	launchGame();
            }
        }
        else {

        	if (duration > 0) {
            	showErrorAfterDelay(duration);
            	return;
        	}
        	else {
        		showLoadError();
        	}
        }

		// Reached only when the launch or the error display happened without a delay.
		setProgressVisible(false);
	}


	private void launchGame() {
		if (isResumed) {
            EscApplication app = (EscApplication) getApplication();
            // Stores the manager on the application before the loading screen is finished and its
            // handlers are cleared.
            app.setGameManager(gameManager);
            finishLoading();
            clearHandlers();
            startGameScreen();
		}
	}

	private void startGameScreen() {
    	// finishOnStop is a base-class field, cleared before either branch; in the else branch
    	// this activity stays alive to get request 102's result in onActivityResult.
    	finishOnStop = false;

    	if (isNextGame) {
    		// Next-game path: the existing GameActivity instance restarts its sounds, and this
    		// activity returns RESULT_OK to its caller without a transition.
    		GameActivity.getInstance().restartSounds();
        	setResult(RESULT_OK);

        	setTransitionEnabled(false);

    		finish();
    	}
    	else {
			Intent intent = new Intent(this, GameActivity.class);
	        // Request code 102 links this launch to the case in onActivityResult.
	        startActivityForResult(intent, 102);
    	}
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch(requestCode) {
        case 102:
        	// Passes the game screen's result code on to whoever started this activity, then
        	// closes this screen too.
        	setResult(resultCode);
        	finish();
        	break;
        	
		}
		
		
		
		// Other request codes only reach the base handler; 102 reaches it as well, after finish().
		super.onActivityResult(requestCode, resultCode, data);
	}
}
