/*
 * Handles in-app purchases for stages. onCreate adds the purchase fragment and starts billing
 * setup. A successful setup queries product details for every stored stage plus the bulk product
 * id. The query result updates prices in memory, the database and preferences, and collects owned
 * purchases not yet applied. Those purchases, or a new successful purchase, go to
 * PurchaseVerifyApi. On verification success the purchased stages are flagged in the database and
 * the activity result becomes RESULT_OK. An optional listener is told about the outcome, and a
 * single loading dialog is shown and hidden around each step.
 */
package jp.co.obraria.android.kidtreasure01.gui;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import jp.co.obraria.android.billing.BillingHelper;
import jp.co.obraria.android.billing.BillingListener;
import jp.co.obraria.android.billing.BillingResult;
import jp.co.obraria.android.billing.Purchase;
import jp.co.obraria.android.billing.SkuDetails;
import jp.co.obraria.android.escape.base.BaseActivity;
import jp.co.obraria.android.escape.b.DialogCallback;
import jp.co.obraria.android.escape.b.ProgressDialogFragment;
import jp.co.obraria.android.kidtreasure01.AppUtils;
import jp.co.obraria.android.kidtreasure01.EscApplication;
import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.android.kidtreasure01.StagePrefs;
import jp.co.obraria.android.kidtreasure01.api.PurchaseVerifyApi;
import jp.co.obraria.android.kidtreasure01.api.PurchaseVerifyRequest;
import jp.co.obraria.android.kidtreasure01.api.ResultListener;
import jp.co.obraria.android.kidtreasure01.db.StageDao;
import jp.co.obraria.android.kidtreasure01.entity.Stage;
import jp.co.obraria.android.kidtreasure01.screen.BuyStageFragment;
import jp.co.obraria.app.android.lib.commons.security.popgate.Codec;

public class PurchaseActivity extends BaseActivity implements BillingListener, DialogCallback, ResultListener {

	/**
	 * Optional receiver of forwarded billing outcomes, set through setListener; every call is
	 * null-checked.
	 */
	private BillingListener listener;
	boolean pending = false;
	private boolean fromGame = false;

	private BillingHelper billingHelper = new BillingHelper();
	private ArrayList skuList = null;
	/**
	 * Non-null while the loading dialog is shown; callers check it before showing so dialogs are
	 * not stacked.
	 */
	private ProgressDialogFragment loadingDialog = null;
	/**
	 * The verification in progress; null when idle, which makes onResult ignore callbacks after
	 * onDestroy has cancelled it.
	 */
	private PurchaseVerifyApi purchaseFlow = null;

	/**
	 * Reuses an already open loading dialog, for example the one opened by queryPurchases, and
	 * creates a new verifier whose result comes back to onResult.
	 */
	private void verifyPurchases(BillingResult result, ArrayList purchases) {
		if(loadingDialog == null) {
			showLoading(true);
		}
		purchaseFlow = new PurchaseVerifyApi((EscApplication)getApplication());
		purchaseFlow.setCallback(this);
		purchaseFlow.startVerify(result, purchases);
	}

	/**
	 * Hiding is null-safe and clears the field, so the next show creates a fresh dialog.
	 */
	private void showLoading(boolean show) {
		if(show) {
			loadingDialog = ProgressDialogFragment.newCancelableInstance(true);
			showDialog(loadingDialog, "loading");
		} else {
			if(loadingDialog != null) {
				loadingDialog.dismissAllowingStateLoss();
				loadingDialog = null;
			}
		}
	}

	/**
	 * Billing setup reports back through onSetupFinished, which starts the product query.
	 */
	private void initBilling() {
		billingHelper.init(this);
		final String payload = Codec.decode(AppUtils.getPayloadData());
		billingHelper.setup(this, payload);
	}

	@Override
	public String getScreenName() {
		return null;
	}

	@Override
	public void onDialogDismissed(DialogFragment dialog) {
	}

	@Override
	public void onDialogClick(DialogFragment dialog, int which) {
	}

	@Override
	public void onSetupFinished(BillingResult result) {

		AppUtils.debugLog("Setup finished.");

		if (result.isFailure()) {
			// Oh noes, there was a problem.
			showError("GooglePlay課金サービスの初期化に失敗しました。: " + result);
			return;
		}

		queryPurchases();
	}

	@Override
	public void onQueryDetailsFinished(BillingResult result, ArrayList details, ArrayList purchases) {

		AppUtils.debugLog("On query item detail finished.");

		StageDao stageDao = new StageDao(this);
		stageDao.openWritable();
		ArrayList purchaseList = new ArrayList();

		if (!result.isFailure() && details != null && details.size() != 0) {

			EscApplication application = (EscApplication)getApplication();
			for(SkuDetails product : (ArrayList<SkuDetails>)details) {
				if("jp.co.obraria.android.kidtreasure01.345".equals(product.getProductId())) {
					StagePrefs.saveBulkPrice(this, product.getPrice());
				} else {
					// Product ids are used as stage names for the lookup.
					Stage stage = application.getStageByName(product.getProductId());
					stage.price = product.getPrice();
					stageDao.updatePrice(product.getProductId(), product.getPrice());
				}
			}

			if(purchases != null) {
				AppUtils.debugLog("購入情報を復元します");
				for (Purchase purchase : (ArrayList<Purchase>)purchases) {
					if("jp.co.obraria.android.kidtreasure01.345".equals(purchase.getProductId())) {
						if(!StagePrefs.isBulkPurchased(this)) {
							purchaseList.add(purchase);
						}
					} else {
						if(!application.getStageByName(purchase.getProductId()).hidden) {
							purchaseList.add(purchase);
						}
					}
				}
			}
		} else {
			AppUtils.debugLog("価格情報取得失敗");
		}

		stageDao.close();

		if(purchaseList.size() > 0) {
			verifyPurchases(result, purchaseList);
		} else {
			if(this.listener != null) {
				this.listener.onQueryDetailsFinished(result, details, purchases);
			}
			showLoading(false);
		}
	}

	@Override
	public void onPurchaseFinished(BillingResult result, Purchase info) {
		if(result.isSuccess()) {
			ArrayList purchases = new ArrayList();
			purchases.add(info);
			verifyPurchases(result, purchases);
		} else if(this.listener != null) {
			listener.onPurchaseFinished(result, info);
		}
	}

	public void setListener(BillingListener listener) {
		this.listener = listener;
	}

	@Override
	public void onResult(boolean success) {
		if(purchaseFlow != null) {
			PurchaseVerifyRequest task = purchaseFlow.getVerifyTask();
			if(success) {
				EscApplication application = (EscApplication)getApplication();
				StageDao stageDao = new StageDao(this);
				stageDao.openWritable();

				for (Purchase purchase : (ArrayList<Purchase>) task.purchases) {
					if ("jp.co.obraria.android.kidtreasure01.345".equals(purchase.getProductId())) {
						StagePrefs.saveBulkPurchased(this, true);

						for (int i = 3; i <= 5; i++) {
							Stage stage = application.getStageById(i);
							stage.hidden = true;
							stageDao.updatePurchaseFlag(stage.productId, true);
						}
					} else {
						stageDao.updatePurchaseFlag(purchase.getProductId(), true);
						Stage stage = application.getStageByName(purchase.getProductId());
						stage.hidden = true;
					}
				}

				stageDao.close();
				this.setResult(RESULT_OK);
			} else {
				showError(purchaseFlow.getErrorMessage());
			}
			if(this.listener != null) {
				this.listener.onPurchaseFinished(task.purchase, (Purchase)task.purchases.get(0));
			}

			purchaseFlow = null;
			showLoading(false);
		}
	}

	/**
	 * Passes the given string to billingHelper.purchase.
	 */
	public void showMessage(String message) {
		billingHelper.purchase(this, message);
	}

	@Override
	public boolean hasSound() {
		return false;
	}

	@Override
	public boolean keepsSoundOnBack() {
		return false;
	}

	/**
	 * The stage list is read from the database once and cached. The bulk id is added only if
	 * absent, so repeated queries keep one copy: [a, b] becomes [a, b, bulk] and then stays that
	 * way.
	 */
	public void queryPurchases() {

		if(skuList == null) {
			StageDao stageDao = new StageDao(this);

			stageDao.openReadable();
			skuList = stageDao.getAllStages();
			stageDao.close();
		}

		if(skuList == null) {
			skuList = new ArrayList();
		}

		if (!skuList.contains("jp.co.obraria.android.kidtreasure01.345")) {
			skuList.add("jp.co.obraria.android.kidtreasure01.345");
		}

		if(loadingDialog == null) {
			showLoading(true);
		}
		billingHelper.queryDetails(skuList);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The superclass handler runs only when handleResult returns true.
		if (billingHelper != null) {
			if(billingHelper.handleResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_empty);

		// Only on a fresh start; after recreation the fragment manager restores the "purchase"
		// fragment.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.container, new BuyStageFragment(), "purchase").commit();
		}

		Intent intent = getIntent();
		if(intent != null) {
			if(intent.getBooleanExtra("fromgame", false)) {
				fromGame = true;
			}
		}

		// The default result; onResult changes it to RESULT_OK only after a verification succeeds.
		this.setResult(RESULT_CANCELED);

		initBilling();
	}

	/**
	 * Cancels a running verification and clears purchaseFlow, so a late onResult does nothing.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		billingHelper.dispose();

		if(purchaseFlow != null) {
			purchaseFlow.cancelTask();
			purchaseFlow = null;
		}
	}
}
