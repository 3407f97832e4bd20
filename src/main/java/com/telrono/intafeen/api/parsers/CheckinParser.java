/*
 * Reads check-in responses in two ways. parseCheckinResult takes the "checkin" object, or
 * otherwise the "tips" object, and turns its mayorship type, badges, coupons and message into a
 * RewardBean. parseCheckin builds a CheckinActivityBean for a given user from the "checkin"
 * object's venue, time and optional shout. Badges are parsed through BadgeParser and venues
 * through VenueParser.
 */
package com.telrono.intafeen.api.parsers;

import com.telrono.intafeen.beans.BadgeBean;
import com.telrono.intafeen.beans.RewardBean;
import com.telrono.intafeen.beans.UserBean;
import com.telrono.intafeen.beans.VenueBean;
import com.telrono.intafeen.beans.activities.CheckinActivityBean;
import com.telrono.intafeen.utils.ArabicStyle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckinParser {
	
	public static final String JSON_CHECKIN = "checkin";
	private static final String JSON_CHECKIN_MAYORSHIP = "mayorship";
	private static final String JSON_CHECKIN_MAYORSHIP_TYPE = "type";
	private static final String JSON_CHECKIN_MAYORSHIP_TYPE_NO_CHANGE = "no change";
	private static final String JSON_CHECKIN_MAYORSHIP_TYPE_NEW = "new";
	private static final String JSON_CHECKIN_MAYORSHIP_TYPE_TAKEN = "taken";	
	private static final String JSON_CHECKIN_SHOUT = "shout";
	private static final String JSON_CHECKIN_TME = "time";
	private static final String JSON_MESSAGE = "message";
	public static final String JSON_TIPS = "tips";
	
	public static RewardBean parseCheckinResult(JSONObject jCheckinResult) {
		// "checkin" wins when both keys are present; with neither key the result is null.
		if (jCheckinResult.has(JSON_CHECKIN)) {
			return parseRewards(jCheckinResult, JSON_CHECKIN);
		} else if (jCheckinResult.has(JSON_TIPS)) {
			return parseRewards(jCheckinResult, JSON_TIPS);
		} else {
			return null;
		}
	}
	
	private static RewardBean parseRewards(JSONObject jCheckinResult, String key) {
		RewardBean result;
		try {
			Integer mayorshipStatus = null;
			List<BadgeBean> newAchievements = new ArrayList<BadgeBean>();
			JSONObject jCheckin = jCheckinResult.getJSONObject(key);
			
			if (jCheckin.has(JSON_CHECKIN_MAYORSHIP)) {
				JSONObject jMayorship = jCheckin.getJSONObject(JSON_CHECKIN_MAYORSHIP);
				if (jMayorship.has(JSON_CHECKIN_MAYORSHIP_TYPE)) {
					String type = jMayorship.getString(JSON_CHECKIN_MAYORSHIP_TYPE);
					// The three known type strings map to RewardBean constants. Any other type, or
					// a missing one, leaves mayorshipStatus null.
					if (type.equals(JSON_CHECKIN_MAYORSHIP_TYPE_NO_CHANGE)) {
						mayorshipStatus = RewardBean.MAYORSHIP_NOCHANGE;
					}
					else if (type.equals(JSON_CHECKIN_MAYORSHIP_TYPE_NEW)) {
						mayorshipStatus = RewardBean.MAYORSHIP_NEW;
					}
					else if (type.equals(JSON_CHECKIN_MAYORSHIP_TYPE_TAKEN)) {
						mayorshipStatus = RewardBean.MAYORSHIP_TAKEN;
					}
				}
			}
			if (jCheckin.has(BadgeParser.JSON_BADGES)) {
				JSONArray jBadges = jCheckin.getJSONArray(BadgeParser.JSON_BADGES);
				for (int i = 0; i < jBadges.length(); i++) {
					JSONObject jBadge =  jBadges.getJSONObject(i);
					// Badges that fail conversion are skipped. An array element that is not an
					// object throws instead, which nulls the whole reward.
					BadgeBean newBadge = BadgeParser.getBadgeFromJSONObject(jBadge);
					if (newBadge != null) {
						newAchievements.add(newBadge);
					}
				}
			}
			
			result = new RewardBean(mayorshipStatus, newAchievements);
			// Only a non-empty "coupons" array sets the flag; the coupon contents are not read.
			if (jCheckin.has("coupons")) {
				if (jCheckin.getJSONArray("coupons").length() > 0) {
					result.setGotCoupon(true);
				}
			}
			
			if (jCheckin.has(JSON_MESSAGE)) {
				String message = jCheckin.getString(JSON_MESSAGE);
				// An empty message is treated as absent and is not set.
				if (message.length() > 0) {
					result.setCheckinMessage(message);
				}
			}
			
		} catch (JSONException e) {
			result = null;
		}
		
		return result;
	}
	
	public static CheckinActivityBean parseCheckin(UserBean intafeener, JSONObject jCheckInfo) {
		CheckinActivityBean result = null;
		try {
			JSONObject checkin = jCheckInfo.getJSONObject(JSON_CHECKIN);

			if (checkin != null) {
				// VenueParser is given the checkin object itself, not a nested object taken from
				// it.
				VenueBean venue = VenueParser.parseVenue(checkin);

				String shout = null;
				if (checkin.has(JSON_CHECKIN_SHOUT)) shout = ArabicStyle.reshape(checkin.getString(JSON_CHECKIN_SHOUT));

				// "time" is required: if it is missing or non-numeric, getInt throws and the
				// result stays null. Shout is optional.
				Integer time = checkin.getInt(JSON_CHECKIN_TME);

				result = new CheckinActivityBean(intafeener, venue, time, shout);
			}
		} catch (JSONException e) {}

		return result;
	}
}
