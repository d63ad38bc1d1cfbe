/*
 * Keeps the fixed list of step 1's environments and looks up a base URL by its display name.
 */
package com.renbedex.addDefaultConsent.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class InstanceUtil {

	/**
	 * Step 1's environment names, in the order the combo shows them, to base URLs ending with "/".
	 * The last entry has no URL: Process1 takes it from its own field.
	 */
	public static final Map<String, String> endPointList = new LinkedHashMap<>();

	static {
		endPointList.put("US Sandbox", "https://sandbox.renbedex.com/");
		endPointList.put("US Production", "https://apps.renbedex.com/");
		endPointList.put("EU Sandbox", "https://sandbox.eu.renbedex.com/");
		endPointList.put("EU Production", "https://apps.eu.renbedex.com/");
		endPointList.put("--Specify your own (for on-prem users)--", "");
	}

	/**
	 * Answers null for a name that is not in the map, and the empty string for the own-URL entry.
	 */
	public static String getUrlByKey(String key) {
		return endPointList.get(key);
	}
}
