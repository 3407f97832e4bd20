/*
 * The backend stand-in's news feed and profiles: the feed of the user's and their friends' events, a
 * user's history, profiles with badges, mayorships and the last check-in, status updates, profile
 * pictures, and the images behind every image URL the stand-in hands out.
 */
package com.telrono.intafeen.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public class Profiles {

	/** the colour of the placeholder image of each kind of thing with an image URL */
	private static final Map<String, Integer> COLOURS = Map.of("u", 0x3366cc, "c", 0x339944, "b", 0xddaa22,
			"k", 0xcc3333, "p", 0x888888);

	/** the key under which an activity carries its event's text, by type */
	private static final Map<String, String> TEXTS = Map.of("status", "statusmsg", "tip", "tip", "checkin", "shout");

	static void register(final BackendServer server) {
		final Store store = server.store;

		server.route("GET", "newsFeed.json", true, request -> {
			List<Store.User> shown = store.friendsOf(request.user);
			shown.add(request.user);
			return activities(store, request, event -> shown.contains(event.user));
		});

		server.route("GET", "history/{id}.json", true, request -> {
			Store.User user = store.users.get(request.intVar("id"));
			if (user == null) {
				return BackendServer.Reply.status(404);
			}
			return activities(store, request, event -> event.user == user || event.friend == user);
		});

		server.route("GET", "user/{id}.json", true, request -> {
			Store.User user = store.users.get(request.intVar("id"));
			if (user == null) {
				return BackendServer.Reply.status(404);
			}
			JSONObject json = Json.user(store, user, request.user);
			Store.Checkin last = store.lastCheckin(user);
			if (last != null) {
				json.put("checkin", new JSONObject().put("venue", Json.venue(store, last.venue, request.user))
						.put("time", Json.secondsSince(last.time)).putOpt("shout", last.shout));
			}
			if (request.flag("getBadges")) {
				List<Store.Badge> badges = new ArrayList<Store.Badge>();
				JSONArray list = new JSONArray();
				for (Store.Event event : store.events) {
					if (event.user == user && "badge".equals(event.type) && event.badge != null && !badges.contains(event.badge)) {
						badges.add(event.badge);
						list.put(Json.badge(store, event.badge));
					}
				}
				json.put("badges", list);
			}
			if (request.flag("getMayorships")) {
				JSONArray list = new JSONArray();
				for (Store.Venue venue : store.venues.values()) {
					if (store.mayor(venue) == user) {
						list.put(Json.venue(store, venue, request.user));
					}
				}
				json.put("mayorships", list);
			}
			json.putOpt("statusmsg", user.statusmsg);
			json.put("aliases", new JSONObject().put("facebook", user.aliases.containsKey("facebook"))
					.put("twitter", user.aliases.containsKey("twitter")));
			return BackendServer.Reply.json(new JSONObject().put("user", json));
		});

		// an empty message clears the status and tells no one
		server.route("POST", "updateStatus.json", true, request -> {
			String msg = request.param("statusmsg");
			if (msg == null || msg.isEmpty()) {
				request.user.statusmsg = null;
			} else {
				request.user.statusmsg = msg;
				store.addEvent("status", request.user).text = msg;
			}
			return BackendServer.Reply.noContent();
		});

		server.route("POST", "user/uploadPhoto.json", true, request -> {
			byte[] photo = request.files.get("photofile");
			if (photo == null || photo.length == 0) {
				return BackendServer.Reply.error("no_photo");
			}
			request.user.photo = photo;
			return BackendServer.Reply.json(new JSONObject().put("photo",
					new JSONObject().put("url", Json.userPhoto(store, request.user))));
		});

		// the app appends a size and an extension to each image URL (ImageLoader): 12.64px.jpg
		server.route("GET", "/img/{kind}/{id}.{size}.{ext}", false, request -> {
			String kind = request.vars.get("kind");
			Integer colour = COLOURS.get(kind);
			if (colour == null) {
				return BackendServer.Reply.status(404);
			}
			// a user's picture URL may end in a version after a "-" (Json.userPhoto)
			int id = Integer.parseInt(request.vars.get("id").split("-")[0]);
			byte[] bytes = null;
			if (kind.equals("u") && store.users.containsKey(id)) {
				bytes = store.users.get(id).photo;
			} else if (kind.equals("p") && store.photos.containsKey(id)) {
				bytes = store.photos.get(id).bytes;
			}
			if (bytes != null) {
				return BackendServer.Reply.bytes("jpg".equals(request.vars.get("ext")) ? "image/jpeg" : "image/png", bytes);
			}
			int size = Integer.parseInt(request.vars.get("size").replace("px", ""));
			BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < size; x++) {
				for (int y = 0; y < size; y++) {
					image.setRGB(x, y, colour);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return BackendServer.Reply.bytes("image/png", png.toByteArray());
		});
	}

	/** The events that shown lets through, newest first, as activities: at most count, coupons and photos if asked. */
	private static BackendServer.Reply activities(Store store, BackendServer.Request request, Predicate<Store.Event> shown)
			throws JSONException {
		List<Store.Event> events = new ArrayList<Store.Event>(store.events);
		Collections.reverse(events);
		events.sort(Comparator.comparingLong((Store.Event event) -> event.time).reversed());
		int count = request.param("count") == null ? 50 : Integer.parseInt(request.param("count"));
		JSONArray list = new JSONArray();
		for (Store.Event event : events) {
			if (list.length() < count && shown.test(event)
					&& (!event.type.contains("coupon") || request.flag("showCoupons"))
					&& (!event.type.equals("photo") || request.flag("showPhotos"))) {
				list.put(activity(store, event, request.user));
			}
		}
		return BackendServer.Reply.json(new JSONObject().put("activities", list));
	}

	/** An event as the feed's activity: its type, age and user, and whatever the event is about. */
	private static JSONObject activity(Store store, Store.Event event, Store.User viewer) throws JSONException {
		JSONObject json = new JSONObject().put("type", event.type).put("time", Json.secondsSince(event.time))
				.put("user", Json.user(store, event.user, viewer));
		if (event.venue != null) {
			json.put("venue", Json.venue(store, event.venue, viewer));
		}
		if (event.friend != null) {
			json.put("friend", Json.user(store, event.friend, viewer));
		}
		if (event.badge != null) {
			json.put("badge", Json.badge(store, event.badge));
		}
		if (event.photo != null) {
			json.put("photo", Json.photo(store, event.photo, viewer));
		}
		if (event.coupon != null) {
			json.put("coupon", Json.coupon(store, event.coupon));
		}
		if (event.text != null && TEXTS.containsKey(event.type)) {
			json.put(TEXTS.get(event.type), event.text);
		}
		return json;
	}
}
