/*
 * Base map screen that reads a venue's name and coordinates, from the launching intent's extras or
 * else from the object the application holds. Subclasses then call addLocationOnMap to center and
 * zoom the map on that point and drop one tappable marker. The marker overlay reads the shared
 * mapPoint, venueName and venueLoc fields, so mapPoint must be set before the overlay is built.
 */
package com.telrono.intafeen;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.apps.analytics.easytracking.TrackedMapActivity;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.telrono.intafeen.beans.VenueBean;

import java.util.ArrayList;
import java.util.List;

public abstract class MapsActivity extends TrackedMapActivity{

	/**
	 * Boxed so that null can mean no coordinates; addLocationOnMap returns early when either one
	 * is null.
	 */
	protected Double latitude = null;
	protected Double longitude = null;
	protected String venueName = "";
	protected String venueLoc = "";
	protected GeoPoint mapPoint = null;
	protected MapView mapView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		
		if (extras!=null) {
			venueName = extras.getString("name");
			if (extras.containsKey("latitude") && extras.containsKey("longitude")) {
				latitude = extras.getDouble("latitude");
				longitude = extras.getDouble("longitude");
				// Becomes the marker's snippet, so 24.7 and 46.7 give "24.7, 46.7". It stays empty
				// when the extras lack either coordinate.
				venueLoc = latitude + ", " + longitude;
			}
		}
		else {
			// Without extras, the venue comes from the object the application last stored. The
			// name and venueLoc keep their defaults on this path.
			VenueBean v = (VenueBean)((IntafeenApplication)getApplication()).getPassedObject();
			latitude = v.getLatitude();
			longitude = v.getLongitude();
		}
	}
	
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	protected void addLocationOnMap(MapView mapView, Double latitude, Double longitude) {
		if (mapView == null) 
			return;
	
		MapController mapController = mapView.getController();
		if (latitude == null || longitude == null)
			return;
		
		// GeoPoint takes microdegrees, so 24.7136 becomes 24713600. The int cast drops anything
		// past the sixth decimal.
		mapPoint = new GeoPoint((int) (latitude * 1E6),(int) (longitude * 1E6));
		mapController.animateTo(mapPoint);
		mapController.setZoom(17); 
		mapView.invalidate();
		// Add a location marker
		Drawable marker = getResources().getDrawable(R.drawable.marker);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		// Built only after mapPoint is assigned, because the overlay's constructor reads mapPoint
		// and the name fields directly.
		SitesOverlay sitesOverlay = new SitesOverlay(marker);
		mapView.getOverlays().add(sitesOverlay);
	}	
	
	@SuppressWarnings("hiding")
	protected class SitesOverlay extends ItemizedOverlay<OverlayItem> {
		private List<OverlayItem> items = new ArrayList<OverlayItem>();

		public SitesOverlay(Drawable marker) {
			super(marker);
			// Shifts the marker so its bottom center, not its top-left corner, sits on the point.
			boundCenterBottom(marker);
			OverlayItem overlayItem = new OverlayItem(mapPoint, venueName, venueLoc);
			items.add(overlayItem);
			// Must run after items is filled. It makes the overlay call size() and createItem() to
			// build its item list.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return(items.get(i));
		}

		@Override
		protected boolean onTap(int i) {
			// A tap shows the venue name, which is stored as the item's title.
			Toast.makeText(MapsActivity.this, items.get(i).getTitle(),Toast.LENGTH_SHORT).show();
			return (true);
		}

		@Override
		public int size() {
			return (items.size());
		}
	}

}
