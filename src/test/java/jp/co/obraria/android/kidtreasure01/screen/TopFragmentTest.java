/*
 * Robolectric tests that start MainActivity, wait until it reports its loading done, then press
 * each top-screen button and check either the fragment placed in the container or the intent the
 * activity started. startTop stores the activity in a field that click and the assertions read, so
 * every test calls startTop before anything else. cells turns one stage-select page into a short
 * string, so a whole page is checked with one comparison.
 */
package jp.co.obraria.android.kidtreasure01.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import jp.co.obraria.android.kidtreasure01.AppTest;
import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.android.kidtreasure01.entity.Stage;
import jp.co.obraria.android.kidtreasure01.gui.MainActivity;
import jp.co.obraria.android.kidtreasure01.gui.game.GameLoadingActivity;
import jp.co.obraria.android.kidtreasure01.screen.settings.ContactFragment;
import jp.co.obraria.android.kidtreasure01.screen.settings.ManualFragment;
import jp.co.obraria.android.kidtreasure01.screen.settings.WebPageFragment;

/**
 * Each button of the top screen reaches its screen (the app started and loaded from the stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class TopFragmentTest extends AppTest {

    /**
     * Set only by startTop. Each test builds a new activity, so nothing carries over between
     * tests.
     */
    private MainActivity activity;

    /**
     * Clicks the view with the given id under root, runs what the click queued, and returns
     * whatever fragment now sits in R.id.container. If the click replaced nothing, that is still
     * the previous fragment.
     */
    private Fragment click(View root, int id) {
        root.findViewById(id).performClick();
        // Fragment transactions and posted handlers run later on the main looper. Without draining
        // it here, findFragmentById would still return the fragment from before the click.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private View startTop() throws Exception {
        // setup() takes the activity through create, start and resume, so the fragments are
        // attached before waitFor polls isInitDone.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(activity::isInitDone);
        // The top screen is looked up by its tag "top". If it is missing, this throws a
        // NullPointerException and the test fails.
        return activity.getFragmentManager().findFragmentByTag("top").getView();
    }

    /** A page's cells: stage number, b + number of a bonus stage, - without a stage, . hidden. */
    private static String cells(View page) {
        StringBuilder sb = new StringBuilder();
        // Each page has exactly these six cells, read in order. Each cell adds one token and a
        // space.
        for (int id : new int[] {R.id.cell_01, R.id.cell_02, R.id.cell_03, R.id.cell_04, R.id.cell_05, R.id.cell_06}) {
            View cell = page.findViewById(id);
            Stage s = (Stage) cell.findViewById(R.id.btn_stage).getTag();
            // Visibility is checked before the tag. A hidden cell gives ".", a visible cell with
            // no Stage gives "-", and otherwise the stage number is written, with "b" in front
            // when type is not 0. For example, type 0 and number 7 give "7", while another type
            // with number 1 gives "b1".
            sb.append(cell.getVisibility() != View.VISIBLE ? "." : s == null ? "-" : (s.type == 0 ? "" : "b") + s.stageNo).append(' ');
        }
        // trim drops the space after the last token.
        return sb.toString().trim();
    }

    @Test
    public void newGameOpensStageSelectWithPagesOfStages() throws Exception {
        Fragment f = click(startTop(), R.id.btn_newgame);
        assertTrue(f instanceof StageSelectFragment);
        ViewPager pager = (ViewPager) f.getView().findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1 2 3 4 5 6", cells(pager.getChildAt(0)));
        // The second page holds stages 7 and 8, an empty cell, bonus stage 1 and two hidden cells.
        assertEquals("7 8 - b1 . .", cells(pager.getChildAt(1)));
        // The click helper is reused here only to press the arrow and idle. Its returned fragment
        // is ignored.
        click(f.getView(), R.id.img_arrow_r);
        assertEquals(1, pager.getCurrentItem());

        // stage 1 is free: it starts the game after the fade
        pager.getChildAt(0).findViewById(R.id.btn_stage).performClick();
        // Advancing the fake clock by one second lets the delayed start after the fade run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The game is started for a result. If no activity had been started that way, this lookup
        // would be null and the test would fail on the next line.
        Intent game = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GameLoadingActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(1, game.getIntExtra("stageno", 0));
    }

    @Test
    public void collectionShowsAPagePerWallpaper() throws Exception {
        Fragment f = click(startTop(), R.id.btn_collection);
        assertTrue(f instanceof CollectionFragment);
        ViewPager pager = (ViewPager) f.getView().findViewById(R.id.viewpager);
        // The pager's adapter may be set after the click, so the test waits for it before counting
        // pages.
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void optionsOpenEachOfTheirPages() throws Exception {
        Fragment option = click(startTop(), R.id.btn_option);
        // The options screen is identified by its fragment tag rather than by its class.
        assertEquals("option", option.getTag());
        View panel = option.getView().findViewById(R.id.main_panel);

        Fragment manual = click(option.getView(), R.id.btn_manual);
        assertTrue(manual instanceof ManualFragment);
        TextView text = (TextView) manual.getView().findViewById(R.id.text_manual);
        assertTrue(text.isShown());
        assertEquals(activity.getString(R.string.msg_manual), text.getText().toString());
        // Opening the manual hides the options panel. Popping the back stack must make it visible
        // again.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        // back, as on a device (Robolectric's back press finishes the activity)
        activity.getFragmentManager().popBackStackImmediate();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // The two arrays are paired by index. The first three buttons open web pages, and the
        // fourth opens the contact page.
        int[] buttons = {R.id.btn_term, R.id.btn_policy, R.id.btn_tokusho, R.id.btn_contact};
        int[] urls = {R.string.url_term, R.string.url_privacypolicy, R.string.url_tokusho, R.string.url_contact};
        for (int i = 0; i < buttons.length; i++) {
            Fragment page = click(option.getView(), buttons[i]);
            assertTrue(i < 3 ? page instanceof WebPageFragment : page instanceof ContactFragment);
            // the contact page carries the app key
            String url = shadowOf((WebView) page.getView().findViewById(R.id.webView)).getLastLoadedUrl();
            String expected = activity.getString(urls[i]);
            // The contact URL must start with the expected URL plus "?id=" and be longer than both
            // together ("?id=" is 4 characters), so at least one character of the key follows. The
            // failure message is the URL itself.
            assertTrue(url, i < 3 ? url.equals(expected) : url.startsWith(expected + "?id=") && url.length() > expected.length() + 4);
            // one press of back (its key down and up) goes back one page of three
            WebView web = (WebView) page.getView().findViewById(R.id.webView);
            // Three history entries give the WebView pages to go back through.
            for (String u : new String[] {url, url + "#2", url + "#3"}) {
                shadowOf(web).pushEntryToHistory(u);
            }
            // Both the down and the up event reach the listener. Exactly one goBack must follow,
            // so only one of the pair may act.
            for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                ((View.OnKeyListener) page).onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(action, KeyEvent.KEYCODE_BACK));
            }
            assertEquals(1, shadowOf(web).getGoBackInvocations());
            // Returns to the options screen, so the next button in the loop is found in its view.
            activity.getFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void portalOpensThePortalPage() throws Exception {
        startTop().findViewById(R.id.btn_portal).performClick();
        // The portal button starts a plain ACTION_VIEW activity whose data is the portal URL, not
        // a result-returning start.
        Intent portal = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, portal.getAction());
        assertEquals(activity.getString(R.string.url_portal), portal.getDataString());
    }
}
