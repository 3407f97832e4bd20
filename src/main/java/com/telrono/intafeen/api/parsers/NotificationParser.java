/*
 * Reads the notifications array into NotificationBean objects in which every field is optional.
 * The user and venue parts are handed to UserParser and VenueParser on the notification object
 * itself, once their key is present.
 */
package com.telrono.intafeen.api.parsers;

import com.telrono.intafeen.beans.NotificationBean;
import com.telrono.intafeen.beans.UserBean;
import com.telrono.intafeen.beans.VenueBean;
import com.telrono.intafeen.utils.ArabicStyle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationParser {

	private static final String JSON_NOTIFICATIONS = "notifications";

	private static final String JSON_NOTIFICATION_ID = "id";
	private static final String JSON_NOTIFICATION_TYPE = "type";
	private static final String JSON_NOTIFICATION_USER = "user";
	private static final String JSON_NOTIFICATION_MSG = "msg";
	private static final String JSON_NOTIFICATION_TIME = "time";
	private static final String JSON_NOTIFICATION_VENUE = "venue";
	
	
	/**
	 * Null means the notifications key is missing or not an array; bad entries are skipped
	 * individually, so an empty list is also possible.
	 */
	public static List<NotificationBean> parseNotificationArray(JSONObject jRes) {
		List<NotificationBean> mNotifications = new ArrayList<NotificationBean>();
		JSONArray jNotifications;
		try {
			 jNotifications = jRes.getJSONArray(JSON_NOTIFICATIONS);
		} catch (JSONException e) {
			return null;
		}
		
		for(int i=0;i<jNotifications.length();i++) {
			try {
				JSONObject jNotification = jNotifications.getJSONObject(i);
				NotificationBean mNotification = getNotificationFromJsonObject(jNotification);
				if(mNotification!=null)
					mNotifications.add(mNotification);
			} catch(JSONException j) {
				continue;
			}
		}
		return mNotifications;
	}
	
	/**
	 * Each field is read only if its key exists and is left null otherwise, so an empty object
	 * yields a bean whose fields are all null. A present key of the wrong type, such as a
	 * non-numeric id or time, throws and makes this return null, which drops the entry.
	 */
	private static NotificationBean getNotificationFromJsonObject(JSONObject jNotification) {
		try {
			Integer mId = null;
			if(jNotification.has(JSON_NOTIFICATION_ID))
				mId = jNotification.getInt(JSON_NOTIFICATION_ID);
			
			String strType = null;
			if(jNotification.has(JSON_NOTIFICATION_TYPE))
				strType = jNotification.getString(JSON_NOTIFICATION_TYPE);
			
			UserBean mUser = null;
			if(jNotification.has(JSON_NOTIFICATION_USER))
				mUser = UserParser.parseUser(jNotification);
			
			String mMsg = null;
			if(jNotification.has(JSON_NOTIFICATION_MSG))
				mMsg = ArabicStyle.reshape(jNotification.getString(JSON_NOTIFICATION_MSG));
			
			Integer mTime = null;
			if(jNotification.has(JSON_NOTIFICATION_TIME))
				mTime = jNotification.getInt(JSON_NOTIFICATION_TIME);
			
			VenueBean mVenue = null;
			if(jNotification.has(JSON_NOTIFICATION_VENUE))
				mVenue = VenueParser.parseVenue(jNotification);
			
			return new NotificationBean(mId, mUser, mMsg,strType, mTime, mVenue);
			
		} catch(JSONException j) {
		}
		return null;
	}
}
