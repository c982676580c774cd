package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in of Google Analytics (a host service, not rebuilt here): hands out trackers that keep
 * their hits on this device.
 */
public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker newTracker(String propertyId) {
		return new Tracker(propertyId);
	}
}
