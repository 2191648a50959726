package com.facebook.model;

import org.json.JSONObject;

/** Stand-in for the Facebook SDK 3's graph object, which is not served here. */
public interface GraphObject {
	/**
	 * Only this method is declared; the SDK's interface also has getProperty, setProperty, cast
	 * and asMap.
	 */
	JSONObject getInnerJSONObject();
}
