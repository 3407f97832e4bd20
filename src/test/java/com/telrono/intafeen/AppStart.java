package com.telrono.intafeen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The README's start command: starts the backend stand-in, launches the manifest's launcher activity
 * through its launcher intent under Robolectric, lets the app run, and prints each screen it reaches
 * with the texts it shows; a tab screen shows its tabs and goes on with the content of the current one.
 * Not a test: surefire's default includes leave it out of `mvn test`.
 */
public class AppStart extends AppHarness {

	@Test
	public void run() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		while (intent != null) {
			Activity screen = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			intent = null;
			for (int waited = 0; waited < 5000 && intent == null; waited += 100) {
				Thread.sleep(100);
				ShadowLooper.idleMainLooper();
				intent = shadowOf(screen).getNextStartedActivity();
			}
			StringBuilder texts = new StringBuilder();
			collectTexts(screen.getWindow().getDecorView(), texts);
			if (intent == null && screen instanceof TabActivity) {
				ShadowTabHost tabs = shadowOf(((TabActivity) screen).getTabHost());
				for (TabHost.TabSpec tab : ReflectionHelpers.<List<TabHost.TabSpec>>getField(tabs, "tabSpecs")) {
					collectTexts(shadowOf(tab).getIndicatorAsView(), texts);
				}
				intent = shadowOf(tabs.getCurrentTabSpec()).getContentAsIntent();
			}
			System.out.println("Screen: " + screen.getClass().getSimpleName() + texts);
		}
	}

	private static void collectTexts(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
