/*
 * Stand-in for Google Analytics (not served), under the obfuscated name the app calls:
 * l = GoogleAnalytics. Trackers record their hits in memory only; nothing is sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class l {
    private static l instance = null;

    /**
     * The one analytics object of the process.
     */
    public static synchronized l a(Context context) {
        if (instance == null) {
            instance = new l();
        }
        return instance;
    }

    /**
     * A new tracker for the given tracker configuration (an xml resource).
     */
    public u a(int configResId) {
        // The resource id is ignored here and an unconfigured tracker is returned, whereas
        // GoogleAnalytics.newTracker reads the tracker settings from that xml.
        return new u();
    }
}
