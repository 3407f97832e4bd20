/*
 * The backend stand-in's accounts: registration, the credentials check of a log-in, password resets and
 * the profile edit (names, locale).
 */
package com.telrono.intafeen.backend;

import org.json.JSONObject;

public class Accounts {

	static void register(final BackendServer server) {
		final Store store = server.store;

		server.route("POST", "mobileNewUser.json", false, request -> {
			String email = request.param("email");
			if (email == null || request.param("password") == null || store.userByEmail(email) != null) {
				return BackendServer.Reply.error("email_not_available");
			}
			Store.User user = new Store.User();
			user.id = store.nextId();
			user.firstname = request.param("firstname");
			user.lastname = request.param("lastname");
			user.email = email;
			user.password = request.param("password");
			user.gender = request.param("gender");
			user.birthdate = request.param("birthdate");
			user.locale = request.param("locale");
			store.users.put(user.id, user);
			return BackendServer.Reply.json(new JSONObject().put("userid", String.valueOf(user.id)));
		});

		server.route("POST", "checkCredentials.json", false, request -> request.user == null
				? BackendServer.Reply.status(401)
				: BackendServer.Reply.json(new JSONObject().put("userid", String.valueOf(request.user.id))));

		server.route("POST", "forgotPassword.json", false, request -> {
			if (store.userByEmail(request.param("email")) == null) {
				return BackendServer.Reply.error("unknown_email");
			}
			store.passwordResets.add(request.param("email"));
			return BackendServer.Reply.noContent();
		});

		server.route("POST", "user/edit.json", true, request -> {
			if (request.param("firstname") != null) {
				request.user.firstname = request.param("firstname");
			}
			if (request.param("lastname") != null) {
				request.user.lastname = request.param("lastname");
			}
			if (request.param("locale") != null) {
				request.user.locale = request.param("locale");
			}
			return BackendServer.Reply.noContent();
		});
	}
}
