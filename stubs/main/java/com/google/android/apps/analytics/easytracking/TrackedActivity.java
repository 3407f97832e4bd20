/*
 * Stand-in for the analytics library's tracked Activity: the analytics service can't be had here,
 * so this is a plain pass-through to android.app.Activity that records nothing.
 */
package com.google.android.apps.analytics.easytracking;

import android.app.Activity;

public class TrackedActivity extends Activity {
}
