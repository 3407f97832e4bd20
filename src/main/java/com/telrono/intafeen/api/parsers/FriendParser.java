/*
 * Reads a friends response into a sectioned list, optionally preceded by a group of suggested
 * friends. Each entry becomes a FriendBean built from its user, its venue under "checkin" and an
 * optional status message reshaped with ArabicStyle, with UserParser and VenueParser doing the
 * user and venue parts.
 */
package com.telrono.intafeen.api.parsers;

import com.telrono.intafeen.R;
import com.telrono.intafeen.beans.ActivityBean;
import com.telrono.intafeen.beans.FriendBean;
import com.telrono.intafeen.beans.SectionedListBean;
import com.telrono.intafeen.beans.UserBean;
import com.telrono.intafeen.beans.VenueBean;
import com.telrono.intafeen.utils.ArabicStyle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendParser {
	private static final String JSON_FRIENDS = "friends";
	private static final String JSON_FRIENDS_LIST = "lists";
	private static final String JSON_FRIENDS_SUGGESTIONS = "suggestedFriends";
	private static final String JSON_FRIENDS_STATUS = "statusmsg";
	
	public static SectionedListBean parseFriendArray(JSONObject json) {
		return parseFriendArray(json,false);
	}
	/**
	 * With getSuggestions, both arrays come from the nested lists object, suggestedFriends first
	 * and then friends, so the suggestions group comes before the friends group. Without it,
	 * friends is read from json directly. A missing key anywhere makes the whole result null,
	 * while an empty array still adds an empty group.
	 */
	public static SectionedListBean parseFriendArray(JSONObject json,boolean getSuggestions) {
		JSONArray jFriends;
		SectionedListBean mFriends = new SectionedListBean();
		 
		try {
			if(getSuggestions) {
				JSONObject jLists = json.getJSONObject(JSON_FRIENDS_LIST);
				// the friends array is then read from the lists object
				json = jLists;
				if(jLists != null)
					jFriends = jLists.getJSONArray(JSON_FRIENDS_SUGGESTIONS);
				else jFriends = null;
				List<FriendBean> mFriendList = parseFriendList(jFriends);
				if(mFriendList!=null)
					mFriends.addGroup(ActivityBean.context.getString(R.string.suggested_friends_title), mFriendList);
			}
			jFriends = json.getJSONArray(JSON_FRIENDS);
			List<FriendBean> mFriendList = parseFriendList(jFriends);
			if (mFriendList != null)
				mFriends.addGroup(ActivityBean.context.getString(R.string.friends_title), mFriendList);
		} catch (JSONException j) {
			return null;
		}
		return mFriends;
		
	}
	
	/**
	 * Null input gives null, which the caller uses to skip adding a group. A JSONException while
	 * reading one entry skips only that entry. A missing status becomes an empty string, not null.
	 */
	private static List<FriendBean> parseFriendList(JSONArray jFriendList) {
		List<FriendBean> mFriendList = new ArrayList<FriendBean>();
		if(jFriendList==null)
			return null;
		for (int i = 0; i < jFriendList.length(); i++) {
			try {
				JSONObject jFriend = jFriendList.getJSONObject(i);
				UserBean mUser = UserParser.parseUser(jFriend, null);
				VenueBean mVenue = VenueParser.parseVenue(jFriend, "checkin");
				
				String sStatus = "";
				if(jFriend.has(JSON_FRIENDS_STATUS))
					sStatus = ArabicStyle.reshape(jFriend.getString(JSON_FRIENDS_STATUS));
				FriendBean mFriend = new FriendBean(mUser, mVenue, sStatus);
				
				mFriendList.add(mFriend);
			} catch (JSONException j) {
				continue;
			}
		}

		return mFriendList;
	}
}
