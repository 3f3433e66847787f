/*
 * Stand-in for Google Analytics (not served), under the obfuscated name the app calls:
 * p = HitBuilders.ScreenViewBuilder.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class p {
    private final Map<String, String> params = new HashMap<String, String>();

    public p() {
        params.put("&t", "screenview");
    }

    /**
     * The hit's parameters.
     */
    public Map<String, String> a() {
        return new HashMap<String, String>(params);
    }
}
