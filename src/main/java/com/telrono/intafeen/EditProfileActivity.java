/*
 * Lets the signed-in user edit their first and last name and link or unlink Twitter and Facebook
 * accounts. Each change goes to the server in a background task and is then copied into the
 * application's user bean and the two buttons. onCreate fills the form from the cached bean, or
 * loads the bean with GetUserTask first, so the setup methods run only once a bean exists. Twitter
 * linking spans two visits: doTwitterLogin saves the request token and opens the browser, and
 * onResume reads the returned verifier, restores the token and passes the access token to
 * SetTokenTask. Facebook linking reacts to session events through IntaFeenFBListener.
 */
package com.telrono.intafeen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.telrono.intafeen.beans.activities.UserProfileBean;
import com.telrono.intafeen.utils.ArabicStyle;
import com.telrono.intafeen.utils.Cache;
import com.telrono.intafeen.utils.facebook.FBLoginButton;
import com.telrono.intafeen.utils.facebook.SessionEvents;
import com.telrono.intafeen.utils.twitter.TwitterLoginButton;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class EditProfileActivity extends TrackedActivity {
	private static final String TAG = "EditProfileActivity";

	private IntafeenApplication application;
	
	// TWITTER
	private final static String callbackURL = "if://oauth/";
	/**
	 * Set in doTwitterLogin. onResume rebuilds it from shared preferences rather than relying on
	 * this field surviving the browser round trip.
	 */
	private RequestToken rToken;
	private Twitter twitter;
	private TwitterLoginButton tw;
	
	// FACEBOOK
	private FBLoginButton fb;
	private IntaFeenFBListener fbListener;
	
	private EditText firstName;
	private EditText lastName;
	private Button saveProfile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.edit_profile);
		super.onCreate(savedInstanceState);
		
		application = (IntafeenApplication) getApplication();
		
		tw = (TwitterLoginButton) findViewById(R.id.tw_login);
		fb = (FBLoginButton) findViewById(R.id.fb_login);
		firstName = (EditText) findViewById(R.id.first_name);
		firstName.setTypeface(ArabicStyle.getTypeface());
		
		lastName = (EditText) findViewById(R.id.last_name);
		lastName.setTypeface(ArabicStyle.getTypeface());
		saveProfile = (Button) findViewById(R.id.saveProfile);
		// The spinner cannot be cancelled by the user; EditProfileTask dismisses it when the
		// server call returns.
		saveProfile.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				ProgressDialog dialog = ProgressDialog.show(EditProfileActivity.this, getString(R.string.update_loading_title), getString(R.string.loading_msg),	true, false);
				new EditProfileTask(dialog).execute();
				
			}
		});
		
		// One listener handles both auth and logout session events, so a Facebook login starts
		// SetTokenTask and a logout starts RemoveTokenTask.
		fb.init(this);
		fbListener = new IntaFeenFBListener();
		SessionEvents.addAuthListener(fbListener);
		SessionEvents.addLogoutListener(fbListener);
		
		// The setup methods dereference the user bean, so when none is cached they are deferred to
		// GetUserTask.onPostExecute.
		UserProfileBean up = application.getUserBean();
		if (up == null) {
			ProgressDialog dialog = ProgressDialog.show(this, getString(R.string.loading_title), getString(R.string.loading_msg),
					true, false);
			new GetUserTask(dialog).execute();
			
		} else {
			setupProfileInfo(); 
			setupTwitterButton();
			setupFacebookButton();
		}
		
	}
	
	private void setupProfileInfo(){
		UserProfileBean up = application.getUserBean();
		firstName.setText(up.getFirstName());
		lastName.setText(up.getLastName());
	}
		
	private void setupFacebookButton() {
		fb.setLinked(application.getUserBean().isLinkedFacebook());

	}
	
	/**
	 * The click handler reads the button's own logged-in state to choose between unlinking and
	 * starting the OAuth flow. SetTokenTask and RemoveTokenTask update that state on success.
	 */
	private void setupTwitterButton() {
		tw.setLoggedIn(application.getUserBean().isLinkedTwitter());
		tw.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (tw.isLoggedIn()) {
					doTwitterLogout();
				} else {
					doTwitterLogin();
				}
			}

		});
	}

	/**
	 * Fetches a request token for the callback URL in the background, off the UI thread. The token
	 * is saved before the browser is launched so onResume can rebuild it, then the authentication
	 * page is opened. A TwitterException shows a toast instead. The dialog is dismissed on both
	 * paths.
	 */
	protected void doTwitterLogin() {
		final ProgressDialog dialog = ProgressDialog.show(EditProfileActivity.this, getString(R.string.loading_title), getString(R.string.logout_loading_msg),
				true, false);
		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer(getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret));
		new AsyncTask<Void, Void, RequestToken>() {
			protected RequestToken doInBackground(Void... params) {
				try {
					return twitter.getOAuthRequestToken(callbackURL);
				} catch (TwitterException e) {
					return null;
				}
			}

			protected void onPostExecute(RequestToken requestToken) {
				dialog.cancel();
				if (requestToken == null) {
					Toast.makeText(getApplicationContext(), getString(R.string.token_error_msg), Toast.LENGTH_LONG).show();
					return;
				}
				rToken = requestToken;
				persistRequestToken(rToken);
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(rToken.getAuthenticationURL())));
			}
		}.execute();
	}

	/**
	 * The alias type "twitter" is what RemoveTokenTask.onPostExecute checks to reset the Twitter
	 * button rather than the Facebook one.
	 */
	private void doTwitterLogout() {
		new RemoveTokenTask().execute("twitter");
	}
	
	protected void onDestroy() {
		SessionEvents.removeAuthListener(fbListener);
		SessionEvents.removeLogoutListener(fbListener);
		super.onDestroy();
	}
			
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Loads the current user's profile from the API. The static connectionFailed flag, not a null
	 * result, decides whether a connection error is shown. On success the bean is cached under
	 * "profile_" plus the user id (for example "profile_42"), stored in the application, and the
	 * form and buttons are filled. A null profile without a connection failure leaves the form
	 * empty. The dialog is cancelled in every case.
	 */
	public class GetUserTask extends AsyncTask<Void, Void, UserProfileBean> {

		private ProgressDialog dialog;

		public GetUserTask(ProgressDialog dialog) {
			super();
			this.dialog = dialog;
		}

		protected UserProfileBean doInBackground(Void... params) {
			String uid = application.getCurrentUserId();
			return application.getIntafeenAPI().getUserProfile(uid);
		}

		protected void onPostExecute(UserProfileBean userProfile) {
			if (IntafeenApplication.connectionFailed) {
				Toast toast = Toast.makeText(EditProfileActivity.this.getApplicationContext(),
						getString(R.string.connection_error_msg), Toast.LENGTH_SHORT);
				toast.show();
			} else {
				if (userProfile != null) {
					Cache.addToCache("profile_"+userProfile.getUserId(), userProfile);
					application.setUserBean(userProfile);
					setupProfileInfo();
					setupTwitterButton();
					setupFacebookButton();
				}
			}
			dialog.cancel();
		}

	}
	
	/**
	 * Sends the trimmed names to the API. On success it copies the same values into the shared
	 * user bean and closes the activity; on failure it shows a cancelable dialog with the retry
	 * message. The dialog passed in is cancelled first in every case.
	 */
	public class EditProfileTask extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog dialog;
		/**
		 * Hold the trimmed values that were sent, so onPostExecute writes exactly those into the
		 * bean.
		 */
		private String fn;
		private String ln;

		public EditProfileTask(ProgressDialog dialog) {
			super();
			this.dialog = dialog;
		}

		protected Boolean doInBackground(Void... params) {
			fn = firstName.getText().toString().trim();
			ln = lastName.getText().toString().trim();
			return application.getIntafeenAPI().EditUserProfile(fn, ln);
		}

		protected void onPostExecute(Boolean editSuccess) {
			dialog.cancel();
			if (IntafeenApplication.connectionFailed) {
				Toast toast = Toast.makeText(EditProfileActivity.this.getApplicationContext(),
						getString(R.string.connection_error_msg), Toast.LENGTH_SHORT);
				toast.show();
			} else {
				if (editSuccess) {
					application.getUserBean().setFirstName(fn);
					application.getUserBean().setLastName(ln);
					EditProfileActivity.this.finish();
				} else {
					ProgressDialog.show(EditProfileActivity.this, getString(R.string.error), getString(R.string.retry_error_msg),
							false, true);
				}
			}

		}
	}

	/**
	 * Params are the alias type followed by the credentials: ("facebook", accessToken) or
	 * ("twitter", userId, token, tokenSecret).
	 */
	public class SetTokenTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog dialog;
		private String aliasType;

		@Override
		protected void onPreExecute() {
			// No dialog is created while the activity is finishing, which is why onPostExecute
			// checks for null.
			if (!isFinishing()) {
				dialog = ProgressDialog.show(EditProfileActivity.this, getString(R.string.link_loading_title), 
					getString(R.string.loading_msg), true, false);
			}
		}

		protected Boolean doInBackground(String... params) {
			Log.d(TAG, params.toString());
			aliasType = params[0];
			String alias = params[1];
			String[] oAuth;
			// For Facebook the alias is the "id" from the response to the "me" request, and the
			// single oAuth entry is the access token. If that request throws, alias keeps the
			// value of params[1].
			if (aliasType.equals("facebook")) {
				try {
					Log.d(TAG, "getting facebook alias");
					alias = getFacebookAlias(fb.getFacebookSession().request("me"));
				} catch (Exception e) {
				}
				oAuth = new String[] {params[1]};
			} else {
				// For Twitter, params[1] (the numeric user id) stays the alias and oAuth holds the
				// token and secret.
				oAuth = new String[] {params[2], params[3]};
			}
			return application.getIntafeenAPI().setToken(aliasType, alias, oAuth);
		}

		/**
		 * Returns the "id" string of the JSON response, or an empty string if the response is not
		 * valid JSON or lacks that key.
		 */
		private String getFacebookAlias(String response) {
			Log.d(TAG, "parsing facebook alias : "+response);
			String alias;
			try {
				JSONObject json;
				json = new JSONObject(response);
				alias = json.getString("id");
				Log.d(TAG, "FB alias: " + alias);
			} catch (JSONException e) {
				Log.e(TAG, "failed to get facebook alias", e);
				alias = "";
			}
			return alias;
		}

		/**
		 * On success marks the matching provider as linked on both the button and the user bean.
		 * Any alias type other than "twitter" is treated as Facebook.
		 */
		protected void onPostExecute(Boolean result) {
			if (dialog != null) {
				dialog.cancel();
			}
			if (IntafeenApplication.connectionFailed) {
				Toast toast = Toast.makeText(EditProfileActivity.this.getApplicationContext(), getString(R.string.connection_error_msg),
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
				if (result) {
					if (aliasType.equals("twitter")) {
						tw.setLoggedIn(true);
						application.getUserBean().setLinkedTwitter(true);
					} else {
						fb.setLinked(true);
						application.getUserBean().setLinkedFacebook(true);
					}
				} else {
					ProgressDialog.show(EditProfileActivity.this, getString(R.string.error), getString(R.string.retry_error_msg),
							false, true);
				}
			}
		}

	}

	/**
	 * Counterpart of SetTokenTask for unlinking: params[0] is the alias type, and on success that
	 * provider's button and bean flag are cleared.
	 */
	public class RemoveTokenTask extends AsyncTask<String, Void, Boolean> {

		private ProgressDialog dialog;
		String aliasType;

		@Override
		protected void onPreExecute() {
			if (!isFinishing()) {
				dialog = ProgressDialog.show(EditProfileActivity.this, getString(R.string.unlink_loading_title), getString(R.string.loading_msg),
						true, false);
			}
		}

		protected Boolean doInBackground(String... params) {
			aliasType = params[0];
			return application.getIntafeenAPI().removeToken(aliasType);
		}

		protected void onPostExecute(Boolean removeSuccess) {
			if (dialog != null) {
				dialog.cancel();
			}
			if (IntafeenApplication.connectionFailed) {
				Toast toast = Toast.makeText(EditProfileActivity.this.getApplicationContext(), getString(R.string.connection_error_msg),
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
				if (removeSuccess) {
					if (aliasType.equals("twitter")) {
						tw.setLoggedIn(false);
						application.getUserBean().setLinkedTwitter(false);
					} else {
						fb.setLinked(false);
						application.getUserBean().setLinkedFacebook(false);
					}
				} else {
					ProgressDialog.show(EditProfileActivity.this, getString(R.string.error), getString(R.string.retry_error_msg), false, true);
				}
			}
		}
	}

	/**
	 * onAuthSucceed links the new session's access token, and onLogoutBegin unlinks on the server
	 * as soon as the Facebook logout starts. An auth failure and the end of the logout are only
	 * logged.
	 */
	public class IntaFeenFBListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

		public void onAuthSucceed() {
			Log.d(TAG, "FB Auth succeeded");
			new SetTokenTask().execute("facebook", fb.getFacebookSession().getAccessToken());
		}

		public void onAuthFail(String error) {
			Log.d(TAG, "FB Auth failed with error : " + error);
		}

		public void onLogoutBegin() {
			Log.d(TAG, "FB logout begin");
			new RemoveTokenTask().execute("facebook");
		}

		public void onLogoutFinish() {
			Log.d(TAG, "FB logout finish");

		}

	}

	/**
	 * Completes Twitter linking when the activity was opened with a data URI carrying
	 * oauth_verifier. A fresh Twitter instance is configured, and the request token is restored
	 * from preferences because the one from doTwitterLogin may not be in memory. The access
	 * token's user id becomes the alias, and its token and secret become the credentials. The
	 * welcome toast appears at once, before the server has confirmed the link. The URI is cleared
	 * once read, so a later resume does not exchange the used request token again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Uri uri = this.getIntent().getData();
		if (uri != null) {
			String oauthVerifier = uri.getQueryParameter("oauth_verifier");
			getIntent().setData(null);
			// oauth got access token
			try {
				twitter = new TwitterFactory().getInstance();
				twitter.setOAuthConsumer(getString(R.string.twitter_consumer_key), getString(R.string.twitter_consumer_secret));
				retrieveRequestToken();
				AccessToken at = twitter.getOAuthAccessToken(rToken, oauthVerifier);
				new SetTokenTask().execute("twitter", String.valueOf(at.getUserId()), at.getToken(), at.getTokenSecret());
				Toast.makeText(EditProfileActivity.this, getString(R.string.welcome_msg) + at.getScreenName(), Toast.LENGTH_LONG).show();
			} catch (TwitterException e) {
				Toast.makeText(EditProfileActivity.this, getString(R.string.token_default_error_msg), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Rebuilds the request token from the two keys written by persistRequestToken; if nothing was
	 * stored, both parts are null.
	 */
	private void retrieveRequestToken() {
		SharedPreferences settings = getSharedPreferences("Intafeen.Preferences", MODE_PRIVATE);
		String token = settings.getString("request_token", null);
		String tokenSecret = settings.getString("request_token_secret", null);
		rToken = new RequestToken(token, tokenSecret);

	}

	/**
	 * Uses commit, which writes synchronously, so the token is stored before doTwitterLogin opens
	 * the browser.
	 */
	private void persistRequestToken(RequestToken requestToken) {
		SharedPreferences settings = getSharedPreferences("Intafeen.Preferences", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("request_token", requestToken.getToken());
		editor.putString("request_token_secret", requestToken.getTokenSecret());
		editor.commit();
	}



	
}
