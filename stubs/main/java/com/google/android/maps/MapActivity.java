/*
 * Stand-in for the Google Maps add-on's MapActivity: the maps add-on can't be had here, so this is
 * a plain Activity that keeps the one member the app's map screens implement.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/** Whether the screen shows a route; the map screens answer it. */
	protected abstract boolean isRouteDisplayed();
}
