/*
 * Shows venues near the device, grouped into titled sections, and offers search within the user's
 * detected country and region. Each non-null location update starts a GetPlacesTask, which reads
 * the GSM cell id, area code and operator codes and sends them with the location to the API. Its
 * result fills both the region label at the top and the sectioned list. A null location instead
 * hides the list and offers the system location settings. countryId and geolevel1Id, taken from
 * the result, go to the search screen, and refresh() replays the last known location behind a
 * loading dialog.
 */
package com.telrono.intafeen;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telrono.intafeen.beans.NearbyVenuesBean;
import com.telrono.intafeen.utils.ArabicStyle;
import com.telrono.intafeen.utils.adapters.EfficientListAdapter;
import com.telrono.intafeen.utils.adapters.NewsFeedListAdapter;
import com.telrono.intafeen.utils.adapters.SectionedListAdapter;

import java.util.Iterator;
import java.util.List;

public class NearbyPlacesActivity extends PlacesActivity {

	private Location lastLocation;
	
	// these 2 variables offer the user a chance to search in its location 
	private int countryId;
	private int geolevel1Id;
	private TextView myGeoLocation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.simplelist);
		super.onCreate(savedInstanceState);
		
		emptyText.setText(getString(R.string.empty_nearby_msg));
		noLocationText.setText(getString(R.string.no_location_msg));
		noLocationText.setTypeface(ArabicStyle.getTypeface());

		// initialize to -1 , they will be set in the updateMyGeoLocation method
		countryId = -1;
		geolevel1Id = -1;
		
		// this the start geo location in the text view on the top of nearby Places
		myGeoLocation = (TextView)findViewById(R.id.mygeolevel);
		myGeoLocation.setTypeface(ArabicStyle.getTypeface());
		locationManager = ((IntafeenApplication)getApplication()).getLocationManager();
	}
	
	@Override
	protected void onRestart(){
		// When the list is missing or empty, clearing lastKnownLocation means refresh() will not
		// fetch again until a new fix arrives.
		if (list == null || adapter == null || adapter.getCount() == 0)
			lastKnownLocation = null;
		super.onRestart();
	}
	
	@Override
	public void onLocationChanged(Location location) {
		if (location == null) {
			// Posted through a view so that the list, the text and the dialog are changed on the
			// UI thread.
			noLocationText.post(new Runnable() {
				@Override
				public void run() {
					list.setVisibility(View.GONE);
					noLocationText.setVisibility(View.VISIBLE);
					
					AlertDialog.Builder builder = new AlertDialog.Builder(NearbyPlacesActivity.this);
					builder.setMessage(getString(R.string.no_location_msg))
					.setCancelable(false)
					.setPositiveButton(getResources().getString(
							R.string.setting),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							// Opens the system screen where location sources are turned on.
							startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),0);
						}
					})
					.setNegativeButton(getString(R.string.dismiss_button_string),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,int id) {
									dialog.cancel();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
		}
		else {
			// Kept for the add-venue menu action, which passes it on as an extra.
			lastLocation=location;
			// A newer fix replaces the fetch still running, so its older answer is not shown.
			if (currentTask != null) currentTask.cancel(true);
			currentTask = new GetPlacesTask().execute();
		}
	}

	private class GetPlacesTask extends AsyncTask<Void, Void, NearbyVenuesBean> {
		@Override
		public NearbyVenuesBean doInBackground(Void... params) {
			
			TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			int cid, lac, mcc, mnc;
			
			CellLocation cellLoc = tm.getCellLocation();
			GsmCellLocation gsmLoc = cellLoc instanceof GsmCellLocation ? (GsmCellLocation)cellLoc : new GsmCellLocation();
			// The cell id and location area code identify the serving GSM cell; without one (CDMA,
			// no SIM, no cell location) they stay -1, the unknown values of an empty GsmCellLocation.
			cid = gsmLoc.getCid();
			Log.d("cell data","cid: "+cid);
			lac = gsmLoc.getLac();
			Log.d("cell data","lac: "+lac);
			// mcc and mnc stay 0 when the operator string is missing or not numeric.
			mcc = 0;
			mnc = 0;
			
			String networkOperator = tm.getNetworkOperator();
			Log.d("cell data","mcc&mnc: "+networkOperator);
			if (networkOperator != null && networkOperator.length() > 0){
				try {
					// The operator string is the 3-digit country code followed by the network
					// code, so "310260" gives mcc 310 and mnc 260.
					mcc = Integer.parseInt(networkOperator.substring(0, 3));
					Log.d("cell data","mcc: "+mcc);
					mnc = Integer.parseInt(networkOperator.substring(3));
					Log.d("cell data","mnc: "+mnc);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				
			}
			
			// The query sends lastKnownLocation together with the cell identifiers read above.
			return((IntafeenApplication)getApplication()).getIntafeenAPI().getNearby(lastKnownLocation, cid, lac, mcc, mnc);
		}

		@Override
		public void onPostExecute(NearbyVenuesBean result) {
			currentTask = null;

			// On failure the current list is left as it was. On success the region label and the
			// list are both rebuilt.
			if (IntafeenApplication.connectionFailed) {
				Toast toast = Toast.makeText(getApplicationContext(),getString(R.string.connection_error_msg),Toast.LENGTH_SHORT);
				toast.show();
			} else if(result != null) {
				updateMyGeoLocation(result);
				updateNearbyPlacesData(result);
				
			}
			// The spinner and dialog are cleared whether or not data arrived. The try guards
			// against a missing parent or a window that is already gone.
			try {
				getParent().setProgressBarIndeterminateVisibility(false);
				if(progressDialog != null) {
					progressDialog.cancel();
					progressDialog = null;
				}
			}
			catch (Exception ex) {
				// just in case of window leak or anything
			}

			
		}
		
		/**
		 * update my GeoLocation in the text view on the top of nearby Places screen
		 * it will help the user to search in its location
		 * it set the global variable countryId and geolevel1Id for future use
		 * @param result
		 */
		private void updateMyGeoLocation(NearbyVenuesBean result) {
			// Reset first, so missing geolevels never keep the previous result's ids. An exception
			// partway through keeps what was already read: a country without a level 1 leaves
			// countryId set and geolevel1Id at -1.
			countryId = -1;
			geolevel1Id = -1;
			try {
				countryId = result.getCountry().getId();
				geolevel1Id = result.getGeoLevel1().getId();
				Log.d("nearby", "country id: "+result.getCountry().getId());
				Log.d("nearby", "geolevel1 id: "+result.getGeoLevel1().getId());
				Log.d("nearby", "geolevel2 id: "+result.getGeoLevel2().getId());
			} catch(Exception e) {
				Log.d("nearby", "null geolevels");
			}
			
			// ", " marks a missing part. A present country gets no trailing separator because it
			// is printed last.
			String country = result.getCountry() == null? ", " : result.getCountry().toString();  
			String geolevel1 = result.getGeoLevel1() == null? ", " : result.getGeoLevel1().toString()+", ";
			String geolevel2 = result.getGeoLevel2() == null? ", " : result.getGeoLevel2().toString()+", ";
			
			// When all three parts are missing, the label is hidden.
			if(country.equals(", ") && geolevel1.equals(", ") && geolevel2.equals(", "))
				myGeoLocation.setVisibility(View.GONE);
			else
			{
				// remove the , so it wont show in the text view
				if(country.equals(", "))
					country = "";
				if(geolevel1.equals(", "))
					geolevel1 = "";
				if(geolevel2.equals(", "))
					geolevel2 = "";
				
				// Ordered from the smallest area up: level 2, then level 1, then country, each of
				// the first two ending in ", ".
				myGeoLocation.setText(geolevel2+geolevel1+country);
				myGeoLocation.setVisibility(View.VISIBLE);
			}
			
		}

	}

	public void updateNearbyPlacesData(NearbyVenuesBean result) {
		
		List<String> sections = result.getGroupName();
		// Each group name becomes a section header over its own adapter of that group's venues. No
		// groups shows the empty view instead.
		if (sections.size()>0) {			
			adapter = new SectionedListAdapter(this);

			Iterator<String> sectionIterator = sections.iterator();
			while (sectionIterator.hasNext()) {
				String section = sectionIterator.next();
				EfficientListAdapter section_adapter = new NewsFeedListAdapter(this, R.layout.placeslistitem, result.getGroupList(section));
				((SectionedListAdapter)adapter).addSection(section, section_adapter);
			}

			list.setAdapter(adapter);
			
			toggleDisplayData(false);
		}
		else
			toggleDisplayData(true);
	}
	
	/*
	 * The menu resource for this screen
	 */
	@Override
	public int getMenuResourceId()
	{
		return R.menu.nearby_menu;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item){
		Intent i = null;
		switch (item.getItemId()) {
		
			case R.id.menu_item_add_venue:
			{
				i = new Intent(getApplicationContext(), AddVenueActivity.class);
				// Passes the location from the latest update to the add-venue screen; it is null
				// until a fix has arrived.
				i.putExtra("lastLocation", lastLocation);
				startActivity(i);
				break;
			}
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i;
		switch (item.getItemId()) {

		case R.id.menu_item_search: 
		{
			i = new Intent(this, SearchPlacesActivity.class);
			// -1 in either id means the nearby result did not supply that level.
			i.putExtra("countryid", countryId);
			i.putExtra("geolevel1id", geolevel1Id);
			startActivity(i);
			break;
		}

		}

		return super.onOptionsItemSelected(item);
	}
	@Override
	public void refresh()
	{
		if(getParent()!=null)
			getParent().setProgressBarIndeterminateVisibility(true);
		
		// Without a stored location, no fetch is started.
		if (lastKnownLocation != null)
		{
			// Replays the stored fix through onLocationChanged, which starts a new GetPlacesTask.
			onLocationChanged(lastKnownLocation);
			
			if(progressDialog != null)
        	{
        		progressDialog.cancel();
        	}
        	
			// Opened after the task starts; GetPlacesTask.onPostExecute cancels the dialog and
			// clears the field.
			progressDialog = ProgressDialog.show(this, getString(R.string.loading_title), getString(R.string.loading_msg), true, false);            
		}
	}	
}
