/*
 * Parses tips, either one nested under a root key or an array under tips, into TipBean objects
 * with text reshaped by ArabicStyle and an author from UserParser.
 */
package com.telrono.intafeen.api.parsers;

import com.telrono.intafeen.beans.TipBean;
import com.telrono.intafeen.beans.UserBean;
import com.telrono.intafeen.utils.ArabicStyle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipParser {
	public static final String JSON_TIPS = "tips";
	public static final String JSON_TIP = "tip";

	private static final String JSON_TIP_ID = "id";
	private static final String JSON_TEXT = "text";
	private static final String JSON_TIME = "timeadded";

	public static TipBean parseTip(JSONObject json) {
		return parseTip(json, JSON_TIP);
	}

	/**
	 * With a rootName the tip fields come from that nested object, and with null they come from
	 * json itself. id, text and timeadded are required, with timeadded read as a string and
	 * converted by Integer.valueOf. The author is parsed from json, the outer object, not from the
	 * nested tip.
	 */
	public static TipBean parseTip(JSONObject json, String rootName) {
		TipBean mTip;
		try {
			JSONObject jTip = json;
			if (rootName != null)
				jTip = json.getJSONObject(rootName);
			String mId = jTip.getString(JSON_TIP_ID);
			Integer mTime = Integer.valueOf(jTip.getString(JSON_TIME));
			String mText = ArabicStyle.reshape(jTip.getString(JSON_TEXT));
			UserBean mAuther = UserParser.parseUser(json);

			mTip = new TipBean(mId, mText, mTime, mAuther);
		} catch (JSONException j) {
			return null;
		}
		return mTip;
	}

	/**
	 * Elements are parsed with a null root, so each one must hold the tip fields and its author
	 * together; elements that fail are skipped. Returns null only if tips is missing or not an
	 * array.
	 */
	public static List<TipBean> parseTipArray(JSONObject json) {
		List<TipBean> mTips = new ArrayList<TipBean>();
		JSONArray jTips;
		try {
			jTips = json.getJSONArray(JSON_TIPS);
		} catch (JSONException j) {
			return null;
		}
		for (int i = 0; i < jTips.length(); i++) {
			try {
				JSONObject jTip = jTips.getJSONObject(i);
				TipBean mTip = parseTip(jTip, null);
				if (mTip != null)
					mTips.add(mTip);
			} catch (JSONException j) {

			}
		}
		return mTips;
	}
}
