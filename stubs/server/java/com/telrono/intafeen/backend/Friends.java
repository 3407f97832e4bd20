/*
 * The backend stand-in's friends: friends lists (with suggestions for the own list), the user search,
 * the friendship state of each pair (request, accept, decline, remove) with the notifications and the
 * news-feed event it leads to, and invitations sent by email.
 */
package com.telrono.intafeen.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Friends {

	static void register(final BackendServer server) {
		final Store store = server.store;

		server.route("GET", "user/{id}/friends.json", true, request -> {
			Store.User user = store.users.get(request.intVar("id"));
			if (user == null) {
				return BackendServer.Reply.status(404);
			}
			JSONArray friends = friendItems(store, store.friendsOf(user), request.user);
			if (!request.flag("getSuggestions")) {
				return BackendServer.Reply.json(new JSONObject().put("friends", friends));
			}
			return BackendServer.Reply.json(new JSONObject().put("lists", new JSONObject()
					.put("suggestedFriends", friendItems(store, suggestions(store, user), request.user)).put("friends", friends)));
		});

		// by email (the whole address), else by the start of the first and the last name, each one given
		server.route("GET", "user/search.json", true, request -> {
			String email = request.param("email"), first = request.param("firstname"), last = request.param("lastname");
			JSONArray users = new JSONArray();
			for (Store.User user : store.users.values()) {
				boolean found = email != null ? user.email.equalsIgnoreCase(email.trim())
						: (first != null || last != null) && startsWith(user.firstname, first) && startsWith(user.lastname, last);
				if (found) {
					users.put(Json.user(store, user, request.user));
				}
			}
			return BackendServer.Reply.json(new JSONObject().put("users", users));
		});

		// the caller asks other; a refusal comes as a 200 with an error, which the app reads as "not done"
		server.route("POST", "user/{id}/request.json", true, request -> {
			Store.User other = store.users.get(request.intVar("id"));
			if (other == null || other == request.user || !"none".equals(store.friendship(request.user, other))) {
				return BackendServer.Reply.error("not_allowed");
			}
			store.requests.add(request.user.id + ":" + other.id);
			store.addNotification("friendrequest", other, request.user);
			return BackendServer.Reply.noContent();
		});

		server.route("POST", "user/{id}/accept.json", true, request -> {
			Store.User other = store.users.get(request.intVar("id"));
			if (other == null || !store.requests.remove(other.id + ":" + request.user.id)) {
				return BackendServer.Reply.error("not_allowed");
			}
			Notifications.answered(store, other, request.user);
			store.friendships.add(other.id + ":" + request.user.id);
			store.friendships.add(request.user.id + ":" + other.id);
			store.addNotification("friendaccepted", other, request.user);
			store.addEvent("friendship", request.user).friend = other;
			return BackendServer.Reply.noContent();
		});

		server.route("POST", "user/{id}/decline.json", true, request -> {
			Store.User other = store.users.get(request.intVar("id"));
			if (other == null || !store.requests.remove(other.id + ":" + request.user.id)) {
				return BackendServer.Reply.error("not_allowed");
			}
			Notifications.answered(store, other, request.user);
			return BackendServer.Reply.noContent();
		});

		server.route("POST", "user/{id}/remove.json", true, request -> {
			Store.User other = store.users.get(request.intVar("id"));
			if (other == null || !store.friendships.remove(request.user.id + ":" + other.id)) {
				return BackendServer.Reply.error("not_allowed");
			}
			store.friendships.remove(other.id + ":" + request.user.id);
			return BackendServer.Reply.noContent();
		});

		// invitees is a JSON text {"invitees":[{"email":..}]}, or empty when nothing was picked
		server.route("POST", "invitations/send.json", true, request -> {
			String invitees = request.param("invitees");
			if (invitees != null && !invitees.isEmpty()) {
				JSONArray emails = new JSONObject(invitees).getJSONArray("invitees");
				for (int i = 0; i < emails.length(); i++) {
					String email = emails.getJSONObject(i).getString("email");
					if (!store.invitations.contains(email)) {
						store.invitations.add(email);
					}
				}
			}
			return BackendServer.Reply.json(new JSONObject());
		});
	}

	private static boolean startsWith(String name, String start) {
		return start == null || name != null && name.toLowerCase().startsWith(start.trim().toLowerCase());
	}

	/** Friends of the user's friends, then those who checked in where the user did; no one already asked either way. */
	private static List<Store.User> suggestions(Store store, Store.User user) {
		List<Store.User> found = new ArrayList<Store.User>();
		for (Store.User friend : store.friendsOf(user)) {
			found.addAll(store.friendsOf(friend));
		}
		for (Store.Checkin mine : store.checkins) {
			for (Store.Checkin other : store.checkins) {
				if (mine.user == user && other.venue == mine.venue) {
					found.add(other.user);
				}
			}
		}
		List<Store.User> suggested = new ArrayList<Store.User>();
		for (Store.User other : found) {
			if (other != user && !suggested.contains(other) && "none".equals(store.friendship(user, other))) {
				suggested.add(other);
			}
		}
		return suggested;
	}

	/** Friend items: the user, the status message and the venue of the latest check-in. */
	private static JSONArray friendItems(Store store, List<Store.User> users, Store.User viewer) throws JSONException {
		JSONArray items = new JSONArray();
		for (Store.User user : users) {
			JSONObject item = Json.user(store, user, viewer);
			if (user.statusmsg != null) {
				item.put("statusmsg", user.statusmsg);
			}
			Store.Checkin last = store.lastCheckin(user);
			if (last != null) {
				item.put("checkin", Json.venue(store, last.venue, viewer));
			}
			items.put(item);
		}
		return items;
	}
}
