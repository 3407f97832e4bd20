/*
 * Base of the app's Facebook request listeners: a subclass handles the response in onComplete,
 * and an error is only logged.
 */
package com.telrono.intafeen.utils.facebook;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

	public void onFacebookError(FacebookError e, final Object state) {
		Log.e("Facebook", e.getMessage());
		e.printStackTrace();
	}
}
