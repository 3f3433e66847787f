/*
 * Stand-in for Google Analytics (not served), under the obfuscated name the app calls:
 * u = Tracker. Hits are recorded in memory only; nothing is sent.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class u {
    private String screenName = null;
    private final ArrayList<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    /**
     * Switches the tracker's own automatic tracking; the stand-in tracks nothing on its own.
     */
    public void c(boolean enabled) {
    }

    /**
     * The screen that the following hits belong to.
     */
    public void a(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Records one hit with the current screen name.
     */
    public void a(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hit.put("&cd", screenName);
        hits.add(hit);
    }
}
