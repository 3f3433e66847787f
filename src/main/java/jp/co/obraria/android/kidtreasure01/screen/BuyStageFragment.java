/*
 * Purchase screen that pages through the app's stages with PagerArrows and hands all billing work
 * to the hosting activity. The host must be a PurchaseActivity, because getActivity is cast to it.
 * initViews builds the pager from getApp().getStages() and registers a StoreListener, so purchase
 * results come back to this fragment. The restore button asks the activity to query existing
 * purchases, and the consume button is hidden.
 */
package jp.co.obraria.android.kidtreasure01.screen;

import android.view.View;

import jp.co.obraria.android.billing.PurchaseCallback;
import jp.co.obraria.android.escape.base.BaseFragment;
import jp.co.obraria.android.escape.d.PagerArrows;
import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.android.kidtreasure01.gui.PurchaseActivity;

public class BuyStageFragment extends BaseFragment implements View.OnClickListener {

    PagerArrows pageLoader;
    boolean purchasing = false;

    private PurchaseCallback billingListener = new StoreListener(this);

    @Override
    public String getScreenName() {
        return "BuyStage";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_buy;
    }

    @Override
    public void initViews() {
        view.findViewById(R.id.lay_root).setOnClickListener(this);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_restore).setOnClickListener(this);
        view.findViewById(R.id.btn_consume).setVisibility(View.GONE);

        pageLoader = new PagerArrows();
        pageLoader.bindViews(view);
        pageLoader.setAdapter(new BuyPagerAdapter(this, getApp()
                .getStages()));

        ((PurchaseActivity) getActivity()).setListener(billingListener);

    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.lay_root:
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_restore:
                restorePurchases();
                break;
            case R.id.btn_consume:
                onConsume();
                break;
            case R.id.btn_buy_bulk:
                buyStage();
                break;
            default:
                break;
        }
    }

    /**
     * Package-private listener built around this fragment, so that other classes in the package
     * can attach it.
     */
    final View.OnClickListener buyClickListener = new BuyClickListener(this);

    private void restorePurchases() {
        ((PurchaseActivity) getActivity()).queryPurchases();
    }

    private void buyStage() {
        ((PurchaseActivity) getActivity()).showMessage("jp.co.obraria.android.kidtreasure01.345");
    }

    private void onConsume() {
    }

}
