/*
 * Stand-in for the Google Maps add-on's OverlayItem, one marker: its point and the title shown for it.
 */
package com.google.android.maps;

public class OverlayItem {

	private final GeoPoint point;
	private final String title;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
		this.title = title;
	}

	public GeoPoint getPoint() {
		return point;
	}

	public String getTitle() {
		return title;
	}
}
