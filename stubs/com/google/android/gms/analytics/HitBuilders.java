package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Stand-in of Google Analytics' hit builders: a hit is a map of its parameters. */
public class HitBuilders {

	public static class ScreenViewBuilder {
		private final Map<String, String> params = new HashMap<String, String>();

		public ScreenViewBuilder() {
			params.put("type", "screenview");
		}

		public ScreenViewBuilder setNewSession() {
			params.put("session", "start");
			return this;
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(params);
		}
	}
}
