/*
 * Robolectric tests of the friends list, user search, friend requests, friend removal and
 * invitations from phone contacts. The server's `store` is seeded directly, a user is logged in,
 * and each screen is then read through `rows`. `rows` joins the visible texts of each laid-out
 * row, so a row reads, for example, "Kim Park | Add friend". `PhoneContacts` is registered as the
 * contacts provider and answers the contacts queries from an in-memory list. `searchFor` and
 * `press` drive the search screen one row at a time.
 */
package com.telrono.intafeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telrono.intafeen.backend.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FriendsTest extends AppHarness {

	/** The phone's contacts for the app's query: contacts sorted by name, and the emails of one contact. */
	public static class PhoneContacts extends HostProvider {
		final List<Object[]> contacts = new ArrayList<Object[]>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Sorts the shared list in place by name on every query, so entries may be added in
			// any order.
			contacts.sort((a, b) -> a[1].toString().compareTo(b[1].toString()));
			// The contacts query returns the id and name of every contact.
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
				for (Object[] contact : contacts) {
					cursor.addRow(new Object[] { contact[0], contact[1] });
				}
				return cursor;
			}
			// Any other query must select exactly `contact_id = N`. Otherwise `matches()` is false
			// and `group(1)` throws `IllegalStateException`.
			Matcher id = Pattern.compile(ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = (\\d+)").matcher(selection);
			id.matches();
			MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.DATA });
			for (Object[] contact : contacts) {
				if (contact[0].toString().equals(id.group(1)) && contact[2] != null) {
					cursor.addRow(new Object[] { contact[0], contact[2] });
				}
			}
			return cursor;
		}
	}

	/** The list's rows as the screen lays them out, each as the texts it shows. */
	private static List<String> rows(ListView list) {
		// Idles the main looper for 50 ms first, so pending layout and posted updates run. Then
		// only the children currently laid out are read, not every adapter item.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(texts(list.getChildAt(i)));
		}
		return rows;
	}

	private static String texts(View view) {
		// A hidden view contributes nothing, so a hidden status line or button drops out of the
		// row's text.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		// Joins non-empty child texts with " | " and skips empty ones, so no separator doubles up.
		// Name, hidden status and "Add friend" give "Kim Park | Add friend". A view that is
		// neither a `TextView` nor a group yields "".
		String texts = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String child = texts(((ViewGroup) view).getChildAt(i));
			texts += texts.isEmpty() || child.isEmpty() ? child : " | " + child;
		}
		return texts;
	}

	private static ListView shownList(Activity screen, int id) throws InterruptedException {
		ListView list = (ListView) screen.findViewById(id);
		// Ready only when the adapter has at least one item and the first item is non-null.
		waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) != null);
		return list;
	}

	private static SearchUsersActivity searchFor(SearchUsersActivity search, String email, String first, String last) throws InterruptedException {
		// Reset runs first so the previous search's fields are cleared. The adapter is saved
		// before searching, so the wait needs a new, non-empty adapter and an old result cannot
		// pass.
		search.findViewById(R.id.reset_button).performClick();
		((EditText) search.findViewById(R.id.email_field)).setText(email);
		((EditText) search.findViewById(R.id.first_name_field)).setText(first);
		((EditText) search.findViewById(R.id.last_name_field)).setText(last);
		ListView list = (ListView) search.findViewById(R.id.itemfeed);
		Object before = list.getAdapter();
		search.findViewById(R.id.search_button).performClick();
		waitFor("the users found", () -> list.getAdapter() != before && list.getAdapter().getCount() > 0);
		return search;
	}

	/** Clicks a button of the search list's only row and waits for the row to show the next state. */
	private static void press(SearchUsersActivity search, int button, String rowAfter) throws InterruptedException {
		ListView list = (ListView) search.findViewById(R.id.itemfeed);
		// Reads the rows once to idle the looper, so child 0 is laid out before its button is
		// looked up.
		rows(list);
		list.getChildAt(0).findViewById(button).performClick();
		// Passes only when the list is exactly this one row.
		waitFor("the row to show " + rowAfter, () -> rows(list).equals(Arrays.asList(rowAfter)));
	}

	@Test
	public void theFriendsTabListsFriendsAndSuggestionsAndOpensAFriendsProfile() throws Exception {
		Store.User sam = addUser("Sam", "Lee", "sam@example.com", "secret");
		Store.User kim = addUser("Kim", "Park", "kim@example.com", "pw");
		Store.User ali = addUser("Ali", "Khan", "ali@example.com", "pw");
		Store.User bob = addUser("Bob", "Day", "bob@example.com", "pw");
		Store.User dan = addUser("Dan", "Ray", "dan@example.com", "pw");
		addUser("Eve", "Cho", "eve@example.com", "pw");
		befriend(sam, kim);
		befriend(kim, ali);
		befriend(kim, dan);
		// A pending request written as "from:to", here from Sam to Dan.
		store.requests.add(sam.id + ":" + dan.id);
		kim.statusmsg = "At the beach";
		Store.Venue cafe = new Store.Venue();
		cafe.id = store.nextId();
		cafe.name = "Cafe X";
		store.venues.put(cafe.id, cafe);
		checkin(sam, cafe);
		checkin(bob, cafe);
		loggedInAs(sam);

		FriendsActivity friends = start(FriendsActivity.class, new Intent());
		ListView list = shownList(friends, R.id.itemfeed);
		assertEquals(Arrays.asList("Suggested friends", "Ali Khan", "Bob Day", "Friends", "Kim Park | At the beach"), rows(list));

		// Row 4 is Kim under the "Friends" header. The click passes the adapter's own item id.
		list.performItemClick(list.getChildAt(4), 4, list.getAdapter().getItemId(4));
		Intent profile = shadowOf(friends).getNextStartedActivity();
		assertEquals(ProfileInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(String.valueOf(kim.id), profile.getStringExtra("userId"));
	}

	@Test
	public void anotherUsersFriendsShowWithATitleAndNoSuggestions() throws Exception {
		Store.User sam = addUser("Sam", "Lee", "sam@example.com", "secret");
		Store.User kim = addUser("Kim", "Park", "kim@example.com", "pw");
		befriend(kim, addUser("Ali", "Khan", "ali@example.com", "pw"));
		loggedInAs(sam);

		FriendsActivity friends = start(FriendsActivity.class, new Intent().putExtra("userId", String.valueOf(kim.id)));
		assertEquals(Arrays.asList("Friends", "Ali Khan"), rows(shownList(friends, R.id.itemfeed)));
		assertEquals("Friends", texts(friends.findViewById(R.id.screen_title)));
	}

	@Test
	public void aRefreshThatCannotReachTheServerClosesItsLoadingDialog() throws Exception {
		Store.User sam = addUser("Sam", "Lee", "sam@example.com", "secret");
		befriend(sam, addUser("Kim", "Park", "kim@example.com", "pw"));
		loggedInAs(sam);
		FriendsActivity friends = start(FriendsActivity.class, new Intent());
		shownList(friends, R.id.itemfeed);

		// With the server stopped, the refresh fails. It must show the connection-error toast and
		// close the loading dialog it opened.
		server.stop();
		shadowOf(friends).clickMenuItem(R.id.menu_item_refresh);
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor("the connection error", () -> friends.getString(R.string.connection_error_msg).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loading.isShowing());
	}

	@Test
	public void peopleAreFoundByEmailAndByName() throws Exception {
		loggedInAs(addUser("Sam", "Lee", "sam@example.com", "secret"));
		addUser("Kim", "Park", "kim@example.com", "pw");
		addUser("Kim", "Lee", "kimlee@example.com", "pw");

		FriendsActivity friends = start(FriendsActivity.class, new Intent());
		shadowOf(friends).clickMenuItem(R.id.menu_item_invite_friend);
		// The invite menu leads to the users screen, and its search entry leads to the search
		// screen.
		Activity users = next(friends);
		users.findViewById(R.id.search_list_menu).performClick();
		SearchUsersActivity search = (SearchUsersActivity) next(users);

		searchFor(search, "kim@example.com", "", "");
		assertEquals(Arrays.asList("Kim Park | Add friend"), rows((ListView) search.findViewById(R.id.itemfeed)));
		// First name "kim" with last name "le" matches only Kim Lee, not Kim Park.
		searchFor(search, "", "kim", "le");
		assertEquals(Arrays.asList("Kim Lee | Add friend"), rows((ListView) search.findViewById(R.id.itemfeed)));
	}

	@Test
	public void anEmptySearchAsksForANameOrEmail() throws Exception {
		loggedInAs(addUser("Sam", "Lee", "sam@example.com", "secret"));
		SearchUsersActivity search = start(SearchUsersActivity.class, new Intent());
		((EditText) search.findViewById(R.id.email_field)).setText("  ");
		search.findViewById(R.id.search_button).performClick();
		assertEquals(search.getString(R.string.search_users_validation_empty_msg), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, search.findViewById(R.id.search_layout).getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.results_layout).getVisibility());
	}

	@Test
	public void aRequestIsAcceptedOrRejectedAndAFriendRemoved() throws Exception {
		Store.User sam = addUser("Sam", "Lee", "sam@example.com", "secret");
		Store.User kim = addUser("Kim", "Park", "kim@example.com", "pw");
		Store.User ali = addUser("Ali", "Khan", "ali@example.com", "pw");

		loggedInAs(sam);
		SearchUsersActivity search = searchFor(start(SearchUsersActivity.class, new Intent()), "kim@example.com", "", "");
		// The row switches to "Request sent", and Kim is notified of Sam's request.
		press(search, R.id.add_friend_button, "Kim Park | Request sent");
		assertEquals("requestsent", store.friendship(sam, kim));
		Store.Notification asked = store.notifications.get(0);
		assertTrue(asked.user == kim && asked.from == sam && asked.type.equals("friendrequest"));

		loggedInAs(ali);
		search = searchFor(start(SearchUsersActivity.class, new Intent()), "kim@example.com", "", "");
		// Ali sends Kim a second request, which Kim rejects further down.
		press(search, R.id.add_friend_button, "Kim Park | Request sent");

		loggedInAs(kim);
		search = searchFor(start(SearchUsersActivity.class, new Intent()), "sam@example.com", "", "");
		// Kim accepts Sam's pending request. The friendship holds in both directions, Sam is
		// notified, and one friendship event is recorded.
		press(search, R.id.accept_friend_button, "Sam Lee | Remove friend");
		assertTrue(store.areFriends(kim, sam) && store.areFriends(sam, kim));
		Store.Notification accepted = store.notifications.get(store.notifications.size() - 1);
		assertTrue(accepted.user == sam && accepted.from == kim && accepted.type.equals("friendaccepted"));
		Store.Event event = store.events.get(0);
		assertTrue(event.type.equals("friendship") && event.user == kim && event.friend == sam);

		searchFor(search, "ali@example.com", "", "");
		// Rejecting Ali's request leaves no relation, and the row returns to "Add friend".
		press(search, R.id.reject_friend_button, "Ali Khan | Add friend");
		assertEquals("none", store.friendship(kim, ali));

		Store.User dan = addUser("Dan", "Roe", "dan@example.com", "pw");
		// A request from Dan to Kim, rejected this time from Dan's profile rather than from
		// search.
		store.requests.add(dan.id + ":" + kim.id);
		ProfileInfoActivity profile = start(ProfileInfoActivity.class, new Intent().putExtra("userId", String.valueOf(dan.id)));
		waitFor("the profile", () -> profile.findViewById(R.id.friendship_response).getVisibility() == View.VISIBLE);
		profile.findViewById(R.id.reject_friend_button).performClick();
		waitFor("the add-friend state", () -> profile.findViewById(R.id.request_friendship).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, profile.findViewById(R.id.friendship_response).getVisibility());
		assertEquals("none", store.friendship(kim, dan));

		// The flag is cleared first, so the assertion below shows that this removal set it.
		FriendsActivity.refresh = false;
		searchFor(search, "sam@example.com", "", "");
		press(search, R.id.remove_friend_button, "Sam Lee | Add friend");
		assertFalse(store.areFriends(kim, sam) || store.areFriends(sam, kim));
		assertTrue(FriendsActivity.refresh);
		// Removing the friend leaves the single friendship event in place and adds none.
		assertEquals(1, store.events.size());
	}

	@Test
	public void aFriendIsRemovedFromTheirProfileAfterConfirming() throws Exception {
		Store.User sam = addUser("Sam", "Lee", "sam@example.com", "secret");
		Store.User kim = addUser("Kim", "Park", "kim@example.com", "pw");
		befriend(sam, kim);
		loggedInAs(sam);
		FriendsActivity.refresh = false;

		ProfileInfoActivity profile = start(ProfileInfoActivity.class, new Intent().putExtra("userId", String.valueOf(kim.id)));
		waitFor("the profile", () -> profile.findViewById(R.id.history_list_menu).getVisibility() == View.VISIBLE);
		// Removal from the profile asks for confirmation first. After the positive button, the
		// profile closes, both directions are removed, and the flag is set.
		shadowOf(profile).clickMenuItem(R.id.remove_friend);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(profile.getString(R.string.remove_friendship_confirmation_msg), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		waitFor("the profile to close", profile::isFinishing);
		assertFalse(store.areFriends(sam, kim) || store.areFriends(kim, sam));
		assertEquals(profile.getString(R.string.successful_remove_msg), ShadowToast.getTextOfLatestToast());
		assertTrue(FriendsActivity.refresh);
	}

	@Test
	public void turningThePhoneWhileContactsLoadLeavesNoLoadingDialogBehind() throws Exception {
		loggedInAs(addUser("Sam", "Lee", "sam@example.com", "secret"));
		// Registers the provider under the contacts authority with one contact.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY).contacts.add(new Object[] { 1, "Adam", "adam@example.com" });
		PausedExecutorService background = new PausedExecutorService();
		// The paused executor holds the contacts load, so the loading dialog is still up when the
		// screen is recreated.
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<ContactsActivity> contacts = Robolectric.buildActivity(ContactsActivity.class).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		contacts.recreate();
		assertFalse(loading.isShowing());
		background.runAll();
		assertEquals(Arrays.asList("Adam <adam@example.com>"), rows(shownList(contacts.get(), R.id.contactsList)));
	}

	@Test
	public void twoPhoneContactsAreInvitedByEmailAndLeaveTheList() throws Exception {
		loggedInAs(addUser("Sam", "Lee", "sam@example.com", "secret"));
		PhoneContacts phone = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		phone.contacts.add(new Object[] { 3, "Noor", "noor@example.com" });
		phone.contacts.add(new Object[] { 1, "Adam", "adam@example.com" });
		phone.contacts.add(new Object[] { 2, "Mona", "mona@example.com" });
		// Omar has no email, so he is not listed.
		phone.contacts.add(new Object[] { 4, "Omar", null });

		Activity users = start(UsersActivity.class, new Intent());
		users.findViewById(R.id.contacts_list_menu).performClick();
		Activity contacts = next(users);
		ListView list = shownList(contacts, R.id.contactsList);
		// Listed by name, whatever the insertion order.
		assertEquals(Arrays.asList("Adam <adam@example.com>", "Mona <mona@example.com>", "Noor <noor@example.com>"), rows(list));
		// Checks Adam (row 0) and Noor (row 2), leaving Mona unchecked.
		list.getChildAt(0).findViewById(R.id.checkbox).performClick();
		list.getChildAt(2).findViewById(R.id.checkbox).performClick();
		contacts.findViewById(R.id.submitButton).performClick();
		waitFor("the invitations to be sent", contacts::isFinishing);
		assertEquals(contacts.getString(R.string.invitations_sent_msg), ShadowToast.getTextOfLatestToast());
		// Invitations are stored in list order.
		assertEquals(Arrays.asList("adam@example.com", "noor@example.com"), store.invitations);

		users.findViewById(R.id.contacts_list_menu).performClick();
		// Reopening the contacts list shows only the contact who was not invited.
		assertEquals(Arrays.asList("Mona <mona@example.com>"), rows(shownList(next(users), R.id.contactsList)));
	}
}
