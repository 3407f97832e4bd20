/*
 * An image button that toggles a Facebook session. Tapping while unlinked opens the authorization
 * dialog; tapping while linked logs out in the background. The outcomes are broadcast through
 * SessionEvents, and the inner SessionListener, registered in init, updates bIsLinked, the image
 * and the saved session in SessionStore. init must run before any click, because it sets the
 * Facebook instance, the permissions, the handler and the click listener; the listeners are
 * removed when the view is detached.
 */
package com.telrono.intafeen.utils.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.telrono.intafeen.R;

public class FBLoginButton extends ImageButton {

	private Facebook mFb;
	private Handler mHandler;
	public Activity mActivity;
	private String[] mPermissions;
	private SessionListener mSessionListener = new SessionListener();
	private boolean bIsLinked = false;

	public FBLoginButton(Context context) {
		super(context);
	}

	public FBLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FBLoginButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * You have to call this function before using
	 * 
	 * @param activity
	 *            calling Activity
	 */
	public void init(Activity activity) {
		// The app id and permissions come from resources, and SessionStore.restore loads any saved
		// session into the new Facebook instance before it is handed on.
		Resources res = activity.getResources();
		Facebook fb = new Facebook(res.getString(R.string.FB_APP_ID));
		SessionStore.restore(fb, activity);
		String[] permissions = res.getStringArray(R.array.facebook_permissions);
		init(activity, fb, permissions);
	}

	public void init(Activity activity, Facebook fb, String[] permissions) {
		mActivity = activity;
		mFb = fb;
		mPermissions = permissions;
		mHandler = new Handler();
		setAdjustViewBounds(true);
		// bIsLinked true selects fb_login_button and false selects fb_logout_button, the same
		// mapping setLinked and the session callbacks use. Since bIsLinked starts false, init
		// shows fb_logout_button unless setLinked ran first.
		setImageResource(bIsLinked?R.drawable.fb_login_button:R.drawable.fb_logout_button);
		drawableStateChanged();
		// One SessionListener object is registered for both auth and logout events, so
		// onDetachedFromWindow can remove it by the same reference.
		SessionEvents.addAuthListener(mSessionListener);
		SessionEvents.addLogoutListener(mSessionListener);
		setOnClickListener(new ButtonOnClickListener());
	}

	@Override
	protected void onDetachedFromWindow() {
		SessionEvents.removeAuthListener(mSessionListener);
		SessionEvents.removeLogoutListener(mSessionListener);
		super.onDetachedFromWindow();
	}

	/**
	 * Set Button View
	 * 
	 * @param isLinked
	 *            if you want to set "Connect" -> false, if you want to set
	 *            "Disconnect" -> true
	 */
	public void setLinked(boolean isLinked) {
		bIsLinked = isLinked;
		setImageResource(bIsLinked?R.drawable.fb_login_button:R.drawable.fb_logout_button);
		drawableStateChanged();
	}

	/* (non-Javadoc)
	 * @see android.view.View#isInEditMode()
	 */
	@Override
	public boolean isInEditMode() {
		return true;
	}

	/**
	 * You can use this function for getting opened facebook instance
	 * 
	 * @return Facebook instance
	 */
	public Facebook getFacebookSession() {
		return mFb;
	}

	private final class ButtonOnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (bIsLinked) {
				// logout
				SessionEvents.onLogoutBegin();
				AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(mFb);
				// The logout request runs off the UI thread, and LogoutRequestListener brings the
				// result back through mHandler.
				asyncRunner.logout(getContext(), new LogoutRequestListener());

			} else {
				// FORCE_DIALOG_AUTH asks for the configured permissions through the dialog. The
				// result reaches SessionEvents through LoginDialogListener.
				mFb.authorize(mActivity, mPermissions, Facebook.FORCE_DIALOG_AUTH, new LoginDialogListener());
			}
		}
	}

	
	/******************************************************** 
	 * 
	 * Callback Listeners    
	 * 
	 ******************************************************** */
	
	// for login
	private final class LoginDialogListener implements Facebook.DialogListener {
		@Override
		public void onComplete(Bundle values) {
			SessionEvents.onLoginSuccess();
		}

		@Override
		public void onFacebookError(FacebookError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		@Override
		public void onError(DialogError error) {
			SessionEvents.onLoginError(error.getMessage());
		}

		@Override
		public void onCancel() {
			// Cancelling is reported as a login error with the message "Action Canceled".
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	// for logout
	private class LogoutRequestListener extends BaseRequestListener {
		@Override
		public void onComplete(String response, final Object state) {
			// callback should be run in the original thread, 
			// not the background thread
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					SessionEvents.onLogoutFinish();
				}
			});
		}
	}

	// for login/logout
	private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

		@Override
		public void onAuthSucceed() {
			// bIsLinked becomes true only after a successful auth, and the session is saved so a
			// later init can restore it.
			setImageResource(R.drawable.fb_login_button);
			drawableStateChanged();
			bIsLinked = true;
			// Save session
			SessionStore.save(mFb, getContext());
		}

		@Override
		public void onAuthFail(String error) {
			Log.d("FBLoginButton", "Auth Failed : " + error);
		}

		@Override
		public void onLogoutBegin() {
			Log.d("FBLoginButton", "*******Logout Begin*********");
		}

		@Override
		public void onLogoutFinish() {
			// The stored session is cleared before the button goes back to its unlinked image.
			SessionStore.clear(getContext());
			bIsLinked = false;
			setImageResource(R.drawable.fb_logout_button);
			drawableStateChanged();

		}
	}

}
