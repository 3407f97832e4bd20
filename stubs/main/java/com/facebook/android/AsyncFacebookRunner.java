/*
 * Stand-in for the Facebook SDK's AsyncFacebookRunner: runs a session's calls on a background
 * thread and reports to a RequestListener there.
 */
package com.facebook.android;

import android.content.Context;

public class AsyncFacebookRunner {

	public interface RequestListener {
		public void onComplete(String response, Object state);
		public void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void logout(final Context context, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				String response;
				try {
					response = fb.logout(context);
				} catch (FacebookError e) {
					listener.onFacebookError(e, null);
					return;
				}
				listener.onComplete(response, null);
			}
		}.start();
	}
}
