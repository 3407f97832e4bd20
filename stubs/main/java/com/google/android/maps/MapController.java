/*
 * Stand-in for the Google Maps add-on's MapController: with no map renderer here, it only keeps the
 * centre and zoom level that the app asks for, and the MapView it belongs to reports them.
 */
package com.google.android.maps;

public class MapController {

	private GeoPoint center;
	private int zoom = 1;

	MapController() {
	}

	/** Centres the map on the point (at once: there is no animation to run). */
	public void animateTo(GeoPoint point) {
		center = point;
	}

	public void setZoom(int zoomLevel) {
		zoom = zoomLevel;
	}

	GeoPoint getCenter() {
		return center;
	}

	int getZoom() {
		return zoom;
	}
}
