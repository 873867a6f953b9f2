package com.dh.framework.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON parameter of a plugin event: Builder().put(k, v)...toString().
 */
public class DHPluginParam {
	private final JSONObject json = new JSONObject();

	public static DHPluginParam Builder() {
		return new DHPluginParam();
	}

	public DHPluginParam put(String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
