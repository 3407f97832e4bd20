/*
 * Keeps the Facebook session's access token in the app's shared preferences, so that a session
 * survives a restart: save after a sign-in, restore into a new session, clear after a sign-out.
 */
package com.telrono.intafeen.utils.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

public class SessionStore {

	private static final String KEY = "facebook-session";
	private static final String TOKEN = "access_token";

	public static void save(Facebook session, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.putString(TOKEN, session.getAccessToken());
		editor.commit();
	}

	/** Puts the saved token, if any, into the session. */
	public static void restore(Facebook session, Context context) {
		session.setAccessToken(context.getSharedPreferences(KEY, Context.MODE_PRIVATE).getString(TOKEN, null));
	}

	public static void clear(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}
}
