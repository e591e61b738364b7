// Stands in for com.google.android.gms.analytics.GoogleAnalytics (Google Play services analytics): makes
// trackers whose hits are written to the log instead of sent to the tracking service.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	/**
	 * Holds no state, so a new one serves as well as a shared one.
	 */
	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics();
	}

	/**
	 * Hits are logged as they are sent, so none wait for a dispatch: this and dispatchLocalHits have nothing to do.
	 */
	public void setLocalDispatchPeriod(int seconds) {
	}

	public void dispatchLocalHits() {
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
