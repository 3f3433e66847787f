/*
 * An Application subclass. The fields live as long as the process and are set and read by the
 * screens.
 */
package jp.co.obraria.android.kidtreasure01;

import android.app.Application;

import java.util.ArrayList;

import jp.co.obraria.android.escape.d.AnalyticsHelper;
import jp.co.obraria.android.escape.sound.SoundManager;
import jp.co.obraria.android.kidtreasure01.entity.Stage;

/**
 * Holds what the screens share while the app runs: the stage lists, the running GameManager and
 * whether that game was started as a new game.
 */
public class EscApplication extends Application {
    /**
     * Null until setStages; the lookups below walk this list and need it set.
     */
    private ArrayList<Stage> stages = null;
    private ArrayList<Stage> bonusStages = null;
    /**
     * Set when a game starts, so a later screen can reach the same running stage.
     */
    private GameManager gameManager = null;
    private boolean newGame = false;

    @Override
    public void onCreate() {
        super.onCreate();
        AnalyticsHelper.initTracker(this);
        // The sound context is set before anything can play a raw effect, which needs it.
        SoundManager.getInstance().setContext(this);
        // Both debug switches follow the one resource, false in a shipped build.
        AppUtils.debugMode = getResources().getBoolean(R.bool.debug_mode);
        AppUtils.debugStages = AppUtils.debugMode;
    }

    public ArrayList<Stage> getStages() {
        return stages;
    }

    public void setStages(ArrayList<Stage> stages) {
        this.stages = stages;
    }

    public ArrayList<Stage> getBonusStages() {
        return bonusStages;
    }

    public void setBonusStages(ArrayList<Stage> bonusStages) {
        this.bonusStages = bonusStages;
    }

    /**
     * The stage with that stage number, or null when the stage list has none.
     */
    public Stage getStageById(int stageNo) {
        // The first match wins if two stages share a number.
        for (Stage stage : stages) {
            if (stage.getStageNo() == stageNo) {
                return stage;
            }
        }
        return null;
    }

    /**
     * The stage sold under that product id, or null when the stage list has none.
     */
    public Stage getStageByName(String productId) {
        for (Stage stage : stages) {
            // Calling equals on the argument means a stage with a null productId never matches;
            // the argument must not be null.
            if (productId.equals(stage.productId)) {
                return stage;
            }
        }
        return null;
    }

    /**
     * The entry after stage in the stage list. The list ends with the coming-soon entry, so the
     * last real stage is followed by it; null after the coming-soon entry itself.
     */
    public Stage getNextStage(Stage stage) {
        // The last index is never compared, so the last entry has no successor. With stages 1, 2
        // and the coming-soon entry, stage 2 gives the coming-soon entry, and the coming-soon
        // entry gives null.
        for (int i = 0; i < stages.size() - 1; i++) {
            if (stages.get(i).getStageNo() == stage.getStageNo()) {
                return stages.get(i + 1);
            }
        }
        return null;
    }

    public GameManager getGameManager() {
        return gameManager;
    }

    public void setGameManager(GameManager gameManager) {
        this.gameManager = gameManager;
    }

    public boolean isNewGame() {
        return newGame;
    }

    public void setNewGame(boolean newGame) {
        this.newGame = newGame;
    }
}
