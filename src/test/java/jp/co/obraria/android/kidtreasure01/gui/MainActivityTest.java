/*
 * Tests MainActivity against the ApiServer that AppTest starts for each test. Covered are the
 * first load of the stage list and banners, and leaving, coming back or rotating during that load.
 * Also covered are the error and retry path with the server down, the banner screen's image and
 * link, and the debug top screen's start button. Most tests set the activity up and then poll
 * isInitDone, since loading finishes on later main-looper passes.
 */
package jp.co.obraria.android.kidtreasure01.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import jp.co.obraria.android.escape.d.BitmapDownloader;
import jp.co.obraria.android.kidtreasure01.AppTest;
import jp.co.obraria.android.kidtreasure01.AppUtils;
import jp.co.obraria.android.kidtreasure01.EscApplication;
import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.android.kidtreasure01.api.ApiRequest;
import jp.co.obraria.android.kidtreasure01.gui.game.GameLoadingActivity;
import jp.co.obraria.android.kidtreasure01.screen.BannerFragment;
import jp.co.obraria.android.kidtreasure01.screen.TestFragment;
import jp.co.obraria.stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void topScreenShowsAfterStageListAndBannersLoad() throws Exception {
        // setup runs create, start, postCreate, resume and visible in that order.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(activity::isInitDone);
        assertTrue(activity.isInitDone());
        assertNotNull(((EscApplication) activity.getApplication()).getStages());
        assertNotNull(activity.findViewById(R.id.btn_newgame));
        // an image address that answers with a page gives no image
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // By default Robolectric builds a bitmap from any bytes, so this null check proves
        // something only with invalid image data refused as set above.
        assertNull(BitmapDownloader.downloadBitmap(activity.getString(R.string.url_term)));
    }

    @Test
    public void leavingOrRotatingDuringTheFirstLoadLoadsAgain() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Home: the running request is cancelled, its result never comes
        boolean[] called = {false};
        ((ApiRequest) ReflectionHelpers.getField(c.get(), "stateHandler")).setCallback(ok -> called[0] = true);
        // The callback set through the private stateHandler field records any answer that still
        // arrives after stop.
        c.pause().stop();
        // One second gives an uncancelled request time to answer; the idle then delivers anything
        // it posted.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(called[0]);
        // back in the app, and rotated during a load: each loads to its end, no loading dialog left
        for (int i = 0; i < 2; i++) {
            // Round 0 brings the same activity back from stopped. Round 1 sets up a new activity
            // and recreates it, as a rotation does, while its load may still run.
            c = i == 0 ? c.restart().resume() : Robolectric.buildActivity(MainActivity.class).setup().recreate();
            waitFor(c.get()::isInitDone);
            assertTrue(c.get().isInitDone());
            // A loading dialog left behind would still be found under this tag.
            assertNull(c.get().getFragmentManager().findFragmentByTag("loading"));
        }
    }

    @Test
    public void serverDownShowsErrorAndButtonsOfferRetryWhichLoads() throws Exception {
        // Stopped before the activity exists, so the very first request already fails.
        server.stop();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("error") != null);
        DialogFragment error = (DialogFragment) activity.getFragmentManager().findFragmentByTag("error");
        assertEquals(activity.getString(R.string.err_server),
                shadowOf((AlertDialog) error.getDialog()).getMessage().toString());
        assertFalse(activity.isInitDone());
        assertNull(((EscApplication) activity.getApplication()).getStages());

        for (int id : new int[] {R.id.btn_newgame, R.id.btn_load, R.id.btn_collection}) {
            activity.findViewById(id).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(activity.getString(R.string.warn_api_retry), shadowOf(retry).getMessage().toString());
            // The collection button's dialog stays open, because its positive button is pressed
            // below.
            if (id != R.id.btn_collection) {
                retry.dismiss();
            }
        }

        // The same port is reused so that the retry reaches the restarted server.
        server.start(ApiServer.DEFAULT_PORT);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isInitDone);
        assertTrue(activity.isInitDone());
        assertNotNull(((EscApplication) activity.getApplication()).getStages());
    }

    @Test
    public void bannerScreenShowsStoredBannerAndOpensItsLink() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(activity::isInitDone);
        BannerFragment banner = (BannerFragment) activity.getFragmentManager().findFragmentByTag("banner");
        ImageView image = (ImageView) banner.getView().findViewById(R.id.img_banner);
        // The decoded bitmap's width shows that the banner image itself reached the view.
        assertEquals(430, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        image.performClick();
        Intent link = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link must open the portal page on the local server's port.
        assertEquals("http://127.0.0.1:18080/web/portal.html", link.getDataString());
    }

    @Test
    public void debugTopScreenStartsStage1() throws Exception {
        // debugStages is static and outlives the test, so finally clears it even when an assertion
        // fails.
        AppUtils.debugStages = true;
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertTrue(activity.getFragmentManager().findFragmentByTag("top") instanceof TestFragment);

            activity.findViewById(R.id.btn_start).performClick();
            // idleFor also runs tasks posted with delays up to one second, which a plain idle
            // leaves waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Intent game = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(GameLoadingActivity.class.getName(), game.getComponent().getClassName());
            // The defaults 0 and false make these asserts fail when the extras are missing.
            assertEquals(1, game.getIntExtra("stageno", 0));
            assertTrue(game.getBooleanExtra("newgame", false));
        } finally {
            AppUtils.debugStages = false;
        }
    }
}
