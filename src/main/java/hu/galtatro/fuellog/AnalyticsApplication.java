package hu.galtatro.fuellog;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application, holding the analytics tracker that the screens report to.
 */
public class AnalyticsApplication extends Application {
    private Tracker tracker;

    /**
     * Gets the default tracker, created on the first call.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.analytics_tracking_id));
        }
        return tracker;
    }
}
