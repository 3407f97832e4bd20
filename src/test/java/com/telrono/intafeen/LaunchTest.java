/*
 * Starts whatever activity the package's launcher intent names, checks that it is the splash
 * screen, waits for the splash to start its next activity, and checks that this is the start
 * screen with its register and login buttons.
 */
package com.telrono.intafeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherShowsSplashThenStartScreen() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.telrono.intafeen");
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		assertEquals(SplashScreenActivity.class, splash.getClass());

		Intent next = null;
		// Polls up to 50 times with a 100 ms sleep each, so the splash gets about 5 seconds of
		// real time before the assertion below fails.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertNotNull("the splash moves on", next);
		assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
		Activity start = Robolectric.buildActivity(StartActivity.class, next).setup().get();
		assertEquals(start.getString(R.string.register_button_string),
				((Button) start.findViewById(R.id.register_button)).getText().toString());
		assertNotNull(start.findViewById(R.id.login_button));
	}
}
