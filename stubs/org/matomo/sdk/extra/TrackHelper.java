// Stands in for org.matomo.sdk.extra.TrackHelper (Matomo Android SDK): builds screen views and events and hands them to a Tracker.
package org.matomo.sdk.extra;

import java.util.LinkedHashMap;
import java.util.Map;

import org.matomo.sdk.Tracker;

/**
 * Builds screen views and events as maps of named strings passed to Tracker.track, not the
 * library's TrackMe objects; events here take no name or value.
 */
public class TrackHelper {
    private TrackHelper() {
    }

    public static TrackHelper track() {
        return new TrackHelper();
    }

    public Screen screen(String path) {
        return new Screen(path);
    }

    public EventBuilder event(String category, String action) {
        return new EventBuilder(category, action);
    }

    public static class Screen {
        private final String path;
        private String title;

        Screen(String path) {
            this.path = path;
        }

        public Screen title(String title) {
            this.title = title;
            return this;
        }

        public void with(Tracker tracker) {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("type", "screen");
            params.put("path", path);
            params.put("title", title);
            tracker.track(params);
        }
    }

    public static class EventBuilder {
        private final String category;
        private final String action;

        EventBuilder(String category, String action) {
            this.category = category;
            this.action = action;
        }

        public void with(Tracker tracker) {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("type", "event");
            params.put("category", category);
            params.put("action", action);
            tracker.track(params);
        }
    }
}
