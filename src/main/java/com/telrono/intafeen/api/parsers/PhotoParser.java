/*
 * Builds PhotoBean objects from a nested photo object, a bare photo object or a photos array, all
 * through getPhotoFromJSONObject. Each photo's venue is read by VenueParser from the photo object.
 */
package com.telrono.intafeen.api.parsers;

import android.util.Log;

import com.telrono.intafeen.beans.PhotoBean;
import com.telrono.intafeen.beans.VenueBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhotoParser {
	public static final String JSON_PHOTOS = "photos";
	private static final String JSON_PHOTO_ID = "photo_id";
	private static final String JSON_USER_ID = "user_id";
	private static final String JSON_URL = "url";
	private static final String JSON_PHOTO = "photo";
	private static final String JSON_CAPTION = "caption";

	/**
	 * Null when the photo key is absent or not an object, or when the photo inside lacks a
	 * required field.
	 */
	public static PhotoBean parsePhoto(JSONObject json) {
		PhotoBean mPhoto = null;
		if (json.has(JSON_PHOTO)) {
			try {
				JSONObject jPhoto = json.getJSONObject(JSON_PHOTO);
				mPhoto = getPhotoFromJSONObject(jPhoto);
			} catch (JSONException j) {
				j.printStackTrace();
			}
		}
		return mPhoto;
	}

	/**
	 * photo_id, user_id and url are required, and a missing one prints the stack trace and gives
	 * null; caption defaults to an empty string. The full photo JSON is logged at debug level
	 * before the venue is parsed.
	 */
	public static PhotoBean getPhotoFromJSONObject(JSONObject jPhoto) {
		try {
			String sPhotoId = jPhoto.getString(JSON_PHOTO_ID);
			String sUserId = jPhoto.getString(JSON_USER_ID);
			String sUrl = jPhoto.getString(JSON_URL);
			String sCaption = "";
			if (jPhoto.has(JSON_CAPTION))
				sCaption = jPhoto.getString(JSON_CAPTION);

			Log.d("photo parser", jPhoto.toString());
			VenueBean mVenue = VenueParser.parseVenue(jPhoto);

			return new PhotoBean(sPhotoId, sUserId, sUrl, sCaption,
					mVenue);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return null;
	}

	/**
	 * Null when photos is missing or not an array; elements that are not objects or lack required
	 * fields are skipped.
	 */
	public static List<PhotoBean> parsePhotoArray(JSONObject jRes) {
		List<PhotoBean> mPhotos = new ArrayList<PhotoBean>();
		JSONArray jPhotos;
		try {
			jPhotos = jRes.getJSONArray(JSON_PHOTOS);
		} catch (JSONException j) {
			return null;
		}
		for (int i = 0; i < jPhotos.length(); i++) {
			try {
				JSONObject jPhoto = jPhotos.getJSONObject(i);
				PhotoBean mPhoto = getPhotoFromJSONObject(jPhoto);
				if (mPhoto != null)
					mPhotos.add(mPhoto);
			} catch (JSONException j) {
			}
		}
		return mPhotos;
	}
}
