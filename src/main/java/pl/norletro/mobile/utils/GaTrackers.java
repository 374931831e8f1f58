/*
 * Builds a Google Analytics tracker with exception reporting for an activity.
 */
package pl.norletro.mobile.utils;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

public class GaTrackers {

    public static Tracker getTracker(Activity activity) {
        // Enable validation logger
        GoogleAnalytics.getInstance(activity).getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        // Each call creates another tracker and sets the shared logger to verbose again, so
        // repeated calls yield separate trackers.
        Tracker tracker = GoogleAnalytics.getInstance(activity).newTracker("UA-XXXXXXXX-X");
        tracker.enableExceptionReporting(true);
        return tracker;
    }
}
