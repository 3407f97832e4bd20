/*
 * Process-wide holder for the signed-in session. It keeps the email, password, user id and locale
 * in fields and stores them in the "Intafeen.Preferences" shared preferences. It also holds a slot
 * for passing an object between screens, builds API clients, arms the repeating notification alarm
 * and lazily creates a location manager. The email, password and user id getters read preferences
 * only while their field is null, and setUserSessionData fills the fields and writes the
 * preferences together. onCreate hands the asset manager and application context to static
 * helpers.
 */
package com.telrono.intafeen;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.telrono.intafeen.api.IIntafeenAPI;
import com.telrono.intafeen.api.IntafeenAPI;
import com.telrono.intafeen.beans.ActivityBean;
import com.telrono.intafeen.beans.activities.UserProfileBean;
import com.telrono.intafeen.services.NotificationService;
import com.telrono.intafeen.utils.ArabicStyle;
import com.telrono.intafeen.utils.ILocationManager;
import com.telrono.intafeen.utils.IntafeenLocationManager;

public class IntafeenApplication extends Application {
	
	private UserProfileBean userBean;
	private String locale;
	private static String DEFAULT_LOCALE = "en_us";
	/**
	 * A null field means "not loaded yet"; if the preference is absent too, the field stays null
	 * and every call reads preferences again.
	 */
	private String userEmail, userPassowrd, userId;
	private Object passedObject;
	/**
	 * Static flags shared with the activities: firstOpen goes back to true on each process start
	 * and is cleared by the login screen, and connectionFailed is checked by the login screen
	 * after its API calls.
	 */
	public static boolean firstOpen = true, connectionFailed = false;
	private PendingIntent notificationIntent = null;
	private ILocationManager locationManager = null;
	private IIntafeenAPI intafeenAPI = null;
	
	
	public String getLocale() {
		return locale;
	}

	public Object getPassedObject() {
		return passedObject;
	}

	public void setPassedObject(Object passedObject) {
		this.passedObject = passedObject;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public void setUserBean(UserProfileBean userBean) {
		this.userBean = userBean;
	}
	
	public UserProfileBean getUserBean(){
		return userBean;
	}
	
	public String getCurrentUserEmail() {
        if (this.userEmail == null) {
            SharedPreferences settings = getSharedPreferences(
                    "Intafeen.Preferences", Context.MODE_PRIVATE);
            this.userEmail = settings.getString("email", null);
        }

        return this.userEmail;
    }
	
	
	public String getCurrentUserPassword() {
        if (this.userPassowrd == null) {
            SharedPreferences settings = getSharedPreferences(
                    "Intafeen.Preferences", Context.MODE_PRIVATE);
            this.userPassowrd = settings.getString("password", null);
        }

        return this.userPassowrd;
    }
	
	 public void setUserSessionData(String userEmail, String password,
	            String userId, String locale) {
	        this.userEmail = userEmail;
	        this.userPassowrd = password;
	        this.userId = userId;
	        this.locale = locale;
	        SharedPreferences settings = getSharedPreferences(
	                "Intafeen.Preferences", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putString("email", userEmail);
	        // userPassowrd was assigned from password just above, so this stores the same value.
	        editor.putString("password", userPassowrd);
	        editor.putString("userId", userId);
	        editor.putString("locale", locale);
	        // commit writes synchronously on the calling thread before returning.
	        editor.commit();
	    }
	 
	 public String getCurrentUserId()
	 {
		 if(this.userId == null)
		 {
			  SharedPreferences settings = getSharedPreferences(
		                "Intafeen.Preferences", Context.MODE_PRIVATE);
			 this.userId = settings.getString("userId", null);
		 }
		 return this.userId;
	 }

	 public IIntafeenAPI getIntafeenAPI(){
		 // A new client is built on every call from the current email, password and locale, so a
		 // changed login or locale takes effect on the next call; the field keeps only the latest
		 // one.
		 this.intafeenAPI = new IntafeenAPI(getApplicationContext(), getCurrentUserEmail(), getCurrentUserPassword(), getCurrentUserLocale());
		 return intafeenAPI;
	 }

	    @Override
	    public void onCreate() {
	    	ArabicStyle.setAssetManager(getAssets());
	    	ActivityBean.setContext(getApplicationContext());
	    	firstOpen = true;
	        super.onCreate();
	    }
	    
	    @Override
	    public void onLowMemory() {
	    	super.onLowMemory();
	    }

	    @Override
	    public void onTerminate() {
	    	super.onTerminate();
	    }

		
		public String getCurrentUserLocale() {
			// locale is never read back from preferences, so in a fresh process this returns the
			// default until setLocale or setUserSessionData runs.
			return this.locale == null ? DEFAULT_LOCALE : this.locale;
		}
		
		public void scheduleNotificationAlarm(int period){
			AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
			// Cancelling the existing PendingIntent before re-arming makes a repeated call replace
			// the schedule instead of adding a second one; the intent is created once and reused.
			if(notificationIntent != null){
				am.cancel(notificationIntent);
				
			} else{
				notificationIntent = PendingIntent.getService(getApplicationContext(), 0, new Intent(getApplicationContext(), NotificationService.class), 0);				
			}
			// period is in minutes: period 2 gives 1000*60*2 = 120000 ms between runs. A first
			// trigger at elapsed time 0 is already past, so the first run comes right away.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, 0, 1000*60*period, notificationIntent);
		}
		
		public ILocationManager getLocationManager(){
			// Created once per application instance and then shared by every caller.
			if(locationManager == null){
				locationManager = new IntafeenLocationManager(getApplicationContext());
			}
			return locationManager;
		}
}
