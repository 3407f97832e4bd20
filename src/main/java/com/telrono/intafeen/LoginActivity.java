/*
 * Sign-in screen. It prefills email and password from the stored session, checks that both are
 * non-empty, and runs the login call in LoginTask behind a progress dialog. When a user id comes
 * back it saves the session, starts the notification alarm and opens the tab screen. A
 * reset-password dialog sends the typed email through ResetPasswordTask. currentTask holds
 * whichever task is running, each task clears it when it finishes, and onDestroy dismisses its
 * progress dialog.
 */
package com.telrono.intafeen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.telrono.intafeen.utils.ArabicStyle;

import java.util.Locale;

public class LoginActivity extends TrackedActivity {

	private static boolean autoLogin = false;
	private String email = "", password = "";
	private AsyncTask<?,?,?> currentTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);
		final EditText emailField = (EditText) findViewById(R.id.email_field);
		emailField.setTypeface(ArabicStyle.getTypeface());
		final EditText passwordField = (EditText) findViewById(R.id.password_field);
		email = ((IntafeenApplication) getApplication()).getCurrentUserEmail();
		password = ((IntafeenApplication) getApplication())
				.getCurrentUserPassword();
		// Marks the app as past its first screen; IntafeenApplication sets this back to true on
		// each process start.
		IntafeenApplication.firstOpen = false;
		if(email != null){
			emailField.setText(email);
		}
		if(password != null){
			passwordField.setText(password);
		}
		Bundle extras = this.getIntent().getExtras();
		boolean tunnel = false;
		if(extras != null)
		{
			// With the "tunnel" extra set, the tab screen starts at once without a login call;
			// this activity is not finished, so it stays below in the back stack.
			tunnel = extras.getBoolean("tunnel");
		}
		if(tunnel){
			Intent i = new Intent(this, IntafeenTabActivity.class);
			startActivity(i);
		}
		// This path is taken only when autoLogin is true, and it calls login on the calling thread
		// rather than through LoginTask.
		if (autoLogin && email != null
				&& password != null) {
			String userId = ((IntafeenApplication) getApplication())
					.getIntafeenAPI().login(email, password);
			if(IntafeenApplication.connectionFailed){				
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.connection_error_msg), Toast.LENGTH_SHORT);
				toast.show();
			}
			else{
				loginDone(userId);
			}
		}
		Button loginButton = (Button) findViewById(R.id.login_button);
		loginButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				email = emailField.getText().toString().trim();
				password = passwordField.getText().toString().trim();
				// Both inputs are trimmed first, so whitespace-only input fails the check; the
				// trimmed values go into the fields that LoginTask and loginDone read.
				if (email.equals("") || password.equals("")) {
					Toast.makeText(LoginActivity.this, getString(R.string.login_validation_msg),
			                Toast.LENGTH_LONG).show();
				} else {
					if(currentTask != null)
					{
						// An earlier login still in progress is cancelled so a new one can replace
						// it in currentTask.
						currentTask.cancel(true);
					}
					currentTask = new LoginTask().execute();
				}

			}
		});

		TextView resetPassword = (TextView) findViewById(R.id.reset_password);
		resetPassword.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				final Dialog dialog = new Dialog(LoginActivity.this);
				dialog.setContentView(R.layout.reset_password_dialog);
				dialog.setTitle(getString(R.string.reset_password_text));
				dialog.setOwnerActivity(LoginActivity.this);
				final EditText emailTxt = (EditText) dialog
						.findViewById(R.id.reset_password_text);
				// Prefilled from the activity's email field, which holds the stored email or the
				// last value tried at login.
				emailTxt.setText(email);
				Button resetBtn = (Button) dialog
						.findViewById(R.id.submit_button);
				resetBtn.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						if (emailTxt.getText() != null
								&& !emailTxt.getText().toString().equals("")) {
							// The input dialog is dismissed right after starting the task, which
							// shows its own progress dialog.
							currentTask = new ResetPasswordTask()
									.execute(emailTxt.getText().toString());
							dialog.dismiss();
						} else {
							Toast.makeText(LoginActivity.this, getString(R.string.reset_password_hint_title),
					                Toast.LENGTH_LONG).show();
						}
					}
				});
				dialog.show();
			}
		});

	}
	
	@Override
	protected void onDestroy() {
		// a task still running finishes after a recreated screen is gone; its dialog goes with the window
		if (currentTask instanceof LoginTask) {
			((LoginTask) currentTask).progressDialog.dismiss();
		} else if (currentTask instanceof ResetPasswordTask) {
			((ResetPasswordTask) currentTask).progressDialog.dismiss();
		}
		super.onDestroy();
	}

	private void loginDone(String userId){		
		// A null user id with no connection failure means the server rejected the credentials.
		if (userId == null) {
			Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.login_error_msg), Toast.LENGTH_SHORT);
			toast.show();
		} else {
			// Same mapping as the tab screen's locale task: a language code containing "ar" gives
			// "ar_EG" and any other gives "en_US".
			String lang = Locale.getDefault().getLanguage();
			if(lang.toLowerCase().contains("ar"))
			{
				lang = "ar_EG";
			} else{
				lang = "en_US";
			}
			((IntafeenApplication) getApplication()).setUserSessionData(email,
					password, userId, lang);			

			// Start the notification service
			((IntafeenApplication) getApplication()).scheduleNotificationAlarm(2);

			Intent i = new Intent(this, IntafeenTabActivity.class);
			startActivity(i);
		}
	}

	private class LoginTask extends AsyncTask<String, Void, String> {

		/**
		 * Created in onPreExecute on the UI thread and dismissed either in onPostExecute or by the
		 * activity's onDestroy.
		 */
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			// ProgressDialog.show already displays the dialog; it is indeterminate and not
			// cancelable, so the user cannot back out of it while the login runs.
			progressDialog = ProgressDialog.show(LoginActivity.this, getString(R.string.login_loading_title), getString(R.string.loading_msg), true, false);
			progressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// The credentials come from the activity fields set in the click handler, not from
			// params.
			Log.d("login_task", "got " + email);
			return ((IntafeenApplication) getApplication())
						.getIntafeenAPI().login(email, password);			
		}

		@Override
		public void onPostExecute(String result) {
			currentTask = null;
			progressDialog.cancel();
			// A connection failure takes priority and shows its own message whatever the result;
			// otherwise loginDone handles both a null result and a user id.
			if(IntafeenApplication.connectionFailed){				
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.connection_error_msg), Toast.LENGTH_SHORT);
				toast.show();
			}
			else{
				loginDone(result);
			}
		}
	}

	private class ResetPasswordTask extends AsyncTask<String, Boolean, Boolean> {

		private ProgressDialog progressDialog;

		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(LoginActivity.this, getString(R.string.loading_title), getString(R.string.loading_msg), true, false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// params[0] is the email passed to execute from the reset dialog.
			return ((IntafeenApplication) getApplication())
					.getIntafeenAPI().resetPassword(params[0]);
		}

		@Override
		public void onPostExecute(Boolean result) {
			currentTask = null;
			progressDialog.cancel();
			if(IntafeenApplication.connectionFailed){				
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.connection_error_msg), Toast.LENGTH_SHORT);
				toast.show();
			}
			else{
				if (result) {
					new AlertDialog.Builder(LoginActivity.this).setMessage(
							getString(R.string.reset_password_successful_msg)).setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								// The button only needs to close the dialog, which AlertDialog
								// does by itself after the click.
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.retry_error_msg), Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}
	}

}
