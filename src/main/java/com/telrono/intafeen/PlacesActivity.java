/*
 * Base screen for lists of venues near the device's location. onCreate wires row clicks to
 * gotoVenue and registers with the application's location manager. Each update reaches
 * onUpdateLocation, which drops moves of 40 metres or less before handing the location to the
 * subclass's abstract onLocationChanged. Subclasses load venues and pass them to updatePlacesData,
 * which fills the sectioned adapter and hides progress indicators. The listener is released in
 * onPause and onDestroy and registered again in onResume without replaying the cached location.
 */
package com.telrono.intafeen;

import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telrono.intafeen.beans.VenueBean;
import com.telrono.intafeen.utils.ILocationManager;
import com.telrono.intafeen.utils.IntafeenLocationManager;
import com.telrono.intafeen.utils.adapters.SectionedListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The abstract activity for Places
 * 
 */
public abstract class PlacesActivity extends SimpleListActivity implements
		IntafeenLocationManager.IntafeenLocationListener {

	/**
	 * Threshold in metres, compared with Location.distanceTo, above which a new fix counts as a
	 * real move.
	 */
	protected static final double MIN_LOCATION_DIFF_TO_REFRESH = 40;
	/**
	 * Last location passed to the subclass; it is the baseline for the 40 metre filter and is
	 * forwarded to the venue screen.
	 */
	protected Location lastKnownLocation = null;
	protected List<VenueBean> data = null;
	protected ILocationManager locationManager = null;
	protected AlertDialog.Builder builder;
	protected AlertDialog errDialog;

	protected List<VenueBean> venues;
	
	public static Double lastLatitude = null;
	public static Double lastLongitude = null;

	/** The on places item click listener. */
	protected AdapterView.OnItemClickListener placesItemClickListener;

	/* (non-Javadoc)
	 * @see com.telrono.intafeen.SimpleListActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = (ListView) findViewById(R.id.itemfeed);
		data = new ArrayList<VenueBean>();
		if (getParent() != null)
			getParent().setProgressBarIndeterminateVisibility(true);
		placesItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				ListView p = (ListView) parent;
				// The item is fetched by the row id cast to int, not by position, so the venue
				// opened depends on how the adapter assigns ids.
				VenueBean elem = (VenueBean) p.getAdapter().getItem((int) id);
				gotoVenue(elem);
			}
		};
		adapter = new SectionedListAdapter(this);
		list.setOnItemClickListener(placesItemClickListener);
		// Passing true replays a cached location at once so the subclass can load before a fresh
		// fix; onResume also runs after this on first start and registers again with false.
		registerLocationListener();

	}

	public void refresh() {
	}

	@Override
	protected void onResume() {
		registerLocationListener(false);
		super.onResume();
	}

	protected void registerLocationListener() {
		registerLocationListener(true);
	}

	protected void registerLocationListener(boolean retrigger) {
		locationManager = ((IntafeenApplication) this.getApplication())
				.getLocationManager();
		lastKnownLocation = locationManager.getLastKnownLocation();
		if (lastKnownLocation != null && retrigger)
			onLocationChanged(lastKnownLocation);
		// A null result means the manager could not start reading, so an error dialog is shown
		// instead of waiting.
		Integer result = locationManager.getLocation(this, 30);
		if (result != null)
			Log.d("PlacesActivity", "Location Manager" + result);
		else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.error_cannot_read_location));
			builder.show();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		// stop reading the location while paused
		if (locationManager != null)
			locationManager.releaseListener(this);
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// clean the location listener
		if (locationManager != null) {
			locationManager.releaseListener(this);
			locationManager = null;
		}
		super.onDestroy();
	}

	public abstract void onLocationChanged(Location location);

	public void gotoVenue(VenueBean element) {
		Intent i = new Intent(this, VenueTabActivity.class);
		Bundle extras = new Bundle();
		extras.putString("id", element.getVenueId());
		extras.putString("name", element.getName());
		// Coordinates go in only when both are present, so the venue screen must cope with their
		// absence.
		if (element.getLatitude() != null && element.getLongitude() != null) {
			extras.putDouble("latitude", element.getLatitude());
			extras.putDouble("longitude", element.getLongitude());
		}
		if (lastKnownLocation != null)
			extras.putParcelable("lastKnownLocation", lastKnownLocation);
		i.putExtras(extras);
		startActivity(i);
	}

	public void updatePlacesData(List<VenueBean> result) {
		venues = result;
		adapter.setData(result);
		adapter.notifyDataSetChanged();

		// Hides the parent's spinner turned on in onCreate and the inherited progress dialog; a
		// failure while cancelling is only logged.
		try {
			if (getParent() != null)
				getParent().setProgressBarIndeterminateVisibility(false);

			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.cancel();
		} catch (Exception ex) {
			Log.e("ProgressDialogCancel", "Exception on cancel progress", ex);
		}
	}

	@Override
	public void onUpdateLocation(Location location) {
		float distance = -1f;
		// A null location reaches the subclass only when no earlier fix exists, so
		// onLocationChanged must accept null.
		if (location == null) {
			if (lastKnownLocation == null)
				onLocationChanged(location);
		} else {
			if (lastKnownLocation != null && location != null) {
				distance = Math.abs(lastKnownLocation.distanceTo(location));
				Log.d("PlacesActivity", "distance changed by " + distance);
			}
			// A distance of -1 means no earlier fix, so the first one is always taken. Example:
			// with a stored fix, a new one 25 m away is ignored and only the dialog closes, while
			// one 60 m away replaces the stored fix and triggers a reload.
			if (distance < 0 || distance > MIN_LOCATION_DIFF_TO_REFRESH) {
				lastKnownLocation = location;
				onLocationChanged(location);
			} else {
				try {
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.cancel();
				} catch (Exception ex) {
					Log.e("ProgressDialogCancel",
							"Exception on cancel progress", ex);
				}
			}
		}
	}
}
