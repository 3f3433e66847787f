/*
 * Page-event handler for one BaseWebFragment: it shows the fragment's progress view when a page
 * starts, hides it when the page finishes or fails, and routes link navigation through the
 * fragment. A load error also hides the WebView itself, and nothing here shows it again.
 */
package jp.co.obraria.android.escape.base;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jp.co.obraria.android.kidtreasure01.AppUtils;

class BaseWebViewClient extends WebViewClient {
    final BaseWebFragment fragment;

    BaseWebViewClient(BaseWebFragment webFragment) {
        this.fragment = webFragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        fragment.setProgressVisible(false);
        super.onPageFinished(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        fragment.setProgressVisible(true);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        fragment.setProgressVisible(false);
        view.setVisibility(View.INVISIBLE);
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A URL ending in /menu pops the fragment and the load is cancelled; for example one
        // ending /menu/ or carrying a query does not match. Other URLs go to the subclass, and if
        // it declines, the default decision applies.
        boolean res = true;

        AppUtils.debugLog(url);

        if (url.endsWith("/menu")) {
            fragment.dismissPage();
        } else {
            if (fragment.shouldOverrideUrl(url)) {
                res = true;
            } else {
                res = super.shouldOverrideUrlLoading(view, url);
            }
        }

        return res;
    }
}
