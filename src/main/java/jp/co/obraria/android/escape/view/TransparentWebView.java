/*
 * A WebView that can show a page over the screen's own background and can refuse drags.
 */
package jp.co.obraria.android.escape.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView drawn over the screen's own background. When not scrollable, drags are consumed so the
 * page stays where it is, while taps still reach it.
 */
public class TransparentWebView extends WebView {
    private boolean scrollable = true;

    public TransparentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initialize() {
        // Must be called after construction; the constructor alone leaves the default opaque
        // background.
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
        // The scroll bars follow the same switch, so none show when scrolling is off.
        setVerticalScrollBarEnabled(scrollable);
        setHorizontalScrollBarEnabled(scrollable);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_MOVE is consumed; down and up still reach the WebView, so a tap still
        // clicks.
        if (!scrollable && event.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
