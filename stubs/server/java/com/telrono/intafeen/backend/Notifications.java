/*
 * The backend stand-in's notifications: the caller's unread ones (friend requests still waiting for an
 * answer, friendships accepted, mayorships lost), newest first, and marking one read. A read one is no
 * longer listed, so the app's poll counts only what is new.
 */
package com.telrono.intafeen.backend;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notifications {

	static void register(final BackendServer server) {
		final Store store = server.store;

		server.route("GET", "notifications.json", true, request -> {
			JSONArray notifications = new JSONArray();
			for (int i = store.notifications.size() - 1; i >= 0; i--) {
				Store.Notification notification = store.notifications.get(i);
				if (notification.user == request.user && !notification.read) {
					JSONObject json = new JSONObject().put("id", notification.id).put("type", notification.type)
							.put("time", Json.secondsSince(notification.time));
					if (notification.from != null) {
						json.put("user", Json.user(store, notification.from, request.user));
					}
					if (notification.venue != null) {
						json.put("venue", Json.venue(store, notification.venue, request.user));
					}
					notifications.put(notification.msg == null ? json : json.put("msg", notification.msg));
				}
			}
			return BackendServer.Reply.json(new JSONObject().put("notifications", notifications));
		});

		// the caller's own only; the app expects a 200
		server.route("POST", "notifications/{id}/markRead.json", true, request -> {
			for (Store.Notification notification : store.notifications) {
				if (notification.user == request.user && String.valueOf(notification.id).equals(request.vars.get("id"))) {
					notification.read = true;
					return BackendServer.Reply.json(new JSONObject());
				}
			}
			return BackendServer.Reply.status(404);
		});
	}

	/** A friend request from one user to another was answered: its notifications are read. */
	static void answered(Store store, Store.User from, Store.User to) {
		for (Store.Notification notification : store.notifications) {
			if (notification.user == to && notification.from == from && "friendrequest".equals(notification.type)) {
				notification.read = true;
			}
		}
	}
}
