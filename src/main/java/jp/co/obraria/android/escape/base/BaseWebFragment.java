/*
 * Web page fragment: initViews configures the WebView and loads the subclass's URL with one extra
 * request header derived from the app key. BaseWebViewClient calls back into it to show or hide
 * the progress view, to pop this fragment for a menu URL, and to ask shouldOverrideUrl about other
 * URLs. The back key steps through web history before leaving the page.
 */
package jp.co.obraria.android.escape.base;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import jp.co.obraria.android.kidtreasure01.AppUtils;
import jp.co.obraria.android.kidtreasure01.R;
import jp.co.obraria.app.android.lib.commons.security.popgate.Codec;

public abstract class BaseWebFragment extends BaseFragment implements View.OnKeyListener {
    protected abstract String getUrl();

    private View progressView;
    private WebView webView;
    /**
     * Built with this fragment at field initialization; its page callbacks use progressView, which
     * initViews assigns.
     */
    final WebViewClient webViewClient = new BaseWebViewClient(this);
    private HashMap headers;

    protected void loadPage(WebView webView) {
        String url = getUrl();

        String appKey = AppUtils.getAppKey(getActivity());
        // Rebuilt on every load; the single header's value is the app key passed through
        // Codec.encode.
        headers = new HashMap();
        headers.put("X-Cy-Identify", Codec.encode(appKey));
        webView.loadUrl(url, headers);
    }

    protected void setProgressVisible(boolean visible) {
        if (visible) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.INVISIBLE);
        }
    }

    protected abstract boolean shouldOverrideUrl(String url);

    @Override
    public int getLayoutId() {
        return R.layout.fragment_web;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initViews() {
        // progressView must be set before loadPage, since the page-start callback dereferences it.
        progressView = view.findViewById(R.id.progress);

        // getWebView looks the view up each call; this field keeps the instance that onKey uses
        // for history.
        webView = getWebView();
        webView.setWebViewClient(webViewClient);
        webView.setOnKeyListener(this);
        // JavaScript stays off unless a subclass overrides isJavaScriptEnabled; wide viewport with
        // overview mode scales the page to fit the screen width.
        webView.getSettings().setJavaScriptEnabled(isJavaScriptEnabled());
        webView.getSettings().setLoadWithOverviewMode(true); // 全体を表示
        webView.getSettings().setUseWideViewPort(true); // 全体を表示

        loadPage(webView);
    }

    protected boolean isJavaScriptEnabled() {
        return false;
    }

    protected boolean isBackKeyEnabled() {
        return true;
    }

    public WebView getWebView() {
        return (WebView)view.findViewById(R.id.webView);
    }

    protected void dismissPage() {
        // This removes the page only when its fragment transaction was added to the back stack.
        getFragmentManager().popBackStack();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean res = false;
        // Back moves through web history first and is consumed only when there is a page to go
        // back to; otherwise the key passes on. The listener sees the key's down and up, and only
        // the down goes back.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && isBackKeyEnabled()) {
            if (webView.canGoBack()) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    webView.goBack();
                }
                res = true;
            }
        }
        return res;
    }
}
