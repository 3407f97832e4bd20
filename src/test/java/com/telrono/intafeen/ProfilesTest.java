/*
 * Tests the news feed, profile, status, profile-picture, history, badge and mayorship screens
 * against a backend store that each test fills directly. Each test builds users, venues and events
 * in the store, starts a screen (alone or inside the main tabs), waits for its asynchronous load,
 * and then checks rendered rows, visible views, menu items and started intents. meAndAFriend must
 * run before any screen starts, because it sets the two users the other helpers and assertions
 * rely on and logs in.
 */
package com.telrono.intafeen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telrono.intafeen.backend.Store;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ProfilesTest extends AppHarness {

	/**
	 * Null until meAndAFriend runs; me is the logged-in user and friend is already befriended.
	 */
	private Store.User me, friend;

	/**
	 * The order matters: both users must exist before they are befriended, and login comes last so
	 * screens load as me.
	 */
	private void meAndAFriend() {
		me = addUser("Sam", "Lee", "sam@example.com", "secret");
		friend = addUser("Ann", "Bay", "ann@example.com", "pw");
		befriend(me, friend);
		loggedInAs(me);
	}

	private Store.Venue venue(String name) {
		Store.Venue venue = new Store.Venue();
		venue.id = store.nextId();
		venue.name = name;
		// Every venue gets the same fixed coordinates, which is why the news test can expect a
		// longitude of 55.3 for any check-in.
		venue.latitude = 25.2;
		venue.longitude = 55.3;
		store.venues.put(venue.id, venue);
		return venue;
	}

	private Store.Event event(String type, Store.User user, int minutesAgo) {
		Store.Event event = store.addEvent(type, user);
		// Backdates the event so feeds can be ordered by age: minutesAgo 10 gives now minus 600000
		// ms. The long literal makes the product a long, so large values cannot overflow int.
		event.time = System.currentTimeMillis() - minutesAgo * 60000L;
		return event;
	}

	/** A screen of the main tabs, started as the tab host starts it, inside the tabs. */
	private static <T extends Activity> T tab(String tag, Class<T> screen) {
		// Starts the tab host with an empty intent and returns the screen it created under the
		// tag, so tab-only behaviour such as the hidden title applies.
		return tab(start(IntafeenTabActivity.class, new Intent()), tag, screen).get();
	}

	/** The rows a list screen shows once loaded: the text of the given view of each. */
	private static List<String> rows(Activity screen, int id, int count) throws InterruptedException {
		ListView list = (ListView) screen.findViewById(R.id.itemfeed);
		// Waits for an exact row count and a non-null first item, so rows are read only once the
		// data is in.
		waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count
				&& list.getAdapter().getItem(0) != null);
		ListAdapter adapter = list.getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			// Passing null as the recycled view makes the adapter inflate a fresh view for each
			// row.
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static ProfileInfoActivity loaded(ProfileInfoActivity profile, Store.User user) throws InterruptedException {
		// Ready when the name view shows first and last name joined by a space, e.g. "Ann Bay".
		waitFor("the profile", () -> (user.firstname + " " + user.lastname).equals(text(profile, R.id.user_name)));
		return profile;
	}

	private static Menu menu(Activity screen) {
		Menu menu = new RoboMenu(screen);
		// Both create and prepare run, as Android would, so items added or removed in either step
		// show in the returned menu.
		screen.onCreateOptionsMenu(menu);
		screen.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void theNewsTabListsMyAndMyFriendsEventsNewestFirstAndOpensWhatEachIsAbout() throws Exception {
		meAndAFriend();
		// The stranger is not befriended, so their event is absent from the feed even though at 5
		// minutes it is the newest.
		Store.User stranger = addUser("Tom", "Cole", "tom@example.com", "pw");
		Store.Venue cafe = venue("Cafe Nile");
		Store.Coupon offer = new Store.Coupon();
		offer.id = store.nextId();
		offer.name = "Free tea";
		offer.description = "A cup on us";
		offer.howtoearn = "Check in twice";
		offer.redeeminstructions = "Show the code";
		offer.vendor = cafe;
		store.coupons.put(offer.id, offer);
		// An earned coupon is a separate record pointing at the offer; the feed titles it with the
		// offer's name, "Free tea".
		Store.Coupon earned = new Store.Coupon();
		earned.id = store.nextId();
		earned.offer = offer;
		earned.owner = friend;
		store.coupons.put(earned.id, earned);
		Store.Photo photo = new Store.Photo();
		photo.id = store.nextId();
		photo.user = friend;
		photo.venue = cafe;
		store.photos.put(photo.id, photo);

		event("status", friend, 10).text = "Hello all";
		Store.Event checkin = event("checkin", me, 50);
		checkin.venue = cafe;
		checkin.text = "Coffee time";
		event("status", stranger, 5).text = "Not for you";
		event("photo", friend, 30).photo = photo;
		event("couponearned", friend, 20).coupon = earned;

		NewsActivity news = tab("news", NewsActivity.class);
		// Newest first: the rows are the events from 10, 20, 30 and 50 minutes ago.
		assertEquals(List.of("updated status: Hello all", "Ann Bay got a new coupon @Cafe Nile",
				"uploaded new photo to Cafe Nile", "checked in at Cafe Nile, Coffee time"), rows(news, R.id.itemtext, 4));
		assertEquals(List.of("Ann Bay", "Free tea", "Ann Bay", "Sam Lee"), rows(news, R.id.item_title, 4));

		ListView list = (ListView) news.findViewById(R.id.itemfeed);
		// Each row opens what its event is about: a status opens the user's profile, a coupon its
		// details, a photo its venue with photo_id, a check-in its venue by name and location.
		shadowOf(list).performItemClick(0);
		// Reading the next started activity removes it from the queue, so each click's intent is
		// checked on its own.
		Intent opened = shadowOf(news).getNextStartedActivity();
		assertEquals(ProfileInfoActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(String.valueOf(friend.id), opened.getStringExtra("userId"));
		shadowOf(list).performItemClick(1);
		opened = shadowOf(news).getNextStartedActivity();
		assertEquals(CouponDetailsActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(String.valueOf(earned.id), opened.getStringExtra("id"));
		shadowOf(list).performItemClick(2);
		opened = shadowOf(news).getNextStartedActivity();
		assertEquals(VenueTabActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(String.valueOf(photo.id), opened.getStringExtra("photo_id"));
		assertEquals(String.valueOf(cafe.id), opened.getStringExtra("id"));
		shadowOf(list).performItemClick(3);
		opened = shadowOf(news).getNextStartedActivity();
		assertEquals(VenueTabActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("Cafe Nile", opened.getStringExtra("name"));
		assertEquals(55.3, opened.getDoubleExtra("longitude", 0), 0.001);
	}

	@Test
	public void theMeTabShowsMyProfileAndAFriendsProfileShowsTheirsWithoutFriendshipButtons() throws Exception {
		meAndAFriend();
		// The check-in gives the friend a last-seen venue, which the profile reports as "Last seen
		// at Cafe Nile".
		checkin(friend, venue("Cafe Nile"));
		friend.statusmsg = "Out and about";

		ProfileInfoActivity mine = loaded(tab("profile", ProfileInfoActivity.class), me);
		// Inside the tabs the profile hides its own title.
		assertEquals(View.GONE, mine.findViewById(R.id.screen_title).getVisibility());
		for (int id : new int[] { R.id.status_button, R.id.history_list_menu, R.id.wallet_list_menu, R.id.notifications_list_menu }) {
			assertEquals(true, shown(mine, id));
		}
		assertEquals(false, shown(mine, R.id.request_friendship));
		assertEquals(false, shown(mine, R.id.friendship_response));
		// Remove friend appears only on a friend's profile and change picture only on one's own.
		assertNull(menu(mine).findItem(R.id.remove_friend));
		assertNotNull(menu(mine).findItem(R.id.change_pic));

		ProfileInfoActivity theirs = loaded(start(ProfileInfoActivity.class,
				new Intent().putExtra("userId", String.valueOf(friend.id))), friend);
		assertEquals("Last seen at Cafe Nile", text(theirs, R.id.user_last_seen));
		assertEquals("Out and about", text(theirs, R.id.user_status));
		assertEquals(true, shown(theirs, R.id.history_list_menu));
		for (int id : new int[] { R.id.status_button, R.id.wallet_list_menu, R.id.request_friendship, R.id.friendship_response }) {
			assertEquals(false, shown(theirs, id));
		}
		assertNotNull(menu(theirs).findItem(R.id.remove_friend));
		assertNull(menu(theirs).findItem(R.id.change_pic));
	}

	@Test
	public void anotherUsersProfileOffersWhatTheFriendshipStateCallsFor() throws Exception {
		meAndAFriend();
		String[] states = { "requestreceived", "requestsent", "none" };
		for (String state : states) {
			Store.User other = addUser("Tom", state, state + "@example.com", "pw");
			if (state.equals("requestreceived")) {
				// A request is stored as sender id, colon, receiver id, so a received request
				// starts with the other user's id.
				store.requests.add(other.id + ":" + me.id);
			} else if (state.equals("requestsent")) {
				store.requests.add(me.id + ":" + other.id);
			}
			ProfileInfoActivity profile = loaded(start(ProfileInfoActivity.class,
					new Intent().putExtra("userId", String.valueOf(other.id))), other);
			// The state is the assertion message, so a failure names the case. Only a received
			// request offers a response, only no relation offers a request, and history stays
			// hidden for all non-friends.
			assertEquals(state, state.equals("requestreceived"), shown(profile, R.id.friendship_response));
			assertEquals(state, state.equals("none"), shown(profile, R.id.request_friendship));
			assertEquals(state, false, shown(profile, R.id.history_list_menu));
			assertNull(state, menu(profile).findItem(R.id.remove_friend));
		}
	}

	@Test
	public void updatingTheStatusShowsItOnTheProfileAndInTheFeedAndAnEmptyOneClearsIt() throws Exception {
		meAndAFriend();
		ProfileInfoActivity profile = loaded(tab("profile", ProfileInfoActivity.class), me);
		profile.findViewById(R.id.status_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.status_message_text)).setText("At the beach");
		dialog.findViewById(R.id.submit_button).performClick();
		waitFor("the status on the profile", () -> "At the beach".equals(text(profile, R.id.user_status)));
		assertEquals("At the beach", me.statusmsg);

		NewsActivity news = tab("news", NewsActivity.class);
		assertEquals(List.of("updated status: At the beach"), rows(news, R.id.itemtext, 1));

		profile.findViewById(R.id.status_button).performClick();
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.status_message_text)).setText("");
		dialog.findViewById(R.id.submit_button).performClick();
		// An empty status clears the stored message to null and empties the profile view.
		waitFor("the status to be cleared", () -> me.statusmsg == null && text(profile, R.id.user_status).isEmpty());
		// Clearing the status adds no feed event, so only the earlier status remains.
		assertEquals(1, store.events.size());
	}

	@Test
	public void aPictureFromTheCameraBecomesTheProfilePicture() throws Exception {
		// The taken picture is saved under external storage, which must be mounted for the write.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		meAndAFriend();
		ProfileInfoActivity profile = loaded(tab("profile", ProfileInfoActivity.class), me);
		// Kept so the wait below can tell when the upload has replaced the URL.
		String before = app().getUserBean().getPhotoUrl();
		shadowOf(profile).clickMenuItem(R.id.change_pic);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.from_camera).performClick();
		dialog.findViewById(R.id.submit_button).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff00aa00);
		// Delivers the camera result with a 40 by 30 bitmap in the "data" extra, as the capture
		// intent returns it.
		shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		waitFor("the new picture's URL", () -> !before.equals(app().getUserBean().getPhotoUrl()));
		// The same bytes must be in the saved file, in the user's stored photo, and served at the
		// photo URL with ".96px.jpg" appended.
		byte[] taken = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "intafeen/profile_pic.jpg").toPath());
		assertArrayEquals(taken, me.photo);
		try (InputStream served = new URL(app().getUserBean().getPhotoUrl() + ".96px.jpg").openStream()) {
			assertArrayEquals(taken, served.readAllBytes());
		}
	}

	@Test
	public void mayorshipsThatCannotReachTheServerCloseTheirLoadingDialog() throws Exception {
		meAndAFriend();
		// With the server stopped, every request from the screen fails.
		server.stop();
		MayorshipActivity mayorships = start(MayorshipActivity.class, new Intent().putExtra("id", String.valueOf(friend.id)));
		// Taken right after start, so this is the loading dialog the screen opens before its
		// request.
		Dialog loading = ShadowDialog.getLatestDialog();
		// The toast is the connection error message, after which the loading dialog must be
		// closed.
		waitFor("the connection error", () -> mayorships.getString(R.string.connection_error_msg).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loading.isShowing());
	}

	@Test
	public void historyBadgesAndMayorshipsOpenFromAProfileWithWhatTheServerComputed() throws Exception {
		meAndAFriend();
		Store.Venue cafe = venue("Cafe Nile");
		Store.Venue tea = venue("Tea House");
		// The friend checks in at the cafe twice and me once, so the friend's mayorships list
		// holds only Cafe Nile.
		checkin(friend, cafe);
		checkin(me, cafe);
		checkin(friend, cafe);
		checkin(me, tea);
		Store.Badge badge = new Store.Badge();
		badge.id = store.nextId();
		badge.name = "Newbie";
		badge.description = "First check-in";
		event("badge", friend, 30).badge = badge;
		event("status", friend, 20).text = "Hi";
		event("status", me, 10).text = "Mine";
		// This friendship event belongs to me but names the friend, and it heads the friend's
		// history while my own status "Mine" does not appear.
		event("friendship", me, 5).friend = friend;

		ProfileInfoActivity profile = loaded(start(ProfileInfoActivity.class,
				new Intent().putExtra("userId", String.valueOf(friend.id))), friend);
		profile.findViewById(R.id.history_list_menu).performClick();
		Activity history = next(profile);
		assertEquals(UserHistoryActivity.class, history.getClass());
		// Newest first: the 5, 20 and 30 minute events.
		assertEquals(List.of("is now friends with Ann Bay", "updated status: Hi", "got the Newbie badge"),
				rows(history, R.id.itemtext, 3));

		profile.findViewById(R.id.badges_list_menu).performClick();
		Activity badges = next(profile);
		assertEquals(BadgesActivity.class, badges.getClass());
		assertEquals(List.of("Newbie"), rows(badges, R.id.item_title, 1));
		assertEquals(List.of("First check-in"), rows(badges, R.id.itemtext, 1));

		profile.findViewById(R.id.mayorships_list_menu).performClick();
		Activity mayorships = next(profile);
		assertEquals(MayorshipActivity.class, mayorships.getClass());
		assertEquals(List.of("Cafe Nile"), rows(mayorships, R.id.item_title, 1));
	}
}
