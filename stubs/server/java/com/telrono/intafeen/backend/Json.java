/*
 * The JSON fragments that the backend stand-in's answers share (users, venues, categories, coupons,
 * badges, photos, clock times), in the shapes the app's parsers read.
 */
package com.telrono.intafeen.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class Json {

	/** how long a check-in keeps its user "here" */
	public static final long HERE_MILLIS = 3 * 60 * 60 * 1000L;

	public static int secondsSince(long time) {
		return (int) ((System.currentTimeMillis() - time) / 1000);
	}

	/** A user; viewer, when given and someone else, gets the friendship state between the two. */
	public static JSONObject user(Store store, Store.User user, Store.User viewer) throws JSONException {
		JSONObject json = new JSONObject().put("id", String.valueOf(user.id)).put("firstname", user.firstname)
				.put("lastname", user.lastname).put("photo", userPhoto(store, user));
		if (viewer != null && viewer != user) {
			json.put("friendship", store.friendship(viewer, user));
		}
		return json;
	}

	/** A user's picture URL: an uploaded picture gets a URL of its own, as the app caches images by URL. */
	public static String userPhoto(Store store, Store.User user) {
		return store.imageUrl("u", user.id) + (user.photo == null ? "" : "-" + Integer.toHexString(Arrays.hashCode(user.photo)));
	}

	/** The users whose latest check-in, within HERE_MILLIS, is at the venue. */
	public static List<Store.User> usersHere(Store store, Store.Venue venue) {
		List<Store.User> here = new ArrayList<Store.User>();
		List<Store.User> seen = new ArrayList<Store.User>();
		for (int i = store.checkins.size() - 1; i >= 0; i--) {
			Store.Checkin checkin = store.checkins.get(i);
			if (!seen.contains(checkin.user)) {
				seen.add(checkin.user);
				if (checkin.venue == venue && System.currentTimeMillis() - checkin.time < HERE_MILLIS) {
					here.add(checkin.user);
				}
			}
		}
		return here;
	}

	public static JSONObject venue(Store store, Store.Venue venue, Store.User viewer) throws JSONException {
		JSONObject json = new JSONObject().put("id", String.valueOf(venue.id)).put("name", venue.name)
				.put("latitude", venue.latitude).put("longitude", venue.longitude);
		if (venue.address != null) {
			json.put("address", venue.address);
		}
		if (venue.category != null) {
			json.put("primarycategory", category(store, venue.category));
		}
		if (venue.area != null) {
			json.put("geolevel2", venue.area.name).put("geolevel1", venue.area.parent.name);
		}
		Store.User mayor = store.mayor(venue);
		if (mayor != null) {
			json.put("mayor", new JSONObject().put("user", user(store, mayor, viewer)));
		}
		int friendsHere = 0;
		List<Store.User> here = usersHere(store, venue);
		for (Store.User user : here) {
			if (viewer != null && store.areFriends(viewer, user)) {
				friendsHere++;
			}
		}
		json.put("stats", new JSONObject().put("usershere", String.valueOf(here.size()))
				.put("friendshere", String.valueOf(friendsHere)));
		JSONArray coupons = new JSONArray();
		for (Store.Coupon coupon : store.coupons.values()) {
			if (coupon.offer == null && coupon.vendor == venue) {
				coupons.put(coupon(store, coupon));
			}
		}
		// only a venue with coupons on offer has the key: the app shows the coupons entry when it is there
		return coupons.length() == 0 ? json : json.put("coupons", coupons);
	}

	public static JSONObject category(Store store, Store.Category category) throws JSONException {
		String path = category.name;
		for (Store.Category parent = category.parent; parent != null; parent = parent.parent) {
			path = parent.name + " > " + path;
		}
		return new JSONObject().put("id", String.valueOf(category.id)).put("fullpathname", path)
				.put("nodename", category.name).put("iconurl", store.imageUrl("c", category.id));
	}

	public static JSONObject coupon(Store store, Store.Coupon coupon) throws JSONException {
		Store.Coupon offer = coupon.offer == null ? coupon : coupon.offer;
		return new JSONObject().put("id", String.valueOf(coupon.id)).put("name", offer.name)
				.put("description", offer.description).put("icon", store.imageUrl("k", offer.id))
				.put("vendor", new JSONObject().put("id", String.valueOf(offer.vendor.id)).put("name", offer.vendor.name))
				.put("howtoearn", offer.howtoearn).put("redeeminstructions", offer.redeeminstructions)
				.put("rewardtime", new JSONObject().put("starttime", time(offer.rewardStart)).put("endtime", time(offer.rewardEnd)))
				.put("redeemtime", new JSONObject().put("starttime", time(coupon.redeemStart)).put("endtime", time(coupon.redeemEnd)));
	}

	public static JSONObject time(long millis) throws JSONException {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return new JSONObject().put("day", c.get(Calendar.DAY_OF_MONTH)).put("month", c.get(Calendar.MONTH) + 1)
				.put("year", c.get(Calendar.YEAR)).put("hour", c.get(Calendar.HOUR_OF_DAY)).put("minute", c.get(Calendar.MINUTE));
	}

	public static JSONObject badge(Store store, Store.Badge badge) throws JSONException {
		return new JSONObject().put("id", String.valueOf(badge.id)).put("name", badge.name)
				.put("description", badge.description).put("icon", store.imageUrl("b", badge.id));
	}

	public static JSONObject photo(Store store, Store.Photo photo, Store.User viewer) throws JSONException {
		JSONObject json = new JSONObject().put("photo_id", String.valueOf(photo.id))
				.put("user_id", String.valueOf(photo.user.id)).put("url", store.imageUrl("p", photo.id));
		if (photo.caption != null) {
			json.put("caption", photo.caption);
		}
		return json.put("venue", venue(store, photo.venue, viewer));
	}
}
