/*
 * The venue's location tab: a map centred on the venue, with its marker. MapsActivity reads the
 * "latitude" and "longitude" extras (or the venue the application holds) before the map is shown.
 */
package com.telrono.intafeen;

import android.os.Bundle;

import com.google.android.maps.MapView;

public class LocationActivity extends MapsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maps);

		mapView = (MapView) findViewById(R.id.mapView);
		mapView.setBuiltInZoomControls(true);
		addLocationOnMap(mapView, latitude, longitude);
	}
}
