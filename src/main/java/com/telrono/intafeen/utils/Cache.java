/*
 * Process-wide in-memory store that hands objects between activities and services by key (for
 * example "profile_42" or "notifications"). Entries live until the process ends or the key is
 * overwritten.
 */
package com.telrono.intafeen.utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class Cache {

	private static final Map<String, Object> cache = Collections.synchronizedMap(new HashMap<String, Object>());

	public static void addToCache(String key, Object value) {
		cache.put(key, value);
	}

	/** Returns the object stored under key, or null if there is none. */
	public static Object readFromCache(String key) {
		return cache.get(key);
	}
}
