/*
 * Collects sign-up details in a form, checks them when the register button is pressed and sends
 * them to the server API on a background task. The date picker writes the chosen birth date into
 * mYear, mMonth and mDay and builds the date string the task sends. The click handler copies the
 * form into fields first, because doInBackground reads those fields rather than the views.
 * onPostExecute runs on the UI thread and either shows a connection error or calls registerDone.
 * registerDone stores the session, schedules the notification alarm and opens the main tab screen.
 */
package com.telrono.intafeen;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.telrono.intafeen.utils.ArabicStyle;

import java.util.Calendar;
import java.util.Locale;

/**
 * The activity for registration
 * 
 */
public class RegistrationActivity extends TrackedActivity {

	private EditText firstNameField;
	private EditText lastNameField;
	private EditText emailField;
	private EditText passwordField;
	private EditText confirmPasswordField;
	
	Spinner genderSpinner;

	private AsyncTask<?, ?, ?> currentTask = null;

	private ProgressDialog progressDialog = null;

	private String fName;
	private String lName;
	private String email;
	private String password;
	private String cpassword;
	private String gender;
	/**
	 * Stays null until the user picks a date, so it is sent as null if the picker is never used.
	 */
	private String date;
	
	// for date picker
	Button birthdateField;
	private int mYear;
	private int mMonth;
	/**
	 * Start at today's date, so the picker opens on today.
	 */
	private int mDay;
	static final int DATE_DIALOG_ID = 0;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration);
		
		Intent intent = getIntent();
		// Email handed over by the caller, written into the email field at the end of onCreate.
		email = intent.getStringExtra("email");
		
	    firstNameField = (EditText) findViewById(R.id.first_name);
	    firstNameField.setTypeface(ArabicStyle.getTypeface());
	    
	    lastNameField = (EditText) findViewById(R.id.last_name);
	    lastNameField.setTypeface(ArabicStyle.getTypeface());
	    
	    passwordField = (EditText) findViewById(R.id.password);
	    passwordField.setTypeface(ArabicStyle.getTypeface());
	    
	    confirmPasswordField = (EditText) findViewById(R.id.confirm_password);
	    confirmPasswordField.setTypeface(ArabicStyle.getTypeface());
	    
	    emailField = (EditText) findViewById(R.id.email_field);
	    emailField.setTypeface(ArabicStyle.getTypeface());
	    
	    // Gender Spinner
		String[] items = getResources().getStringArray(R.array.gender_options);
		genderSpinner = (Spinner) findViewById(R.id.gender_spinner);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
		    android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		genderSpinner.setAdapter(adapter);

		// Date Picker
	    birthdateField = (Button) findViewById(R.id.birthdate);
	    birthdateField.setOnClickListener(new View.OnClickListener() {

	        public void onClick(View v) {
	            showDialog(DATE_DIALOG_ID);
	        }
	    });
	    
	    // get the current date
	    final Calendar c = Calendar.getInstance();
	    mYear = c.get(Calendar.YEAR);
	    mMonth = c.get(Calendar.MONTH);
	    mDay = c.get(Calendar.DAY_OF_MONTH);
	    
	    Button register = (Button) findViewById(R.id.register_button);
	    register.setOnClickListener(new View.OnClickListener() {

	        public void onClick(View v) {
	        	
	        	// Read the form
	        	fName = firstNameField.getText().toString().trim();
	        	lName = lastNameField.getText().toString().trim();
	        	email = emailField.getText().toString().trim();
	        	password = passwordField.getText().toString().trim();
	        	cpassword = confirmPasswordField.getText().toString().trim();
	        	gender = (String) genderSpinner.getSelectedItem();
	        	
	        	// validate form
	        	if(!fName.equals("") && !lName.equals("") && !email.equals("")){
	        		if(!password.equals("") && !cpassword.equals("") && password.equals(cpassword)){
			        	// Cancelling with AsyncTask means the older task's onPostExecute does not
			        	// run, so only the latest request can finish registration.
			        	if (currentTask != null) {
			    			currentTask.cancel(true);
			    		}
			    		if (progressDialog == null) {
			    			progressDialog = new ProgressDialog(RegistrationActivity.this);
			    		}
			    		progressDialog.show();
			    		currentTask = new RegisterTask().execute();
	        		}else{
	        			Toast error = Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.registration_validation_password_msg),
                                Toast.LENGTH_SHORT);
	        			error.show();
	        		}
	        	}else{
	        		Toast error = Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.registration_validation_empty_msg),
                            Toast.LENGTH_SHORT);
	        		error.show();
	        	}
	        }

	    });
	    
	    // auto fill the email passed by the caller
		if(email!=null)
			emailField.setText(email);
	}
	
	// updates the date we display in the TextView
	private void updateDisplay() {
		
		birthdateField.setText(
	        new StringBuilder()
	                // Month is 0 based so add 1
	                .append(mDay).append("-")
	                .append(mMonth + 1).append("-")
	                .append(mYear));
		
		// The button shows day-month-year, while the API string is year-month-day without zero
		// padding. Example: 5 March 1990 shows as "5-3-1990" and is sent as "1990-3-5".
		date = mYear+"-"+(mMonth + 1)+"-"+mDay;
	}

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener =
	        new DatePickerDialog.OnDateSetListener() {

	            public void onDateSet(DatePicker view, int year, 
	                                  int monthOfYear, int dayOfMonth) {
	                mYear = year;
	                mMonth = monthOfYear;
	                mDay = dayOfMonth;
	                updateDisplay();
	            }
	        };

	@Override
	protected Dialog onCreateDialog(int id) {
	    switch (id) {
	    case DATE_DIALOG_ID:
	        return new DatePickerDialog(this,
	                    mDateSetListener,
	                    mYear, mMonth, mDay);
	    }
	    return null;
	}
	
	private void registerDone(String userId){
		// A null user id means the server refused or failed the registration.
		if(userId==null){
			Toast error = Toast.makeText(getApplicationContext(),
	                getString(R.string.registration_error_msg),
	                Toast.LENGTH_SHORT);
			error.show();
		}else{
			// check system valid languages
			String lang = Locale.getDefault().getLanguage();
			// Any default language containing "ar" maps to ar_EG and every other language maps to
			// en_US, e.g. "fr" becomes en_US.
			if (lang.toLowerCase().contains("ar"))
				lang = "ar_EG";
			else
				lang = "en_US";
		    ((IntafeenApplication)this.getApplication()).setUserSessionData(email,password,userId,lang);
			// finish only marks this screen to close, so the alarm and the new activity below
			// still run.
			finish();

			// schedule the notification alarm now that the user is registered
			((IntafeenApplication)this.getApplication()).scheduleNotificationAlarm(2);
			
			Intent i = new Intent(this, IntafeenTabActivity.class);
			startActivity(i);
	    }
	}

	/**
	 * The task to register new client.
	 */
	private class RegisterTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// check system valid languages
			String lang = Locale.getDefault().getLanguage();
			// Same language rule as registerDone, computed here for the request itself.
			if (lang.toLowerCase().contains("ar"))
				lang = "ar_EG";
			else
				lang = "en_US";
			
			return ((IntafeenApplication) getApplication()).getIntafeenAPI()
					.newUser(fName,
					lName, 
					gender, 
					email, 
					password, 
					date, 
					lang);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		public void onPostExecute(String result) {
			currentTask = null;
			// Checks a static connection-failure flag on the application class before the result
			// is trusted as a server reply.
			if (IntafeenApplication.connectionFailed) {
				Toast error = Toast.makeText(getApplicationContext(),
						getString(R.string.connection_error_msg),
						Toast.LENGTH_SHORT);
				error.show();
			} else {
				registerDone(result);
			}

			try {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.cancel();
			} catch (Exception ex) {
				Log.e("ProgressDialogCancel", "Exception on cancel progress",
						ex);
			}
		}
	}
}
