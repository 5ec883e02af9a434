// Stands in for org.matomo.sdk.Tracker (Matomo Android SDK): keeps what it is asked to track in memory instead of sending it.
package org.matomo.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final String apiUrl;
    private final int siteId;
    private boolean optOut;
    private final List<Map<String, String>> tracked = Collections.synchronizedList(new ArrayList<>());

    Tracker(Matomo matomo, String apiUrl, int siteId) {
        this.apiUrl = apiUrl;
        this.siteId = siteId;
    }

    /**
     * Kept in memory only; the SDK also saves this choice in its preferences.
     */
    public void setOptOut(boolean optOut) {
        this.optOut = optOut;
    }

    /** Records one tracking call (its parameters by name); nothing is kept while opted out. */
    public Tracker track(Map<String, String> params) {
        if (!optOut) {
            Map<String, String> entry = new LinkedHashMap<>(params);
            entry.put("url", apiUrl);
            entry.put("idsite", String.valueOf(siteId));
            tracked.add(entry);
        }
        return this;
    }

    /** What was tracked so far, oldest first. */
    public List<Map<String, String>> getTracked() {
        return new ArrayList<>(tracked);
    }
}
