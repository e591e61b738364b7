// Stands in for com.google.android.gms.analytics.HitBuilders (Google Play services analytics): builds the
// parameter maps of event and screen view hits.
package com.google.android.gms.analytics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

	public static class EventBuilder {

		private final Map<String, String> params = new LinkedHashMap<String, String>();

		public EventBuilder() {
			params.put("type", "event");
		}

		public EventBuilder setCategory(String category) {
			params.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			params.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			params.put("label", label);
			return this;
		}

		/**
		 * Returns the builder's own map, which later setters change; the library's build returns a
		 * copy.
		 */
		public Map<String, String> build() {
			return params;
		}
	}

	public static class ScreenViewBuilder {

		public Map<String, String> build() {
			return Collections.singletonMap("type", "screenview");
		}
	}
}
