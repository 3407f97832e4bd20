/*
 * Stand-in for Twitter's OAuth 1.0a sign-in, a service that can't be reached here. twitter4j reaches it
 * through src/main/resources/twitter4j.properties: a request token for the app's callback, the page the
 * user approves in the browser (which signs in as screen_name and leads back to the callback with a
 * verifier), and the access token, handed out only for a request token approved with that verifier.
 * Tokens are remembered in memory; signatures are not checked.
 */
package com.telrono.intafeen.backend;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TwitterOAuth {

	/** A request token that was issued: its secret and callback, and once approved, its verifier and user. */
	private static class RequestToken {
		String secret, callback, verifier, screenName;
	}

	static void register(final BackendServer server) {
		final Map<String, RequestToken> requestTokens = new HashMap<String, RequestToken>();

		server.route("POST", "/oauth/request_token", false, request -> {
			RequestToken token = new RequestToken();
			token.secret = newToken();
			token.callback = request.param("oauth_callback");
			String key = newToken();
			requestTokens.put(key, token);
			return text("oauth_token=" + key + "&oauth_token_secret=" + token.secret + "&oauth_callback_confirmed=true");
		});

		// the browser's page: the user signs in and approves; the page leads back to the app's callback
		server.route("GET", "/oauth/authenticate", false, request -> {
			RequestToken token = requestTokens.get(request.param("oauth_token"));
			if (token == null || token.callback == null || request.param("screen_name") == null) {
				return BackendServer.Reply.status(401);
			}
			token.verifier = newToken();
			token.screenName = request.param("screen_name");
			return text(token.callback + "?oauth_token=" + request.param("oauth_token") + "&oauth_verifier=" + token.verifier);
		});

		server.route("POST", "/oauth/access_token", false, request -> {
			String key = oauthParams(request).get("oauth_token");
			RequestToken token = requestTokens.get(key);
			if (token == null || token.verifier == null || !token.verifier.equals(request.param("oauth_verifier"))) {
				return BackendServer.Reply.status(401);
			}
			requestTokens.remove(key);
			long userId = token.screenName.hashCode() & 0x7fffffffL;
			return text("oauth_token=" + userId + "-" + newToken() + "&oauth_token_secret=" + newToken()
					+ "&user_id=" + userId + "&screen_name=" + token.screenName);
		});
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static BackendServer.Reply text(String body) {
		return BackendServer.Reply.bytes("text/plain", body.getBytes(StandardCharsets.UTF_8));
	}

	/** The oauth_* fields of an "Authorization: OAuth k="v", ..." header. */
	private static Map<String, String> oauthParams(BackendServer.Request request) {
		Map<String, String> params = new HashMap<String, String>();
		if (request.authorization != null && request.authorization.startsWith("OAuth ")) {
			for (String field : request.authorization.substring(6).split(",")) {
				String[] pair = field.trim().split("=", 2);
				if (pair.length == 2) {
					params.put(pair[0], URLDecoder.decode(pair[1].replace("\"", ""), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}
}
