// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (play-services-analytics, not
// usable here): hands out trackers; it sends nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;
    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /** Nothing is queued, so the dispatch period has nothing to act on. */
    public void setLocalDispatchPeriod(int seconds) {
    }

    /** Nothing is queued for sending, so there is nothing to dispatch. */
    public void dispatchLocalHits() {
    }

    /** A tracker for the configuration in the given xml resource (the resource is not read). */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
