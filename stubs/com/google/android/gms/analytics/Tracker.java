/* Stand-in for Google Analytics' Tracker: sends no hit anywhere. */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> hit) {
	}
}
