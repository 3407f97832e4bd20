/*
 * Main screen after login. It builds a tab host with four tabs (news, places, friends and
 * profile), and each tab launches its own activity and shows a custom indicator with an icon and a
 * label. On create it also starts a background task that derives the app locale from the device
 * language, stores it in the application and sends it to the server through the API.
 */
package com.telrono.intafeen;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import java.util.Locale;

public class IntafeenTabActivity extends TabActivity {

	private AsyncTask<?,?,?> currentTask = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before content is added, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		// The locale task runs alongside the tab setup below; it clears currentTask when it
		// finishes.
		currentTask = new ChangeLocaleTask().execute();
		
		setContentView(R.layout.tabs);		
		TabHost tabHost = getTabHost();
		Drawable imgIndicator = getResources().getDrawable(R.drawable.activities_icon_selector);
		Intent intent = new Intent().setClass(this, NewsActivity.class);
		TabSpec spec = tabHost.newTabSpec("news")
		        .setIndicator(getString(R.string.activities_tab_title))
		        .setContent(intent);
		// The custom view replaces the text-only indicator set in the builder chain.
		spec.setIndicator(createTabWidgetIndicator(
				getString(R.string.activities_tab_title), imgIndicator));
		tabHost.addTab(spec);

		// Places
		intent = new Intent().setClass(this, NearbyPlacesActivity.class);
		spec = tabHost.newTabSpec("places")
		        .setIndicator(getString(R.string.places_tab_title))
		        .setContent(intent);
		imgIndicator = getResources().getDrawable(R.drawable.places_icon_selector);
		spec.setIndicator(createTabWidgetIndicator(
				getString(R.string.places_tab_title), imgIndicator));
		tabHost.addTab(spec);
		
		// Friends
		intent = new Intent().setClass(this, FriendsActivity.class);
		spec = tabHost.newTabSpec("friends")
		        .setIndicator(getString(R.string.friends_tab_title))
		        .setContent(intent);
		imgIndicator = getResources().getDrawable(R.drawable.friends_icon_selector);
		spec.setIndicator(createTabWidgetIndicator(
				getString(R.string.friends_tab_title), imgIndicator));
		tabHost.addTab(spec);
		
		// Profile
		intent = new Intent().setClass(this, ProfileInfoActivity.class);
		spec = tabHost.newTabSpec("profile")
		        .setIndicator(getString(R.string.me_tab_title))
		        .setContent(intent);
		imgIndicator = getResources().getDrawable(R.drawable.profile_icon_selector);
		spec.setIndicator(createTabWidgetIndicator(
				getString(R.string.me_tab_title), imgIndicator));
		tabHost.addTab(spec);

		tabHost.setCurrentTab(0);
	}

	private View createTabWidgetIndicator(String text, Drawable icon) {
		// With a null parent, layout params on the root of tab_widget are not applied to the
		// inflated view.
		View view = LayoutInflater.from(this).inflate(R.layout.tab_widget,
				null);
		ImageView image = (ImageView) view.findViewById(R.id.tab_image);

		image.setBackgroundDrawable(icon);

		TextView title = (TextView) view.findViewById(R.id.tab_text);

		title.setText(text);    	
		return view;
	}
	
	public class ChangeLocaleTask extends AsyncTask<Void,Void,Boolean> {
		
		@Override
		protected Boolean doInBackground(Void... params) {
			String lang = Locale.getDefault().getLanguage();
			// Any device language code containing "ar" maps to "ar_EG" and every other one to
			// "en_US"; for example "ar" gives ar_EG and "fr" gives en_US.
			if(lang.toLowerCase().contains("ar"))
			{
				lang = "ar_EG";
			} else{
				lang = "en_US";
			}
			((IntafeenApplication)getApplication()).setLocale(lang);
			// setLocale must come first: getIntafeenAPI builds a new client from
			// getCurrentUserLocale, so the client sent to the server carries the locale just set.
			return ((IntafeenApplication)getApplication()).getIntafeenAPI().changeUserLocale();			
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			currentTask = null;
			Log.d("change_locale_task", "got " + result);
		}
		
	}
}
