/*
 * Stand-in for the analytics library's tracked map Activity: the analytics service can't be had
 * here, so this is a plain pass-through to the MapActivity stand-in that records nothing.
 */
package com.google.android.apps.analytics.easytracking;

import com.google.android.maps.MapActivity;

public abstract class TrackedMapActivity extends MapActivity {
}
