/*
 * Stand-in for the Facebook SDK's Facebook session: a sign-in service that can't be reached here.
 * authorize() completes at once with a new access token, request("me") answers a JSON object whose
 * id is derived from that token, and logout() ends the session.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {

	public static final int FORCE_DIALOG_AUTH = -1;
	public static final String TOKEN = "access_token";

	public interface DialogListener {
		public void onComplete(Bundle values);
		public void onFacebookError(FacebookError e);
		public void onError(DialogError e);
		public void onCancel();
	}

	private final String appId;
	private String accessToken = null;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/**
	 * Signs in: the session gets a new token for this application, and the listener gets it under
	 * TOKEN.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		accessToken = appId + "-" + UUID.randomUUID().toString();
		Bundle values = new Bundle();
		values.putString(TOKEN, accessToken);
		listener.onComplete(values);
	}

	/**
	 * Answers "me" with the signed-in user's id, which stays the same for the same token; other
	 * paths, or no session, get an error object.
	 */
	public String request(String graphPath) {
		if (accessToken == null)
			return "{\"error\":{\"message\":\"No session\"}}";
		if (!"me".equals(graphPath))
			return "{\"error\":{\"message\":\"Unknown path " + graphPath + "\"}}";
		return "{\"id\":\"" + (accessToken.hashCode() & 0x7fffffffL) + "\"}";
	}

	/** Ends the session; there must be one to end. */
	public String logout(Context context) {
		if (accessToken == null)
			throw new FacebookError("No session to log out");
		accessToken = null;
		return "true";
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}
}
