/*
 * The entry screen offers register and login buttons. It also logs in automatically when the app
 * has just been opened and stored credentials exist. LoginTask calls the API's login off the UI
 * thread behind a progress dialog that cannot be cancelled. If the connection failed it shows a
 * toast; otherwise it hands the returned user id to loginDone. On success loginDone stores the
 * session with a language derived from the device locale, schedules the notification alarm and
 * opens LoginActivity with a "tunnel" extra.
 */
package com.telrono.intafeen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.apps.analytics.easytracking.TrackedActivity;

import java.util.Locale;

public class StartActivity extends TrackedActivity implements
		View.OnClickListener {

	AsyncTask<?, ?, ?> currentTask;
	String email;
	String password;
	boolean autoLogin = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.start);
		super.onCreate(savedInstanceState);
		Button register = (Button) this.findViewById(R.id.register_button);
		register.setOnClickListener(this);
		Button login = (Button) this.findViewById(R.id.login_button);
		login.setOnClickListener(this);
		this.email = ((IntafeenApplication) getApplication())
				.getCurrentUserEmail();
		this.password = ((IntafeenApplication) getApplication())
				.getCurrentUserPassword();
		// firstOpen is set by the splash screen, and both the stored email and password must be
		// non-null for the automatic login to start.
		if (IntafeenApplication.firstOpen && email != null && password != null) {
			currentTask = new LoginTask().execute();
		}
	}

	@Override
	public void onClick(View v) {
		Intent i;
		switch (v.getId()) {
		case R.id.register_button:
			i = new Intent(this, RegistrationActivity.class);
			// Registration starts with empty email and password extras.
			i.putExtra("email", "");
			i.putExtra("password", "");
			break;

		// Any view other than the register button, including the login button, opens the login
		// screen.
		default:
			i = new Intent(this, LoginActivity.class);

		}
		startActivity(i);
	}

	private void loginDone(String userId) {
		// A null user id from the API means the login was rejected.
		if (userId == null) {
			Toast toast = Toast.makeText(this.getApplicationContext(),
					getString(R.string.login_error_msg), Toast.LENGTH_SHORT);
			toast.show();
		} else {
			String lang = Locale.getDefault().getLanguage();
			// Any language code containing "ar" maps to "ar_EG", and every other code maps to
			// "en_US". For example, "ar" gives "ar_EG" and "fr" gives "en_US".
			if (lang.toLowerCase().contains("ar")) {
				lang = "ar_EG";
			} else {
				lang = "en_US";
			}
			((IntafeenApplication) this.getApplication()).setUserSessionData(
					this.email, this.password, userId, lang);
			((IntafeenApplication) this.getApplication())
					.scheduleNotificationAlarm(2);
			Intent i = new Intent(this, LoginActivity.class);
			i.putExtra("tunnel", true);
			this.startActivity(i);
		}
	}

	private class LoginTask extends AsyncTask<String, Void, String> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			if (progressDialog != null) {
				progressDialog.cancel();
			}
			progressDialog = ProgressDialog.show(StartActivity.this, getString(
					R.string.login_loading_title), StartActivity.this
					.getResources().getString(R.string.loading_msg), true, false);
		}

		@Override
		protected String doInBackground(String... params) {
			// Logs only the password's length, not its value.
			Log.d("login_task", "got " + email + " and " + password.length());
			return ((IntafeenApplication) StartActivity.this.getApplication())
					.getIntafeenAPI().login(email, password);
		}

		@Override
		public void onPostExecute(String result) {
			currentTask = null;
			// Failure is read from a static flag on the application class after the call, not from
			// the result. A null result with the flag clear is reported as a bad login instead.
			if (IntafeenApplication.connectionFailed) {
				Toast toast = Toast
						.makeText(StartActivity.this.getApplicationContext(),
								getString(R.string.connection_error_msg),
								Toast.LENGTH_SHORT);
				toast.show();
			} else {
				loginDone(result);
			}
			// The dialog is closed only after the outcome has been handled. A failure to cancel it
			// is logged, not thrown.
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
					progressDialog = null;
				}
			} catch (Exception ex) {
				Log.e("ProgressDialogCancel",
						"Exception on cancel progress", ex);
			}
		}
	}
}
