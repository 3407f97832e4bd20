/*
 * Turns badge JSON into BadgeBean objects from a badge wrapped under "badge", a bare badge object,
 * or the "badges" array. CheckinParser reuses getBadgeFromJSONObject. Name and description pass
 * through ArabicStyle.reshape. A JSONException is swallowed and gives null for that badge.
 */
package com.telrono.intafeen.api.parsers;

import com.telrono.intafeen.beans.BadgeBean;
import com.telrono.intafeen.utils.ArabicStyle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BadgeParser {
	
	public static final String JSON_BADGES = "badges";
	private static final String JSON_BADGE = "badge";
	
	
	private static final String JSON_BADGE_ID = "id";
	private static final String JSON_BADGE_NAME = "name";
	private static final String JSON_BADGE_DESCRIPTION = "description";
	private static final String JSON_BADGE_ICON = "icon";
	
	public static BadgeBean parseBadge(JSONObject jBadge) {
		BadgeBean result = null;
		
		// Without the "badge" key, null is returned without any parsing.
		if (jBadge.has(JSON_BADGE)) {
			try {
				JSONObject jElement = jBadge.getJSONObject(JSON_BADGE);
				
				result = getBadgeFromJSONObject(jElement);
				
				
			} catch (JSONException e) {} 
		}
		
		return result;
	}
	
	public static BadgeBean getBadgeFromJSONObject(JSONObject jBadge) {
		BadgeBean result = null;
		
		try {
			// All four fields are required; if any one is missing, getString throws and the method
			// returns null.
			String id = jBadge.getString(JSON_BADGE_ID);
				String name = ArabicStyle.reshape(jBadge.getString(JSON_BADGE_NAME));
				String description = ArabicStyle.reshape(jBadge.getString(JSON_BADGE_DESCRIPTION));
				String icon = jBadge.getString(JSON_BADGE_ICON);

				// The id arrives as a string and is parsed, so "42" becomes 42. A non-numeric id
				// throws NumberFormatException, which the JSONException catch does not handle.
				Integer intId = (id == null) ? null : Integer.parseInt(id);
				result = new BadgeBean(intId, name, description, icon);
			
		} catch (JSONException e) {}
		
		return result;
	}
	
	public static List<BadgeBean> parseBadgeArray(JSONObject data) {
		List<BadgeBean> result = new ArrayList<BadgeBean>();
		
		JSONArray jArray;
		
		try {
			jArray = data.getJSONArray(JSON_BADGES);			
		} catch (JSONException e) {
			// A missing or non-array "badges" value returns null, which is distinct from the empty
			// list returned when no badge parses.
			return null;
		}
		
		for (int i = 0; i < jArray.length(); i++) {
			
			try {
				JSONObject jElement = jArray.getJSONObject(i);
				BadgeBean badge = getBadgeFromJSONObject(jElement);
				
				// Elements that fail to parse are dropped, so the list can be shorter than the
				// JSON array.
				if (badge != null) {
					result.add(badge);
				}
			} catch (JSONException e) {}
		}
		
		return result;
	}
}
