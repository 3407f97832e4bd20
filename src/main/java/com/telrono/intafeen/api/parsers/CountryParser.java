/*
 * Reads the "countries" array into CountryBean objects. Each needs an integer id, with an optional
 * code and an optional name reshaped through ArabicStyle. JSON errors are logged under the
 * "CountryParser" tag.
 */
package com.telrono.intafeen.api.parsers;

import android.util.Log;

import com.telrono.intafeen.beans.CountryBean;
import com.telrono.intafeen.utils.ArabicStyle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryParser {
	
	public static final String JSON_COUNTRY = "country";
	private static final String JSON_COUNTRIES = "countries";
	private static final String JSON_COUNTRY_ID = "id";
	private static final String JSON_COUNTRY_NAME = "name";
	private static final String JSON_COUNTRY_CODE = "code";
	
	public static List<CountryBean> parseCountryArray(JSONObject result) {
		List<CountryBean> resultArray = null;
		
		JSONArray array;
		try {
			array = result.getJSONArray(JSON_COUNTRIES);
			// An empty array returns null, the same as a missing key, because the list is created
			// only when elements exist.
			if (array.length() > 0) {
				resultArray = new ArrayList<CountryBean>();
			}
			for (int i = 0; i < array.length(); i++) {
				CountryBean country = getCountryFromJsonObject(array.getJSONObject(i));
				// An element that fails inside getCountryFromJsonObject is skipped. A non-object
				// element throws out of the loop instead, which makes the whole result null.
				if (country != null)
					resultArray.add(country);
			}
		} catch (JSONException e) {
			Log.d("CountryParser", e.toString() + " " + e.getMessage());
			resultArray = null;
		}
	
		return resultArray;
	}
	
	private static CountryBean getCountryFromJsonObject(JSONObject result) {
		CountryBean country = null;
		
		try {
			// The id is required: a missing or non-integer id logs the error and returns a null
			// country.
			Integer id = result.getInt(JSON_COUNTRY_ID);
			String code = null;
			if (result.has(JSON_COUNTRY_CODE)) code = result.getString(JSON_COUNTRY_CODE);
			String name = null;
			if (result.has(JSON_COUNTRY_NAME)) name = ArabicStyle.reshape(result.getString(JSON_COUNTRY_NAME));
	
			country = new CountryBean(id, name, code);
		} catch (JSONException e) {
			Log.d("CountryParser", e.toString() + " " + e.getMessage());
		}
		
		return country;
	}
}
