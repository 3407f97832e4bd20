package com.telrono.intafeen;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.telrono.intafeen.backend.BackendServer;
import com.telrono.intafeen.backend.Store;
import com.telrono.intafeen.utils.Cache;
import com.telrono.intafeen.utils.facebook.SessionEvents;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Runs the app under Robolectric against the backend stand-in, started on the port of the app's settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	protected BackendServer server;
	private final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
	protected Store store;

	/** A provider of the host's (contacts, media) that a test plays: it answers and changes nothing but what its subclass does. */
	public static class HostProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Each test starts the app as a new process would: its static state as a new process has it. */
	@Before
	public void startBackend() throws Exception {
		ReflectionHelpers.<Map<?, ?>>getStaticField(Cache.class, "cache").clear();
		ReflectionHelpers.<List<?>>getStaticField(SessionEvents.class, "mAuthListeners").clear();
		ReflectionHelpers.<List<?>>getStaticField(SessionEvents.class, "mLogoutListeners").clear();
		IntafeenApplication.connectionFailed = false;
		IntafeenApplication.firstOpen = true;
		PlacesActivity.lastLatitude = null;
		PlacesActivity.lastLongitude = null;
		Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
		server = new BackendServer(app().getResources().getInteger(R.integer.port));
		store = server.store;
		server.start();
	}

	@After
	public void stopBackend() {
		server.stop();
		assertTrue("a thread of the app crashed, which ends an Android app: " + crashes, crashes.isEmpty());
	}

	protected static IntafeenApplication app() {
		return (IntafeenApplication) RuntimeEnvironment.getApplication();
	}

	protected Store.User addUser(String firstname, String lastname, String email, String password) {
		Store.User user = new Store.User();
		user.id = store.nextId();
		user.firstname = firstname;
		user.lastname = lastname;
		user.email = email;
		user.password = password;
		store.users.put(user.id, user);
		return user;
	}

	protected void befriend(Store.User a, Store.User b) {
		store.friendships.add(a.id + ":" + b.id);
		store.friendships.add(b.id + ":" + a.id);
	}

	protected void checkin(Store.User user, Store.Venue venue) {
		Store.Checkin checkin = new Store.Checkin();
		checkin.id = store.nextId();
		checkin.user = user;
		checkin.venue = venue;
		checkin.time = System.currentTimeMillis();
		store.checkins.add(checkin);
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static boolean shown(Activity screen, int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The saved account that a log-in leaves behind. */
	protected static void loggedInAs(Store.User user) {
		app().setUserSessionData(user.email, user.password, String.valueOf(user.id), "en_US");
	}

	protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** A screen of a tab host, built as the host starts it, with the host as its parent. */
	protected static <T extends Activity> ActivityController<T> tab(TabActivity tabs, String tag, Class<T> screen) {
		Intent intent = shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
		shadowOf(controller.get()).setParent(tabs);
		return controller.setup();
	}

	/** Lets the app's background tasks and main looper run until the condition holds. */
	protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		for (int waited = 0; waited < 10000; waited += 20) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out waiting for " + what, condition.getAsBoolean());
	}

	/** The activity that the screen starts next, started as Android would start it. */
	protected static Activity next(Activity screen) throws Exception {
		Intent[] started = new Intent[1];
		waitFor(screen.getClass().getSimpleName() + " to start a screen",
				() -> (started[0] = shadowOf(screen).getNextStartedActivity()) != null);
		assertNotNull(started[0].getComponent());
		return start(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]);
	}
}
