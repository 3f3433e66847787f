/*
 * Options menu that opens the manual, three web pages and the contact form in the container on top
 * of itself. Each screen is added rather than replacing this one and is pushed on the back stack,
 * so back returns here. The manual opens without a transition and hides mainPanel while shown;
 * ManualFragment makes it visible again through setPanelVisible when its view is destroyed.
 */
package jp.co.obraria.android.kidtreasure01.screen.settings;

import android.app.FragmentTransaction;
import android.view.View;

import jp.co.obraria.android.escape.base.BaseFragment;
import jp.co.obraria.android.kidtreasure01.R;

public class OptionFragment extends BaseFragment implements View.OnClickListener {

    private View mainPanel;

    /**
     * INVISIBLE keeps the panel's space in the layout while hidden. Call only after initViews has
     * set mainPanel.
     */
    public void setPanelVisible(boolean visible) {
        if (visible) {
            mainPanel.setVisibility(View.VISIBLE);
        } else {
            mainPanel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public String getScreenName() {
        return "Option";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_option;
    }

    @Override
    public void initViews() {
        view.findViewById(R.id.lay_root).setOnClickListener(this);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        view.findViewById(R.id.btn_manual).setOnClickListener(this);
        view.findViewById(R.id.btn_term).setOnClickListener(this);
        view.findViewById(R.id.btn_policy).setOnClickListener(this);
        view.findViewById(R.id.btn_tokusho).setOnClickListener(this);
        view.findViewById(R.id.btn_contact).setOnClickListener(this);

        mainPanel = view.findViewById(R.id.main_panel);
        setPanelVisible(true);
    }

    @Override
    public void onClick(View v) {
        BaseFragment fragment = null;
        switch (v.getId()) {
            // The root layout and the back button both go back and return before any transaction
            // is built.
            case R.id.lay_root:
            case R.id.btn_back:
                getActivity().onBackPressed();
                return;
            case R.id.btn_manual:
                fragment = new ManualFragment();
                break;
            case R.id.btn_term:
                fragment = WebPageFragment.newInstance("Term", getString(R.string.url_term));
                break;
            case R.id.btn_policy:
                fragment = WebPageFragment.newInstance("PrivacyPolicy",
                        getString(R.string.url_privacypolicy));
                break;
            case R.id.btn_tokusho:
                fragment = WebPageFragment.newInstance("Tokushohou",
                        getString(R.string.url_tokusho));
                break;
            case R.id.btn_contact:
                fragment = new ContactFragment();
                break;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // The manual gets no open transition, unlike the web pages and the contact form.
        if (fragment instanceof ManualFragment) {
            setPanelVisible(false);
            transaction.add(R.id.container, fragment);
        } else {
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.add(R.id.container, fragment);
        }
        // A null name adds an unnamed back stack entry, so one back press removes just the added
        // screen.
        transaction.addToBackStack(null);
        transaction.commit();
    }

}
