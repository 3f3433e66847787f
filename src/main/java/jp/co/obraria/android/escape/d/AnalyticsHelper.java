/*
 * Keeps one process-wide tracker, built by initTracker from the R.xml.analytics configuration, and
 * sends screen names through it. initTracker must run before trackScreen, because trackScreen uses
 * the stored value without a null check.
 */
package jp.co.obraria.android.escape.d;

import android.app.Application;

import com.google.android.gms.analytics.l;
import com.google.android.gms.analytics.p;
import com.google.android.gms.analytics.u;

import jp.co.obraria.android.kidtreasure01.R;

public class AnalyticsHelper {

    private static u tracker = null;
    private static boolean enabled = true;

    private static synchronized u getTracker() {
        return tracker;
    }

    public static void initTracker(final Application app) {
        if (tracker == null) {
            final u t = l.a(app).a(R.xml.analytics);
            t.c(false);
            tracker = t;
        }
    }

    public static void trackScreen(final String screenName) {
        if (enabled) {
            final u tracker = getTracker();
            tracker.a(screenName);
            tracker.a(new p().a());
        }
    }

}
