/*
 * Web page screen whose title and URL come from arguments set by newInstance and read back in
 * onCreate. JavaScript is off, and the close button goes back through the activity.
 */
package jp.co.obraria.android.kidtreasure01.screen.settings;

import android.os.Bundle;
import android.view.View;

import jp.co.obraria.android.escape.base.BaseWebFragment;
import jp.co.obraria.android.kidtreasure01.R;

public class WebPageFragment extends BaseWebFragment implements View.OnClickListener {

    private String title;

    private String url;

    /**
     * Use this factory rather than the bare constructor: onCreate reads the name and url
     * arguments, and getArguments returns null when none were set.
     */
    public static WebPageFragment newInstance(String title, String url) {
        WebPageFragment fragment = new WebPageFragment();
        Bundle args = new Bundle();
        args.putString("name", title);
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getUrl() {
        return url;
    }

    @Override
    protected boolean isJavaScriptEnabled() {
        return false;
    }

    @Override
    protected boolean shouldOverrideUrl(String url) {
        return false;
    }

    @Override
    public String getScreenName() {
        // The screen name is the title given to newInstance, for example Term when opened from the
        // options menu.
        return title;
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
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        title = args.getString("name");
        url = args.getString("url");
    }
}
