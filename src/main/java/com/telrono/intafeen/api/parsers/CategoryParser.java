/*
 * Builds CategoryBean objects from category JSON. parseCategory reads the wrapped
 * "primarycategory" object. parseCategories and parseElementCategory call each other to build a
 * tree from the "categories" array and nested "subcategories" arrays. Display names pass through
 * ArabicStyle.reshape. A JSON error turns that category into null, which the list builder skips.
 */
package com.telrono.intafeen.api.parsers;

import com.telrono.intafeen.beans.CategoryBean;
import com.telrono.intafeen.utils.ArabicStyle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryParser {
	
	private static final String JSON_CATEGORY = "primarycategory";
	private static final String JSON_CATEGORY_ID = "id";
	private static final String JSON_CATEGORY_FULL_PATH_NAME = "fullpathname";
	private static final String JSON_CATEGORY_NAME = "name";
	private static final String JSON_CATEGORY_NODE_NAME = "nodename";
	private static final String JSON_CATEGORY_ICON = "iconurl";
	
	private static final String CATEGORIES_KEY = "categories";
	private static final String SUBCATEGORIES_KEY = "subcategories";
	
	public static CategoryBean parseCategory(JSONObject jCategory) {
		CategoryBean result = null;
		
		try {
			// Without the wrapper key the result stays null.
			if (jCategory.has(JSON_CATEGORY)) {
				JSONObject jElement = jCategory.getJSONObject(JSON_CATEGORY);
				
				String id = jElement.getString(JSON_CATEGORY_ID);
				String fullPathName = ArabicStyle.reshape(jElement.getString(JSON_CATEGORY_FULL_PATH_NAME));
				String nodeName = ArabicStyle.reshape(jElement.getString(JSON_CATEGORY_NODE_NAME));
				String iconurl = jElement.getString(JSON_CATEGORY_ICON);
	
				Integer intId = (id == null) ? null : Integer.parseInt(id);
				// Full path and node name fill separate fields here, whereas parseElementCategory
				// passes the same name for both.
				result = new CategoryBean(intId, fullPathName, nodeName, iconurl);
			} 
			else result = null;
		} catch (JSONException e) {}
		
		return result;
	}
	
	
	// CategoryBean: populate subcategory tree recursively
	public static CategoryBean parseElementCategory(JSONObject result) {
		CategoryBean category = null;
		try {
			String id = result.getString(JSON_CATEGORY_ID);
			String name = ArabicStyle.reshape(result.getString(JSON_CATEGORY_NAME));
			String iconurl = null;
			// The icon is optional: a missing key leaves iconurl null instead of failing the whole
			// category.
			if (result.has(JSON_CATEGORY_ICON)) {
				iconurl = result.getString(JSON_CATEGORY_ICON);
			}

			Integer intId = (id == null) ? null : Integer.parseInt(id);
			category = new CategoryBean(intId, name, name, iconurl);
			
			// Each subcategory element goes back through parseCategories with the "subcategories"
			// key, so the tree depth follows the JSON nesting. If that value is not an array,
			// parseCategories returns null and addSubcategories receives null.
			if (result.has(SUBCATEGORIES_KEY)) {
				category.addSubcategories(parseCategories(result, SUBCATEGORIES_KEY));
			}
		} catch (JSONException e) {}
		
		return category;
	}
	
	/**
	 * Top-level entry point, reading the "categories" key.
	 */
	public static List<CategoryBean> parseCategories(JSONObject data) {
		return parseCategories(data, CATEGORIES_KEY);
	}
	
	public static List<CategoryBean> parseCategories(JSONObject data, String key) {
		List<CategoryBean> result = new ArrayList<CategoryBean>();
		JSONArray jArray;
		
		try {
			jArray = data.getJSONArray(key);
		} catch (JSONException e) {
			// A missing or non-array key gives null, not an empty list.
			return null;
		}
		
		for (int i = 0; i < jArray.length(); i++) {
			try {
				JSONObject resultObj = jArray.getJSONObject(i);
				CategoryBean category = parseElementCategory(resultObj);
				if (category != null) {
					result.add(category);
				}
			} catch (JSONException e) {}
		}
		
		return result;
	}
}
