// Stands in for com.google.android.gms.analytics.GoogleAnalytics (Google Play services analytics): makes
// trackers whose hits are written to the log instead of sent to the tracking service.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private final Context context;

	private GoogleAnalytics(Context context) {
		this.context = context;
	}

	/**
	 * Holds no state but the context, so a new one serves as well as a shared one.
	 */
	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics(context);
	}

	/**
	 * Hits are logged as they are sent, so none wait for a dispatch: this and dispatchLocalHits have nothing to do.
	 */
	public void setLocalDispatchPeriod(int seconds) {
	}

	public void dispatchLocalHits() {
	}

	/**
	 * The resource is a string holding the tracking id.
	 */
	public Tracker newTracker(int trackingIdResId) {
		return new Tracker(context.getString(trackingIdResId));
	}
}
