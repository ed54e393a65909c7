// Stand-in for Google Analytics' EasyTracker (an analytics service that cannot be reached here).
// It tracks nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;

public class EasyTracker {

    private static EasyTracker instance;

    public static EasyTracker getInstance() {
        if (instance == null) {
            instance = new EasyTracker();
        }
        return instance;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
