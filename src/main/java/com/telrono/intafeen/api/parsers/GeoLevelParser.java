/*
 * Parses lists of first-level or second-level geographic areas from server JSON. Each entry
 * becomes a CountryBean when it carries a code and a plain GeoLevelBean otherwise, with names
 * reshaped by ArabicStyle and parse errors logged at debug level.
 */
package com.telrono.intafeen.api.parsers;

import android.util.Log;

import com.telrono.intafeen.beans.CountryBean;
import com.telrono.intafeen.beans.GeoLevelBean;
import com.telrono.intafeen.utils.ArabicStyle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoLevelParser {
	public static final String JSON_GEOLEVEL1 = "geolevel1";
	public static final String JSON_GEOLEVEL2 = "geolevel2";

	public static final String JSON_GEOLEVEL1S = "geolevel1s";
	public static final String JSON_GEOLEVEL2S = "geolevel2s";

	private static final String JSON_GEOLEVEL_ID = "id";
	private static final String JSON_GEOLEVEL_CODE = "code";
	private static final String JSON_GEOLEVEL_NAME = "name";

	/**
	 * Level 1 reads geolevel1s and level 2 reads geolevel2s; any other level, a missing array or
	 * an element that is not an object gives null. An empty array also gives null, because the
	 * list is created only when there is at least one element.
	 */
	public static List<GeoLevelBean> parseGeoLevelArray(JSONObject json,
			short level) {
		List<GeoLevelBean> result = null;
		try {
			JSONArray jGeoLevels = null;
			if (level == 1)
				jGeoLevels = json.getJSONArray(JSON_GEOLEVEL1S);
			else if (level == 2)
				jGeoLevels = json.getJSONArray(JSON_GEOLEVEL2S);
			else
				return result;
			if (jGeoLevels.length() > 0)
				result = new ArrayList<GeoLevelBean>();
			// An entry without a readable id comes back from getGeoLevelFromJsonObject as null and
			// is added to the list as a null element, not skipped.
			for (int i = 0; i < jGeoLevels.length(); i++)
				result.add(getGeoLevelFromJsonObject(jGeoLevels.getJSONObject(i)));
		} catch (JSONException j) {
			String sError = j.toString() + " " + j.getMessage();
			Log.d("GeoLevelParser", sError);
			result = null;
		}
		return result;
	}

	private static GeoLevelBean getGeoLevelFromJsonObject(JSONObject jGeoLevel) {
		GeoLevelBean mGeoLevel = null;
		try {
			Integer mId = jGeoLevel.getInt(JSON_GEOLEVEL_ID);

			String sCode = null;
			if (jGeoLevel.has(JSON_GEOLEVEL_CODE))
				sCode = jGeoLevel.getString(JSON_GEOLEVEL_CODE);

			String sName = null;
			if (jGeoLevel.has(JSON_GEOLEVEL_NAME))
				sName = ArabicStyle.reshape(jGeoLevel.getString(JSON_GEOLEVEL_NAME));
			// The code alone decides whether the entry is a country; the name can still be null
			// here, since it is optional.
			if (sCode != null)
				mGeoLevel = new CountryBean(mId, sName, sCode);
			else
				mGeoLevel = new GeoLevelBean(mId, sName);

		} catch (JSONException j) {
			String sError = j.toString() + " " + j.getMessage();
			Log.d("GeoLevelParser", sError);
		}
		return mGeoLevel;
	}
}
