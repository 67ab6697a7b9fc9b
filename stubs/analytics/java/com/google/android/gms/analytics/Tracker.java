// Stand-in for com.google.android.gms.analytics.Tracker (play-services-analytics, not usable
// here): keeps the screen name and every hit it is given, so tests can read them; sends nothing.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    /** Key of the screen name in a kept hit (the tracker adds it when the hit is sent). */
    public static final String SCREEN_NAME = "screenName";

    private String mScreenName;
    private final List<Map<String, String>> mHits = new ArrayList<>();

    Tracker() {
    }

    /** No id is collected: nothing is sent. */
    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public synchronized void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public synchronized String getScreenName() {
        return mScreenName;
    }

    /** Keeps a copy of the hit, with the current screen name added. */
    public synchronized void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<>(hit);
        if (mScreenName != null) {
            kept.put(SCREEN_NAME, mScreenName);
        }
        mHits.add(kept);
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(mHits);
    }
}
