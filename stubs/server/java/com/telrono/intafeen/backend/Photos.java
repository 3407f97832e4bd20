/*
 * The backend stand-in's venue photos: uploading one to a venue (which tells the uploader's friends in
 * the news feed), a venue's and a user's photos, and changing the caption of, deleting and reporting
 * a photo. Only the uploader may change or delete a photo; a deleted photo leaves the feed with it.
 */
package com.telrono.intafeen.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.function.Predicate;

public class Photos {

	static void register(final BackendServer server) {
		final Store store = server.store;

		// the caption comes in the query string, the picture as the file part "photofile"
		server.route("POST", "venue/{id}/uploadPhoto.json", true, request -> {
			Store.Venue venue = store.venues.get(request.intVar("id"));
			if (venue == null) {
				return BackendServer.Reply.status(404);
			}
			byte[] bytes = request.files.get("photofile");
			if (bytes == null || bytes.length == 0) {
				return BackendServer.Reply.error("no_photo");
			}
			Store.Photo photo = new Store.Photo();
			photo.id = store.nextId();
			photo.user = request.user;
			photo.venue = venue;
			photo.caption = request.param("caption");
			photo.bytes = bytes;
			photo.time = System.currentTimeMillis();
			store.photos.put(photo.id, photo);
			store.addEvent("photo", request.user).photo = photo;
			return BackendServer.Reply.json(new JSONObject().put("url", store.imageUrl("p", photo.id)));
		});

		server.route("GET", "venue/{id}/photos.json", true, request -> {
			int id = request.intVar("id");
			return photos(store, request.user, photo -> photo.venue.id == id);
		});

		server.route("GET", "user/{id}/photos.json", true, request -> {
			int id = request.intVar("id");
			return photos(store, request.user, photo -> photo.user.id == id);
		});

		// a refusal comes back as a 200: the app takes only a 204 for done
		server.route("POST", "venuephoto/{id}/changeCaption.json", true, request -> {
			Store.Photo photo = store.photos.get(request.intVar("id"));
			if (photo == null) {
				return BackendServer.Reply.status(404);
			}
			if (photo.user != request.user) {
				return BackendServer.Reply.error("not_yours");
			}
			photo.caption = request.param("caption");
			return BackendServer.Reply.noContent();
		});

		server.route("POST", "venuephoto/{id}/deletePhoto.json", true, request -> {
			Store.Photo photo = store.photos.get(request.intVar("id"));
			if (photo == null) {
				return BackendServer.Reply.status(404);
			}
			if (photo.user != request.user) {
				return BackendServer.Reply.error("not_yours");
			}
			store.photos.remove(photo.id);
			store.events.removeIf(event -> event.photo == photo);
			return BackendServer.Reply.noContent();
		});

		// each report keeps its reason (1 to 5 in the app; 0 when none is sent)
		server.route("POST", "venuephoto/{id}/markSpam.json", true, request -> {
			Store.Photo photo = store.photos.get(request.intVar("id"));
			if (photo == null) {
				return BackendServer.Reply.status(404);
			}
			String reason = request.param("reasonId");
			photo.reports.add(reason == null ? 0 : Integer.valueOf(reason));
			return BackendServer.Reply.noContent();
		});
	}

	private static BackendServer.Reply photos(Store store, Store.User viewer, Predicate<Store.Photo> shown)
			throws JSONException {
		JSONArray list = new JSONArray();
		for (Store.Photo photo : store.photos.values()) {
			if (shown.test(photo)) {
				list.put(Json.photo(store, photo, viewer));
			}
		}
		return BackendServer.Reply.json(new JSONObject().put("photos", list));
	}
}
