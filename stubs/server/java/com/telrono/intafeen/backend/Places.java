/*
 * The backend stand-in's places: the seeded reference data (a category tree; countries with their
 * level-1 and level-2 areas, each around a centre), venues near a location in sections, venue search
 * by keyword and area, adding a venue (placed in the level-2 area nearest to it, with the coupons its
 * category offers: Checkins.offers), a venue's details and who is there.
 */
package com.telrono.intafeen.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class Places {

	static void register(final BackendServer server) {
		final Store store = server.store;
		seed(store);

		server.route("GET", "categories.json", true, request ->
				BackendServer.Reply.json(new JSONObject().put("categories", categories(store, store.categories))));

		server.route("GET", "countries.json", true, request ->
				BackendServer.Reply.json(new JSONObject().put("countries", areas(store, 0, null))));

		server.route("GET", "geolevel1.json", true, request ->
				BackendServer.Reply.json(new JSONObject().put("geolevel1s", areas(store, 1, request.param("countryid")))));

		server.route("GET", "geolevel2.json", true, request ->
				BackendServer.Reply.json(new JSONObject().put("geolevel2s", areas(store, 2, request.param("geolevel1id")))));

		// the stored venues within the distance, nearest first; those with coupons on offer are also
		// specials, and those the caller has checked in at are also favorites
		server.route("GET", "nearby.json", true, request -> {
			double latitude = Double.parseDouble(request.param("latitude"));
			double longitude = Double.parseDouble(request.param("longitude"));
			double radius = Double.parseDouble(request.param("distance"));
			int limit = Integer.parseInt(request.param("limit"));
			JSONArray specials = new JSONArray(), favorites = new JSONArray(), nearby = new JSONArray();
			for (Store.Venue venue : byDistance(store.venues.values(), latitude, longitude)) {
				double distance = distance(latitude, longitude, venue.latitude, venue.longitude);
				if (distance > radius || nearby.length() >= limit) {
					break;
				}
				JSONObject json = Json.venue(store, venue, request.user).put("distance", String.valueOf(Math.round(distance)));
				nearby.put(json);
				if (json.has("coupons")) {
					specials.put(json);
				}
				for (Store.Checkin checkin : store.checkins) {
					if (checkin.venue == venue && checkin.user == request.user) {
						favorites.put(json);
						break;
					}
				}
			}
			JSONObject venues = new JSONObject().put("specials", specials).put("nearby", nearby);
			if (request.flag("getFavorites")) {
				venues.put("favorites", favorites);
			}
			if (request.flag("getMyGeolevel")) {
				Store.Area area = nearestArea(store, latitude, longitude);
				venues.put("mygeolevel", new JSONObject().put("geolevel2", area.name).put("geolevel2id", area.id)
						.put("geolevel1", area.parent.name).put("geolevel1id", area.parent.id)
						.put("country", area.parent.parent.name).put("countryid", area.parent.parent.id));
			}
			return BackendServer.Reply.json(new JSONObject().put("venues", venues));
		});

		// venues whose name holds the keyword, within the area when one is given (a level-1 area holds
		// its level-2 areas)
		server.route("GET", "search.json", true, request -> {
			String keyword = request.param("q") == null ? "" : request.param("q").toLowerCase();
			JSONArray venues = new JSONArray();
			for (Store.Venue venue : store.venues.values()) {
				if (venue.name.toLowerCase().contains(keyword)
						&& (request.param("geolevelid") == null || within(venue.area, request.param("geolevelid")))) {
					venues.put(Json.venue(store, venue, request.user));
				}
			}
			return BackendServer.Reply.json(new JSONObject().put("venues", venues));
		});

		// a refusal comes back without a venueid: the app reads any status of 300 or more as a connection error
		server.route("POST", "venue/add.json", true, request -> {
			Store.Category category = category(store.categories, request.param("categoryid"));
			String name = request.param("name");
			if (name == null || name.isEmpty() || category == null
					|| request.param("latitude") == null || request.param("longitude") == null) {
				return BackendServer.Reply.error("invalid_venue");
			}
			Store.Venue venue = new Store.Venue();
			venue.id = store.nextId();
			venue.name = name;
			venue.latitude = Double.parseDouble(request.param("latitude"));
			venue.longitude = Double.parseDouble(request.param("longitude"));
			venue.category = category;
			venue.area = nearestArea(store, venue.latitude, venue.longitude);
			venue.addedBy = request.user;
			store.venues.put(venue.id, venue);
			Checkins.offers(store, venue);
			return BackendServer.Reply.json(new JSONObject().put("venueid", String.valueOf(venue.id)));
		});

		server.route("GET", "venue/{id}.json", true, request -> {
			Store.Venue venue = venue(store, request.vars.get("id"));
			return venue == null ? BackendServer.Reply.status(404)
					: BackendServer.Reply.json(new JSONObject().put("venue", Json.venue(store, venue, request.user)));
		});

		// who is here, the caller's friends apart from the others
		server.route("GET", "venue/{id}/stats.json", true, request -> {
			Store.Venue venue = venue(store, request.vars.get("id"));
			if (venue == null) {
				return BackendServer.Reply.status(404);
			}
			JSONArray friends = new JSONArray(), others = new JSONArray();
			for (Store.User user : Json.usersHere(store, venue)) {
				(store.areFriends(request.user, user) ? friends : others)
						.put(new JSONObject().put("user", Json.user(store, user, request.user)));
			}
			return BackendServer.Reply.json(new JSONObject().put("venue",
					new JSONObject().put("checkins", new JSONObject().put("friends", friends).put("public", others))));
		});
	}

	private static void seed(Store store) {
		Store.Category food = category(store, "Food", null);
		category(store, "Cafe", food);
		category(store, "Restaurant", food);
		Store.Category shopping = category(store, "Shopping", null);
		category(store, "Mall", shopping);
		category(store, "Market", shopping);
		category(store, "Outdoors", null);

		Store.Area uae = area(store, "UAE", "AE", null, 24.4, 54.4);
		Store.Area dubai = area(store, "Dubai", null, uae, 25.2, 55.27);
		area(store, "Deira", null, dubai, 25.27, 55.31);
		area(store, "Jumeirah", null, dubai, 25.2, 55.24);
		area(store, "Al Markaziyah", null, area(store, "Abu Dhabi", null, uae, 24.45, 54.38), 24.49, 54.36);
		Store.Area egypt = area(store, "Egypt", "EG", null, 26.8, 30.8);
		Store.Area cairo = area(store, "Cairo", null, egypt, 30.04, 31.24);
		area(store, "Zamalek", null, cairo, 30.06, 31.22);
		area(store, "Heliopolis", null, cairo, 30.09, 31.33);
		area(store, "Montaza", null, area(store, "Alexandria", null, egypt, 31.2, 29.92), 31.28, 30.01);
	}

	private static Store.Category category(Store store, String name, Store.Category parent) {
		Store.Category category = new Store.Category();
		category.id = store.nextId();
		category.name = name;
		category.parent = parent;
		(parent == null ? store.categories : parent.subcategories).add(category);
		return category;
	}

	private static Store.Area area(Store store, String name, String code, Store.Area parent, double latitude, double longitude) {
		Store.Area area = new Store.Area();
		area.id = store.nextId();
		area.level = parent == null ? 0 : parent.level + 1;
		area.name = name;
		area.code = code;
		area.parent = parent;
		area.latitude = latitude;
		area.longitude = longitude;
		store.areas.add(area);
		return area;
	}

	private static JSONArray categories(Store store, List<Store.Category> categories) throws JSONException {
		JSONArray json = new JSONArray();
		for (Store.Category category : categories) {
			JSONObject item = new JSONObject().put("id", String.valueOf(category.id)).put("name", category.name)
					.put("iconurl", store.imageUrl("c", category.id));
			if (!category.subcategories.isEmpty()) {
				item.put("subcategories", categories(store, category.subcategories));
			}
			json.put(item);
		}
		return json;
	}

	/** The areas of a level, under the parent with the given id (countries have none). */
	private static JSONArray areas(Store store, int level, String parentId) throws JSONException {
		JSONArray json = new JSONArray();
		for (Store.Area area : store.areas) {
			if (area.level == level && (level == 0 || String.valueOf(area.parent.id).equals(parentId))) {
				JSONObject item = new JSONObject().put("id", area.id).put("name", area.name);
				json.put(area.code == null ? item : item.put("code", area.code));
			}
		}
		return json;
	}

	private static Store.Category category(List<Store.Category> categories, String id) {
		for (Store.Category category : categories) {
			Store.Category found = String.valueOf(category.id).equals(id) ? category : category(category.subcategories, id);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static Store.Venue venue(Store store, String id) {
		try {
			return store.venues.get(Integer.valueOf(id));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static boolean within(Store.Area area, String id) {
		for (; area != null; area = area.parent) {
			if (String.valueOf(area.id).equals(id)) {
				return true;
			}
		}
		return false;
	}

	private static Store.Area nearestArea(Store store, double latitude, double longitude) {
		Store.Area nearest = null;
		for (Store.Area area : store.areas) {
			if (area.level == 2 && (nearest == null || distance(latitude, longitude, area.latitude, area.longitude)
					< distance(latitude, longitude, nearest.latitude, nearest.longitude))) {
				nearest = area;
			}
		}
		return nearest;
	}

	private static List<Store.Venue> byDistance(Collection<Store.Venue> venues, final double latitude, final double longitude) {
		List<Store.Venue> sorted = new ArrayList<Store.Venue>(venues);
		sorted.sort(Comparator.comparingDouble(venue -> distance(latitude, longitude, venue.latitude, venue.longitude)));
		return sorted;
	}

	/** The great-circle distance in metres. */
	private static double distance(double latitude1, double longitude1, double latitude2, double longitude2) {
		double dLatitude = Math.toRadians(latitude2 - latitude1), dLongitude = Math.toRadians(longitude2 - longitude1);
		double a = Math.sin(dLatitude / 2) * Math.sin(dLatitude / 2) + Math.cos(Math.toRadians(latitude1))
				* Math.cos(Math.toRadians(latitude2)) * Math.sin(dLongitude / 2) * Math.sin(dLongitude / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
