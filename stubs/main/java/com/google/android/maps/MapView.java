/*
 * Stand-in for the Google Maps add-on's MapView: a renderer that can't be had here. It is a plain
 * View, usable from a layout, that draws no tiles but keeps what the app gives it: its
 * controller's centre and zoom and its list of overlays.
 */
package com.google.android.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private final MapController controller = new MapController();
	private final List<Overlay> overlays = new ArrayList<Overlay>();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	/** There are no zoom controls to show without a renderer. */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** The point the controller last centred on, or null if none. */
	public GeoPoint getMapCenter() {
		return controller.getCenter();
	}

	public int getZoomLevel() {
		return controller.getZoom();
	}
}
