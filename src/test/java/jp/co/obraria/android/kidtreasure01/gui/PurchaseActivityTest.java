/*
 * Drives PurchaseActivity through the intent that MainActivity's stage select sends.
 * BillingHelper's static hooks set the store prices (setTestDetails) and a purchase the store
 * reports (setTestPurchase). Helpers read the single pager page, a cell's stage button and price
 * label, and each stage as the application holds it and as the database holds it. Each test can
 * then check that a purchase changes both or neither. Hooks and the AsyncTask executor are static,
 * so they are reset after every test.
 */
package jp.co.obraria.android.kidtreasure01.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

import jp.co.obraria.android.billing.BillingHelper;
import jp.co.obraria.android.billing.Purchase;
import jp.co.obraria.android.billing.SkuDetails;
import jp.co.obraria.android.kidtreasure01.AppTest;
import jp.co.obraria.android.kidtreasure01.EscApplication;
import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.android.kidtreasure01.StagePrefs;
import jp.co.obraria.android.kidtreasure01.db.StageDao;
import jp.co.obraria.android.kidtreasure01.entity.Stage;

/**
 * The purchase screen as stage select's buy button starts it, against the billing stand-in (unpaid
 * unless a test's own call says otherwise) and the verification stand-in (always refuses).
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest extends AppTest {
    /**
     * A product id is this prefix plus a stage number, as purchase and the price test build them;
     * BULK is the one product covering stages 3 to 5.
     */
    private static final String PID = "jp.co.obraria.android.kidtreasure01.";
    private static final String BULK = PID + "345";
    /**
     * The six cells of a page in stage order: cell 0 holds the first stage on sale, so with stages
     * from 3, cell 1 is stage 4.
     */
    private static final int[] CELLS = {R.id.cell_01, R.id.cell_02, R.id.cell_03, R.id.cell_04,
            R.id.cell_05, R.id.cell_06};

    /**
     * JUnit makes a new instance for each test, so the intent is shared only by calls within one
     * test, as when the first test opens the screen twice.
     */
    private Intent intent;

    @After
    public void resetBilling() {
        BillingHelper.setTestDetails(null);
        BillingHelper.setTestPurchase(null);
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    /** Starts the app, opens stage select, presses its buy button; returns the screen it starts, not yet created. */
    private ActivityController<PurchaseActivity> purchaseScreen() throws Exception {
        // MainActivity is built only on the first call; later calls reuse the intent without
        // loading the stage list again.
        if (intent == null) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor(main::isInitDone);
            main.findViewById(R.id.btn_newgame).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(R.id.btn_buy).performClick();
            // btn_buy is on the stage select screen that btn_newgame opens, so the idle between
            // the two clicks must let that screen appear.
            intent = shadowOf(main).getNextStartedActivity();
            assertEquals(PurchaseActivity.class.getName(), intent.getComponent().getClassName());
        }
        // Returned uncreated so a test can step the lifecycle itself and hook in before the first
        // layout.
        return Robolectric.buildActivity(PurchaseActivity.class, intent);
    }

    private PurchaseActivity open() throws Exception {
        return purchaseScreen().setup().get();
    }

    private static View page(Activity a) {
        // Child 0 is the only page in these tests, since the six stages fit one page.
        return ((ViewPager) a.findViewById(R.id.viewpager)).getChildAt(0);
    }

    private static View button(Activity a, int cell) {
        // A cell's stage button carries its Stage as the view tag.
        return page(a).findViewById(CELLS[cell]).findViewById(R.id.btn_stage);
    }

    private static String price(Activity a, int cell) {
        // Cell -1 selects the bulk price label instead of a cell's label.
        View v = cell < 0 ? page(a).findViewById(R.id.text_bulk_price)
                : page(a).findViewById(CELLS[cell]).findViewById(R.id.text_price);
        return ((TextView) v).getText().toString();
    }

    private static Stage stage(int no) {
        return ((EscApplication) RuntimeEnvironment.getApplication()).getStageById(no);
    }

    /** The stage's row as the database holds it (purchase_flag is read into hidden). */
    private static Stage stored(int no) {
        // Opened and closed on each call, so every call sees the rows as written by then.
        StageDao dao = new StageDao(RuntimeEnvironment.getApplication());
        dao.openReadable();
        ArrayList<Stage> all = dao.getAll();
        dao.close();
        for (Stage s : all) {
            if (s.stageNo == no) {
                return s;
            }
        }
        return null;
    }

    private static Purchase purchase(String sku) throws Exception {
        // A purchase record whose JSON holds the product id and a token, with a signature;
        // verification later decides whether it counts.
        return new Purchase(sku, "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token\"}", "sig");
    }

    @Test
    public void opensWithLoadedStagesInPagesOfSixAndCloses() throws Exception {
        // Stopped after start so the listener below is attached before the first layout pass.
        ActivityController<PurchaseActivity> controller = purchaseScreen().create().start();
        PurchaseActivity a = controller.get();
        // The labels of the first frame, drawn before the store answers.
        String[] first = new String[2];
        // Runs on every layout, but only the first pass that has a page records, so later updates
        // from the store do not overwrite the first labels.
        a.findViewById(R.id.viewpager).getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (first[0] == null && page(a) != null) {
                first[0] = price(a, 0);
                first[1] = price(a, -1);
            }
        });
        controller.postCreate(null).resume().visible();
        // Before the store answers, both the cell and the bulk label show the price_get text.
        assertEquals(a.getString(R.string.price_get), first[0]);
        assertEquals(a.getString(R.string.price_get), first[1]);

        // Stages 3 to 8 fill the six cells of the one page; the store gave no price.
        ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
        // One page only, so both arrows stay invisible and the right arrow leaves the pager on
        // page 0.
        assertEquals(1, pager.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(i + 3, ((Stage) button(a, i).getTag()).stageNo);
            // setTestDetails is never called here, so every price falls back to err_price while
            // the bulk button stays usable.
            assertEquals(a.getString(R.string.err_price), price(a, i));
        }
        assertEquals(a.getString(R.string.err_price), price(a, -1));
        View bulk = page(a).findViewById(R.id.btn_buy_bulk);
        assertTrue(bulk.getVisibility() == View.VISIBLE && bulk.isEnabled());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.img_arrow_l).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.img_arrow_r).getVisibility());
        a.findViewById(R.id.img_arrow_r).performClick();
        assertEquals(0, pager.getCurrentItem());

        a.findViewById(R.id.btn_back).performClick();
        assertTrue(a.isFinishing());
        // The second open reuses the cached intent; tapping the root layout also closes the screen
        // and reports cancel.
        PurchaseActivity b = open();
        b.findViewById(R.id.lay_root).performClick();
        assertTrue(b.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
    }

    @Test
    public void buyingAStageOrTheBulkEndsNotPurchased() throws Exception {
        PurchaseActivity a = open();
        // Kept so the assertSame below proves that neither purchase attempt rebuilt the page.
        View shown = page(a);
        button(a, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        page(a).findViewById(R.id.btn_buy_bulk).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(shown, page(a));
        assertNull(a.getFragmentManager().findFragmentByTag("error"));
        assertNull(a.getFragmentManager().findFragmentByTag("loading"));
        for (int no = 3; no <= 5; no++) {
            // hidden false in both the application and the database means nothing was unlocked.
            assertFalse(stage(no).hidden || stored(no).hidden);
        }
        assertFalse(StagePrefs.isBulkPurchased(a));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    @Test
    public void restoreQueriesTheStoreAgainAndUnlocksNothing() throws Exception {
        PurchaseActivity a = open();
        View shown = page(a);
        a.findViewById(R.id.btn_restore).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Restore rebuilds the page, so a new view object replaces the one kept above.
        assertNotSame(shown, page(a));
        assertNull(a.getFragmentManager().findFragmentByTag("loading"));
        assertNull(a.getFragmentManager().findFragmentByTag("error"));
        for (int no = 3; no <= 8; no++) {
            assertFalse(stage(no).hidden || stored(no).hidden);
        }
    }

    @Test
    public void reportedPurchaseIsRefusedByTheVerification() throws Exception {
        // PID + 4 is stage 4's product, the stage in cell 1.
        BillingHelper.setTestPurchase(purchase(PID + 4));
        PurchaseActivity a = open();
        button(a, 1).performClick();
        // The verification answer arrives later from the background, so the test polls for the
        // error dialog.
        waitFor(() -> a.getFragmentManager().findFragmentByTag("error") != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The refusal message is compared verbatim.
        assertEquals("購入情報を確認できませんでした。", shadowOf(dialog).getMessage().toString());
        assertFalse(stage(4).hidden || stored(4).hidden);
        // The button stays enabled, so the stage can be bought again.
        assertTrue(button(a, 1).isEnabled());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }

    /**
     * The store reports a purchase of sku through the button; the verification request is held
     * back while the test reports it passed, and the stand-in's own refusal comes after it.
     */
    private static void buyWithPassedVerification(PurchaseActivity a, View button, String sku) throws Exception {
        BillingHelper.setTestPurchase(purchase(sku));
        // PausedExecutorService keeps AsyncTasks queued until runAll, so the test can report a
        // pass before the verification task finishes.
        PausedExecutorService verification = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(verification);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Proves that the click did start a verification task.
        assertTrue(verification.hasQueuedTasks());
        a.onResult(true);
        // The queued refusal runs after the pass; the asserts that follow in the callers show it
        // does not undo the unlock.
        verification.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passedVerificationUnlocksTheStageAndTheBulk() throws Exception {
        PurchaseActivity a = open();
        buyWithPassedVerification(a, button(a, 1), PID + 4);
        // hidden true both in memory and in the database is the unlocked state.
        assertTrue(stage(4).hidden && stored(4).hidden);
        assertFalse(stage(3).hidden || stored(3).hidden);
        assertFalse(button(a, 1).isEnabled());
        // One of stages 3 to 5 owned still leaves the bulk on sale.
        assertTrue(page(a).findViewById(R.id.btn_buy_bulk).isEnabled());
        // A passed purchase reports RESULT_OK to the caller.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

        buyWithPassedVerification(a, page(a).findViewById(R.id.btn_buy_bulk), BULK);
        for (int no = 3; no <= 5; no++) {
            assertTrue(stage(no).hidden && stored(no).hidden);
        }
        // Stage 6 is outside the bulk and stays locked.
        assertFalse(stage(6).hidden || stored(6).hidden);
        assertTrue(StagePrefs.isBulkPurchased(a));
        // Once the bulk is owned, its button is disabled.
        assertFalse(page(a).findViewById(R.id.btn_buy_bulk).isEnabled());
    }

    @Test
    public void storePricesShowAndAreStored() throws Exception {
        ArrayList<SkuDetails> details = new ArrayList<SkuDetails>();
        // One detail per product, each JSON with a price made of ¥ and its id, so every label can
        // be matched to its product.
        for (String id : Arrays.asList("3", "4", "5", "6", "7", "8", "345")) {
            details.add(new SkuDetails(PID + id, "{\"productId\":\"" + PID + id + "\",\"price\":\"¥" + id + "\"}"));
        }
        BillingHelper.setTestDetails(details);
        PurchaseActivity a = open();

        for (int no = 3; no <= 8; no++) {
            assertEquals("¥" + no, price(a, no - 3));
            // Prices are copied into the Stage objects and the database rows, and the bulk price
            // into StagePrefs.
            assertEquals("¥" + no, stage(no).price);
            assertEquals("¥" + no, stored(no).price);
        }
        assertEquals("¥345", price(a, -1));
        assertEquals("¥345", StagePrefs.getBulkPrice(a));
    }
}
