/*
 * Contact form shown in a web view with JavaScript enabled; its close button goes back through the
 * activity.
 */
package jp.co.obraria.android.kidtreasure01.screen.settings;

import android.view.View;

import jp.co.obraria.android.escape.base.BaseWebFragment;
import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.android.kidtreasure01.AppUtils;
import jp.co.obraria.app.android.lib.commons.security.popgate.Codec;

public class ContactFragment extends BaseWebFragment implements View.OnClickListener {

    @Override
    protected String getUrl() {
        // The app key is encoded with Codec and appended as the id query parameter to the contact
        // URL resource.
        final String encodedAppKey = Codec.encode(AppUtils.getAppKey(getActivity()));
        return String.format("%s?id=%s", getString(R.string.url_contact), encodedAppKey);
    }

    @Override
    protected boolean isJavaScriptEnabled() {
        return true;
    }

    @Override
    protected boolean shouldOverrideUrl(String url) {
        return false;
    }

    @Override
    public String getScreenName() {
        return "Contact";
    }

    @Override
    public void initViews() {
        super.initViews();
        view.findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_close) {
            // Closing uses the activity's back handling, which removes this page when it was put
            // on the back stack, as OptionFragment does.
            getActivity().onBackPressed();
        }
    }

}
