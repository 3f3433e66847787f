/*
 * Fragment base that inflates the subclass's layout, stores it in view and then calls initViews,
 * and reports a screen name to analytics on start. Launching an activity through it clears the
 * host's sound-control flag, and a result coming back sets it again. Each cast assumes the host
 * activity is a BaseActivity and that the fragment is attached.
 */
package jp.co.obraria.android.escape.base;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.co.obraria.android.escape.d.AnalyticsHelper;
import jp.co.obraria.android.kidtreasure01.AppUtils;
import jp.co.obraria.android.kidtreasure01.EscApplication;

public abstract class BaseFragment extends Fragment {
    protected View view;

    abstract protected void initViews();

    abstract protected int getLayoutId();

    public BaseFragment() { }

    public EscApplication getApp() {
        // The cast assumes the application object is an EscApplication; getActivity is null once
        // detached.
        return (EscApplication) getActivity().getApplication();
    }

    protected void notifyShown() {
        ((BaseActivity) getActivity()).onFragmentAttached();
    }

    protected void notifyHidden() {
        ((BaseActivity) getActivity()).onFragmentDetached();
    }

    protected void showBannerFragment() {
        AppUtils.showBannerFragment(getFragmentManager(), getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ((BaseActivity) getActivity()).setControlSounds(true);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // view is assigned before initViews so subclasses can look up their widgets in it;
        // attachToRoot is false because the fragment manager adds the returned view.
        view = inflater.inflate(getLayoutId(), container, false);
        initViews();
        return view;
    }

    @Override
    public void onStart() {
        String screen = getScreenName();
        if (screen != null) {
            AnalyticsHelper.trackScreen(screen);
        }
        super.onStart();
    }

    @Override
    public void startActivity(Intent intent) {
        ((BaseActivity) getActivity()).setControlSounds(false);
        // Unlike the for-result launch, nothing here turns sound control back on after a plain
        // start.
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        ((BaseActivity) getActivity()).setControlSounds(false);
        super.startActivityForResult(intent, requestCode);
    }

    protected abstract String getScreenName();
}
