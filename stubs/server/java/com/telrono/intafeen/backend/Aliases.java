/*
 * The backend stand-in's linked accounts: setToken stores a Facebook or Twitter alias with its tokens on
 * the calling user (Store.User.aliases, which the profile reports), removeToken drops it.
 */
package com.telrono.intafeen.backend;

public class Aliases {

	static void register(final BackendServer server) {
		server.route("POST", "aliases/setToken.json", true, request -> {
			String type = request.param("aliastype");
			String[] fields = "facebook".equals(type) ? new String[] {"alias", "facebookAccessToken"}
					: "twitter".equals(type) ? new String[] {"alias", "twitterOauthToken", "twitterOauthTokenSecret"} : null;
			if (fields == null) {
				return BackendServer.Reply.status(400);
			}
			String[] values = new String[fields.length];
			for (int i = 0; i < fields.length; i++) {
				values[i] = request.param(fields[i]);
			}
			request.user.aliases.put(type, values);
			return BackendServer.Reply.noContent();
		});

		server.route("POST", "aliases/removeToken.json", true, request -> {
			request.user.aliases.remove(request.param("aliastype"));
			return BackendServer.Reply.noContent();
		});
	}
}
