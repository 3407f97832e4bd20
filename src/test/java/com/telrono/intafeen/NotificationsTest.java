/*
 * Drives the notification features against the harness's store and server. Notifications are put
 * into the store directly, or created through friendship calls made by the API as another user,
 * and then the screens and services run as the logged-in user. The list screen is checked through
 * its rendered rows, by accepting a request in its dialog, by opening a venue, and by running the
 * service that marks notifications read. The polling service runs with the intent carried by the
 * alarm set at log-in, and the status-bar notification it posts is followed back into the list.
 */
package com.telrono.intafeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telrono.intafeen.api.IIntafeenAPI;
import com.telrono.intafeen.api.IntafeenAPI;
import com.telrono.intafeen.backend.Store;
import com.telrono.intafeen.services.MarkNotificationsReadService;
import com.telrono.intafeen.services.NotificationService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class NotificationsTest extends AppHarness {

	private Store.User sam, kim;

	@Before
	public void twoUsers() {
		// The count is a static field of the service, so each test sets it back to zero here.
		NotificationService.notificationCount = 0;
		sam = addUser("Sam", "Lee", "sam@example.com", "secret");
		kim = addUser("Kim", "Park", "kim@example.com", "pw");
	}

	/**
	 * Builds a new client signed in with that user's stored credentials, so a test can act as a
	 * second user beside the one logged in on screen.
	 */
	private static IIntafeenAPI as(Store.User user) {
		return new IntafeenAPI(app(), user.email, user.password, "en_US");
	}

	/**
	 * Puts a lost-mayorship notice for user, with mayor as sender, at a new venue in the first
	 * category. Its time is two hours back (2 × 3,600,000 ms), which the list shows as 2 followed
	 * by the hours text.
	 */
	private Store.Notification lostMayorship(Store.User user, Store.User mayor, String venueName) {
		Store.Venue venue = new Store.Venue();
		venue.id = store.nextId();
		venue.name = venueName;
		venue.category = store.categories.get(0);
		store.venues.put(venue.id, venue);
		Store.Notification lost = new Store.Notification();
		lost.id = store.nextId();
		lost.user = user;
		lost.from = mayor;
		lost.type = "lostmayorship";
		lost.venue = venue;
		lost.time = System.currentTimeMillis() - 2 * 3600000L;
		store.notifications.add(lost);
		return lost;
	}

	/**
	 * The notification added most recently, used to pick up what a friendship call just created.
	 */
	private Store.Notification last() {
		return store.notifications.get(store.notifications.size() - 1);
	}

	/** The rows the notifications screen shows once loaded: title, text and age of each. */
	private static List<String> rows(Activity screen, int count) throws InterruptedException {
		ListView list = (ListView) screen.findViewById(R.id.itemfeed);
		// The test waits for a non-null first item as well as the count, so rows are not read
		// before their data arrives; with a count of 0, only the count is checked.
		waitFor(count + " rows", () -> list.getAdapter().getCount() == count && (count == 0 || list.getAdapter().getItem(0) != null));
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			View row = adapter.getView(i, null, list);
			// Each row becomes title, text and age joined by " | ", the form the assertions
			// compare.
			rows.add(text(row, R.id.item_title) + " | " + text(row, R.id.itemtext) + " | " + text(row, R.id.secondary_text));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Runs a service that the app started (an IntentService works on its own thread) until it stops itself. */
	private static void run(Class<? extends Service> service, Intent intent) throws InterruptedException {
		// startCommand is called directly because Robolectric does not run services started
		// through startService. The wait ends once the service calls stopSelf.
		Service running = Robolectric.buildService(service, intent).create().startCommand(0, 1).get();
		waitFor(service.getSimpleName() + " to finish", () -> shadowOf(running).isStoppedBySelf());
	}

	@Test
	public void aFriendRequestIsAcceptedFromTheListAndALostMayorshipOpensItsVenue() throws Exception {
		// Kim gets a two-hour-old mayorship notice from Sam. Sam's friend request then adds a
		// notice that is moved ten minutes back, so the rows read 10 minutes and 2 hours.
		Store.Notification lost = lostMayorship(kim, sam, "Cafe Nile");
		assertTrue(as(sam).requestFriendship(String.valueOf(kim.id)));
		Store.Notification request = last();
		request.time -= 10 * 60000L;
		loggedInAs(kim);

		ProfileInfoActivity profile = start(ProfileInfoActivity.class, new Intent());
		View entry = profile.findViewById(R.id.notifications_list_menu);
		waitFor("the profile", () -> entry.getVisibility() == View.VISIBLE);
		entry.performClick();
		Activity screen = next(profile);
		assertEquals(NotificationActivity.class, screen.getClass());
		// The newer request is listed ahead of the older mayorship notice.
		assertEquals(List.of("Sam Lee | wants to be your friend | 10" + screen.getString(R.string.minutes_text),
				"Cafe Nile | lost the mayourship | 2" + screen.getString(R.string.hours_text)), rows(screen, 2));

		ListView list = (ListView) screen.findViewById(R.id.itemfeed);
		shadowOf(list).performItemClick(0);
		// Clicking the request opens a dialog; its accept button makes the pair friends on both
		// sides, marks the request read and removes the row.
		ShadowDialog.getLatestDialog().findViewById(R.id.accept_friend_button).performClick();
		waitFor("the request to leave the list", () -> list.getAdapter().getCount() == 1);
		assertTrue(store.areFriends(kim, sam) && store.areFriends(sam, kim));
		assertTrue(request.read);
		assertEquals(List.of("Cafe Nile | lost the mayourship | 2" + screen.getString(R.string.hours_text)), rows(screen, 1));

		// The mayorship notice is now at position 0. Clicking it starts the venue screen with the
		// venue's name and id as string extras.
		shadowOf(list).performItemClick(0);
		Intent venue = shadowOf(screen).getNextStartedActivity();
		assertEquals(VenueTabActivity.class.getName(), venue.getComponent().getClassName());
		assertEquals("Cafe Nile", venue.getStringExtra("name"));
		assertEquals(String.valueOf(lost.venue.id), venue.getStringExtra("id"));
	}

	@Test
	public void aRequestThatCannotBeAcceptedStaysInTheList() throws Exception {
		assertTrue(as(sam).requestFriendship(String.valueOf(kim.id)));
		loggedInAs(kim);
		NotificationActivity screen = start(NotificationActivity.class, new Intent());
		rows(screen, 1);

		// With the server stopped the accept call fails. currentTask returning to null marks the
		// end of that attempt, after which the request must still be the one row.
		server.stop();
		shadowOf((ListView) screen.findViewById(R.id.itemfeed)).performItemClick(0);
		ShadowDialog.getLatestDialog().findViewById(R.id.accept_friend_button).performClick();
		waitFor("the answer", () -> screen.currentTask == null);
		assertEquals(1, rows(screen, 1).size());
	}

	@Test
	public void openingTheListMarksAllButUnansweredRequestsReadOnTheServer() throws Exception {
		Store.User ali = addUser("Ali", "Khan", "ali@example.com", "pw");
		Store.Notification lost = lostMayorship(kim, ali, "Cafe Nile");
		assertTrue(as(kim).requestFriendship(String.valueOf(sam.id)) && as(sam).acceptFriendship(String.valueOf(kim.id)));
		Store.Notification accepted = last();
		assertTrue(as(ali).requestFriendship(String.valueOf(kim.id)));
		Store.Notification request = last();
		loggedInAs(kim);

		Activity screen = start(NotificationActivity.class, new Intent());
		assertEquals(3, rows(screen, 3).size());
		// Showing the list starts the mark-read service. Its intent is taken from the application
		// and run, after which only the unanswered request is still unread.
		Intent started = shadowOf(app()).getNextStartedService();
		run(MarkNotificationsReadService.class, started);
		assertTrue(lost.read && accepted.read);
		assertFalse(request.read);
	}

	@Test
	public void theAlarmsPollPostsANewNotificationThatOpensTheList() throws Exception {
		loggedInAs(kim);
		// Starting the start screen while logged in sets the polling alarm; the intent saved in
		// its pending intent is reused for every poll below.
		start(StartActivity.class, new Intent());
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		waitFor("the alarm set at log-in", () -> shadowOf(alarms).peekNextScheduledAlarm() != null);
		Intent poll = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

		run(NotificationService.class, poll);
		assertEquals(0, shadowOf(manager).size());

		assertTrue(as(kim).requestFriendship(String.valueOf(sam.id)) && as(sam).acceptFriendship(String.valueOf(kim.id)));
		// The acceptance is aged five minutes, so its row reads 5 followed by the minutes text.
		last().time -= 5 * 60000L;
		run(NotificationService.class, poll);
		Notification posted = shadowOf(manager).getNotification(NotificationService.NOTIFICATION_ID);
		assertEquals(R.drawable.notification_icon, posted.icon);
		assertEquals("New Notification", shadowOf(posted).getContentTitle().toString());
		Intent open = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(NotificationActivity.class.getName(), open.getComponent().getClassName());

		Activity screen = start(NotificationActivity.class, open);
		assertEquals(List.of("Sam Lee | accepted you as a friend | 5" + screen.getString(R.string.minutes_text)), rows(screen, 1));
		// Marking the list read must also remove the notification from the status bar.
		run(MarkNotificationsReadService.class, shadowOf(app()).getNextStartedService());
		assertTrue(last().read);
		assertNull("read, the status-bar notification goes", shadowOf(manager).getNotification(NotificationService.NOTIFICATION_ID));

		// An empty poll runs before the next request, so the test checks that a poll with nothing
		// new still lets a later request be posted.
		run(NotificationService.class, poll);
		Store.User eve = addUser("Eve", "Stone", "eve@example.com", "pw");
		assertTrue(as(eve).requestFriendship(String.valueOf(kim.id)));
		last().time -= 3 * 60000L;
		run(NotificationService.class, poll);
		posted = shadowOf(manager).getNotification(NotificationService.NOTIFICATION_ID);
		assertEquals("a request after an empty poll is posted", "New Notification", shadowOf(posted).getContentTitle().toString());
		screen = start(NotificationActivity.class, shadowOf(posted.contentIntent).getSavedIntent());
		assertEquals(List.of("Eve Stone | wants to be your friend | 3" + screen.getString(R.string.minutes_text)), rows(screen, 1));
	}
}
