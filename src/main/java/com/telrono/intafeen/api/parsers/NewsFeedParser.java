/*
 * Converts the activities array of a news-feed response into a list of typed activity beans. Each
 * entry's time, user and type are read first, then the type string picks the parser for the
 * payload: VenueParser for checkins, tips and mayorships, UserParser for a friend, and
 * BadgeParser, CouponParser or PhotoParser for the rest. Entries whose JSON cannot be read are
 * logged and skipped, and unknown types are dropped, so the result can be shorter than the input
 * array.
 */
package com.telrono.intafeen.api.parsers;

import android.util.Log;

import com.telrono.intafeen.beans.ActivityBean;
import com.telrono.intafeen.beans.BadgeBean;
import com.telrono.intafeen.beans.CouponBean;
import com.telrono.intafeen.beans.PhotoBean;
import com.telrono.intafeen.beans.UserBean;
import com.telrono.intafeen.beans.VenueBean;
import com.telrono.intafeen.beans.activities.BadgeActivityBean;
import com.telrono.intafeen.beans.activities.CheckinActivityBean;
import com.telrono.intafeen.beans.activities.CouponActivityBean;
import com.telrono.intafeen.beans.activities.FriendshipActivityBean;
import com.telrono.intafeen.beans.activities.MayorshipActivityBean;
import com.telrono.intafeen.beans.activities.PhotoActivityBean;
import com.telrono.intafeen.beans.activities.StatusActivityBean;
import com.telrono.intafeen.beans.activities.TipActivityBean;
import com.telrono.intafeen.utils.ArabicStyle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeedParser {
	
	private static final String JSON_ACTIVITIES = "activities";
	private static final String JSON_ACTIVITY_TYPE = "type";
	private static final String JSON_ACTIVITY_TIME = "time";
	
	/**
	 * Returns null only when the activities key is missing or not an array; otherwise a list in
	 * input order, which may be empty.
	 */
	public static List<ActivityBean> parse(JSONObject responseObject) {
		JSONArray mJsonActivities;
		List<ActivityBean> mActivities = new ArrayList<ActivityBean>();
		try {
			mJsonActivities = responseObject.getJSONArray(JSON_ACTIVITIES);
		} catch (JSONException j) {
			return null;
		}
		for (int i = 0; i < mJsonActivities.length(); i++) {
			try {
				JSONObject mJsonActivity = mJsonActivities.getJSONObject(i);
				
				
				// A missing time or type ends up in the catch below and skips the entry. Time is
				// read as a string and converted to an Integer, so it must hold a decimal number.
				String timeS = mJsonActivity.getString(JSON_ACTIVITY_TIME);

				UserBean usr = UserParser.parseUser(mJsonActivity);

				String activityType = mJsonActivity
						.getString(JSON_ACTIVITY_TYPE);
				Integer time = Integer.parseInt(timeS);

				ActivityBean mActivity = null;
				
				// Types are matched exactly, except for coupons, where any type containing
				// "coupon" takes the coupon branch.
				if (activityType.compareTo("checkin") == 0) {
					
					VenueBean venue = VenueParser.parseVenue(mJsonActivity);
					String shout = null;
					// The shout is optional and reshaped for Arabic display when present, while
					// status messages and tips are required and reshaped the same way.
					if(mJsonActivity.has("shout"))
						shout = ArabicStyle.reshape(mJsonActivity.getString("shout"));
					mActivity = new CheckinActivityBean(usr, venue,time,shout);
					
				} else if (activityType.compareTo("friendship") == 0) {
					
					UserBean mFriend = UserParser.parseUser(mJsonActivity,
							"friend");
					mActivity = new FriendshipActivityBean(usr, mFriend,time);
					
				} else if (activityType.compareTo("status") == 0) {
					
					String statusMsg = ArabicStyle.reshape(mJsonActivity
							.getString("statusmsg"));
					mActivity = new StatusActivityBean(usr, statusMsg,time);
					
				} else if (activityType.compareTo("tip") == 0) {
					
					VenueBean mVenue = VenueParser.parseVenue(mJsonActivity);
					String tip = ArabicStyle.reshape(mJsonActivity.getString("tip"));
					
					mActivity = new TipActivityBean(usr, mVenue,tip,time);
				
				} else if(activityType.compareTo("mayorship")==0) {
					
					VenueBean mVenue = VenueParser.parseVenue(mJsonActivity);
					mActivity = new MayorshipActivityBean(usr,mVenue,time);
					
				} else if(activityType.compareTo("badge")==0) {
					
					BadgeBean mBadge = BadgeParser.parseBadge(mJsonActivity);
					mActivity = new BadgeActivityBean(usr,mBadge,time);
					
				} else if (activityType.contains("coupon")) {
					
					CouponBean mCoupon = CouponParser.parseCoupon(mJsonActivity);
					// "couponearned" and "couponredeemed" map to their own constants, and any
					// other coupon type counts as a new coupon. The coupon is read from the nested
					// coupon key and can be null if that object is absent or malformed; the
					// activity is added anyway.
					int type = CouponActivityBean.NEW_COUPON;
					if(activityType.equals("couponearned")) type = CouponActivityBean.EARNED_COUPON;
					else if(activityType.equals("couponredeemed")) type = CouponActivityBean.REDEEMED_COUPON;
					mActivity = new CouponActivityBean(usr,mCoupon,time,type);
					
				} else if(activityType.compareTo("photo")==0) {
					
					PhotoBean mPhoto = PhotoParser.parsePhoto(mJsonActivity);
					mActivity = new PhotoActivityBean(usr,mPhoto,time);
					
				}
				// A type that matches no branch leaves mActivity null, so that entry is dropped
				// without any log line.
				if (mActivity != null)
					mActivities.add(mActivity);
			} catch (JSONException j) {
				Log.d("api", "ignoring because " + j.toString());
			}
		}
		return mActivities;
	}
}
