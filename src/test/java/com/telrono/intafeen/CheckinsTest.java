/*
 * Robolectric tests that drive the check-in, tip, coupon and mayorship screens and then check what
 * the shared `store` recorded: check-ins, events, coupons, tips and notifications. Each test
 * begins in `logIn`, which adds Sam, logs him in and gives the shadowed `LocationManager` an
 * enabled GPS provider whose last known fix is `here`. `addVenue` creates venues through the app's
 * own API at that fix. The list, click, clock and alert helpers read screens the way a user sees
 * them. Some tests skip the screens and call the API directly to set up state.
 */
package com.telrono.intafeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telrono.intafeen.backend.Store;
import com.telrono.intafeen.beans.RewardBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CheckinsTest extends AppHarness {

	/**
	 * Recreated for every test by `logIn`. Tests compare store records to it by identity
	 * (`assertSame`), so they need this exact object.
	 */
	private Store.User sam;
	/**
	 * The GPS fix that `logIn` installs as the provider's last known location. Venues are added at
	 * it, and direct API check-ins pass it.
	 */
	private Location here;

	/**
	 * The user must exist before `loggedInAs`. The provider is enabled and given `here` as its
	 * last fix, so location lookups during the test find that fix.
	 */
	@Before
	public void logIn() {
		sam = addUser("Sam", "Lee", "sam@example.com", "secret");
		loggedInAs(sam);
		here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(25.27);
		here.setLongitude(55.31);
		here.setTime(System.currentTimeMillis());
		LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** A venue added as the app adds one, in the category of that name. */
	private Store.Venue addVenue(String name, String category) {
		// Searches only subcategories, never top-level categories. The ternary keeps the previous
		// match, so if several subcategories share the name, the last one in iteration order wins.
		// With no match, `found` stays null and `found.id` throws a `NullPointerException`. The
		// API returns the new id as a string, which is parsed to an `Integer` to key
		// `store.venues`.
		Store.Category found = null;
		for (Store.Category top : store.categories) {
			for (Store.Category sub : top.subcategories) {
				found = sub.name.equals(category) ? sub : found;
			}
		}
		return store.venues.get(Integer.valueOf(app().getIntafeenAPI().addVenue(name, here, found.id)));
	}

	/**
	 * Returns the first coupon, in `store.coupons` iteration order, whose owner is this very
	 * object (`==`, not `equals`). Returns null when the user owns none.
	 */
	private Store.Coupon earned(Store.User owner) {
		for (Store.Coupon coupon : store.coupons.values()) {
			if (coupon.owner == owner) {
				return coupon;
			}
		}
		return null;
	}

	private static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	/** The titles a list shows, section headers included. */
	private static List<String> rows(ListView list) {
		// Each row comes from a fresh `getView` call with no recycled view. A row that is itself a
		// `TextView`, such as a section header, is read directly. Any other row is read through
		// its `R.id.item_title` child. A list with no adapter yields an empty list.
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			rows.add(((TextView) (row instanceof TextView ? row : row.findViewById(R.id.item_title))).getText().toString());
		}
		return rows;
	}

	/**
	 * A matching row count is not enough: no row may still show the loading placeholder text. For
	 * example, a wallet with one available coupon is ready at 2 rows, the section title plus "Free
	 * dessert".
	 */
	private static List<String> loadedRows(Activity screen, int count) throws InterruptedException {
		ListView list = (ListView) screen.findViewById(R.id.itemfeed);
		String loading = screen.getString(R.string.loading_row_item_text);
		waitFor(count + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == count
				&& !rows(list).contains(loading));
		return rows(list);
	}

	private static void click(Activity screen, String title) {
		// Clicks the first row with this exact title and passes the index as both position and id.
		// A missing title gives index -1, and `getView(-1, …)` then fails instead of clicking.
		ListView list = (ListView) screen.findViewById(R.id.itemfeed);
		int i = rows(list).indexOf(title);
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	/** A clock time as the app renders the server's: 6:05PM on 31/12/2012. */
	private static String clock(long millis) {
		// `Date.getHours` and `SimpleDateFormat` both use the default time zone, so they agree.
		// Hours 0–11 take the AM resource and 12–23 take PM. `h:mm` is a 12-hour clock with no
		// leading zero, so 18:05 becomes "6:05" followed by the PM string, then " ", the "on"
		// string, " " and `d/M/yyyy`.
		Date date = new Date(millis);
		return new SimpleDateFormat("h:mm").format(date) + app().getString(date.getHours() < 12 ? R.string.AM : R.string.PM)
				+ " " + app().getString(R.string.on) + " " + new SimpleDateFormat("d/M/yyyy").format(date);
	}

	private static AlertDialog alert(String what, String message) throws InterruptedException {
		// Waits for the newest alert whose message matches exactly. `String.valueOf` turns a
		// missing message into "null" rather than throwing, so the wait just keeps going until
		// some dialog matches.
		waitFor(what, () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aFirstCheckInWithAShoutMakesTheMayorAndTheRewardDialogOpensBadgesAndWallet() throws Exception {
		Store.Venue venue = addVenue("Olive Tree", "Restaurant");
		Activity details = start(VenueInfoActivity.class, new Intent().putExtra("id", String.valueOf(venue.id)));
		waitFor("the venue's details", () -> "Olive Tree".equals(text(details, R.id.venue_name)));
		details.findViewById(R.id.checkin).performClick();
		Activity checkin = next(details);
		assertEquals(CheckinActivity.class, checkin.getClass());
		((EditText) checkin.findViewById(R.id.shout_edit_text)).setText("Lunch time");
		// The friends-only toggle reports itself with a toast. That toast is checked before the
		// check-in button is pressed.
		checkin.findViewById(R.id.friends_only_checkin).performClick();
		assertEquals(checkin.getString(R.string.friends_only_publish_msg), ShadowToast.getTextOfLatestToast());
		checkin.findViewById(R.id.checkin_button).performClick();

		// Waits for a dialog that has the mayorship view. Any other dialog shown first, such as a
		// loading dialog, does not satisfy the condition.
		waitFor("the reward dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.mayorship_reward) != null);
		Dialog reward = ShadowDialog.getLatestDialog();
		assertTrue(shown(reward.findViewById(R.id.mayorship_reward)));
		assertTrue(shown(reward.findViewById(R.id.badge_reward)));
		assertTrue(shown(reward.findViewById(R.id.coupon_reward)));
		// The first and only check-in. It must carry the shout and the friends-only flag, with
		// neither social network chosen.
		Store.Checkin stored = store.checkins.get(0);
		assertSame(sam, stored.user);
		assertSame(venue, stored.venue);
		assertEquals("Lunch time", stored.shout);
		assertTrue(stored.friendsOnly);
		assertFalse(stored.facebook || stored.twitter);
		assertSame(sam, store.mayor(venue));
		// Flattens each event to its type, plus ": text" when it has text. This lets one assertion
		// pin both the events and their order: check-in, mayorship, coupon, badge.
		List<String> events = new ArrayList<String>();
		for (Store.Event event : store.events) {
			events.add(event.type + (event.text == null ? "" : ": " + event.text));
		}
		assertEquals(List.of("checkin: Lunch time", "mayorship", "couponearned", "badge"), events);

		// Both reward buttons start their screens from the check-in screen, so `next(checkin)`
		// reads each one. The badges screen has only the badge this check-in earned.
		reward.findViewById(R.id.view_reward_button).performClick();
		Activity badges = next(checkin);
		assertEquals(BadgesActivity.class, badges.getClass());
		assertEquals(List.of("Newbie"), loadedRows(badges, 1));
		reward.findViewById(R.id.view_coupon_button).performClick();
		Activity wallet = next(checkin);
		assertEquals(WalletActivity.class, wallet.getClass());
		assertEquals(List.of(wallet.getString(R.string.available_coupons_title), "Free dessert"), loadedRows(wallet, 2));
		// After both buttons are used, the check-in screen is closing.
		assertTrue(checkin.isFinishing());
	}

	@Test
	public void aRewardScreenOpenedWithoutItsRewardCloses() throws Exception {
		// An intent with no extras, and one whose reward and venue keys lead to nothing, must both
		// close the screen as soon as it starts.
		assertTrue(start(RewardActivity.class, new Intent()).isFinishing());
		assertTrue(start(RewardActivity.class, new Intent().putExtra("rewardKey", "venueActivityReward")
				.putExtra("venueKey", "venue1")).isFinishing());
	}

	@Test
	public void aVenuesTipsAreListedAndATipIsAddedButNotAnEmptyOne() throws Exception {
		Store.Venue venue = addVenue("Olive Tree", "Restaurant");
		VenueTabActivity venueScreen = start(VenueTabActivity.class, new Intent().putExtra("id", String.valueOf(venue.id)));
		// The tips screen is reached as the venue screen's "tips" tab, not started on its own.
		TipsActivity tips = tab(venueScreen, "tips", TipsActivity.class).get();
		waitFor("no tips", () -> shown(tips.findViewById(R.id.empty_list)));
		assertEquals(tips.getString(R.string.empty_tips_msg), text(tips, R.id.empty_list));

		shadowOf(tips).clickMenuItem(R.id.menu_item_add_tip);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Submits the dialog with no text. After the reload, no tip is stored, the empty message
		// stays and no toast appears.
		dialog.findViewById(R.id.submit_button).performClick();
		waitFor("the tips reloaded", () -> tips.currentTask == null);
		assertTrue(store.tips.isEmpty());
		assertTrue(shown(tips.findViewById(R.id.empty_list)));
		assertNull(ShadowToast.getLatestToast());

		shadowOf(tips).clickMenuItem(R.id.menu_item_add_tip);
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.tip_text)).setText("Try the lentil soup");
		dialog.findViewById(R.id.submit_button).performClick();
		ListView list = (ListView) tips.findViewById(R.id.itemfeed);
		// A tip row's title is the author's full name. The tip text is in the row's
		// `R.id.itemtext`.
		waitFor("the tip listed", () -> shown(list) && rows(list).equals(List.of("Sam Lee")));
		assertEquals("Try the lentil soup", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.itemtext)).getText());
		Store.Tip tip = store.tips.get(0);
		assertSame(sam, tip.user);
		assertSame(venue, tip.venue);
		// Adding the first tip records the tip event followed by an "Adviser" badge event.
		assertEquals("tip: Try the lentil soup", store.events.get(0).type + ": " + store.events.get(0).text);
		assertEquals("Adviser", store.events.get(1).badge.name);
	}

	@Test
	public void aVenuesCouponOpensFromItsDetailsAndAnEarnedOneIsRedeemedOnceFromTheWallet() throws Exception {
		Store.Venue venue = addVenue("Olive Tree", "Restaurant");
		Activity details = start(VenueInfoActivity.class, new Intent().putExtra("id", String.valueOf(venue.id)));
		waitFor("the coupons entry", () -> shown(details.findViewById(R.id.coupons_entry)));
		details.findViewById(R.id.coupons_entry).performClick();
		// The started intent is taken directly and built with an `ActivityController`, so the
		// coupons screen can be recreated below.
		Intent toCoupons = shadowOf(details).getNextStartedActivity();
		assertEquals(CouponsActivity.class.getName(), toCoupons.getComponent().getClassName());
		ActivityController<CouponsActivity> couponsScreen = Robolectric.buildActivity(CouponsActivity.class, toCoupons).setup();
		Activity coupons = couponsScreen.get();
		assertEquals(List.of("Free dessert"), rows((ListView) coupons.findViewById(R.id.itemfeed)));
		// turned, the screen still lists them
		coupons = couponsScreen.recreate().get();
		assertEquals(List.of("Free dessert"), rows((ListView) coupons.findViewById(R.id.itemfeed)));
		click(coupons, "Free dessert");
		Activity offer = next(coupons);
		waitFor("the coupon", () -> "Free dessert".equals(text(offer, R.id.coupon_name)));
		// Assumes this venue's setup produced exactly one coupon, which is the one offered here.
		Store.Coupon offered = store.coupons.values().iterator().next();
		assertEquals("Olive Tree", text(offer, R.id.vendor_name));
		assertEquals(clock(offered.redeemEnd), text(offer, R.id.coupon_expiration_date));
		assertEquals(offered.description, text(offer, R.id.coupon_description));
		assertEquals(offered.howtoearn, text(offer, R.id.coupon_howto_earn));
		assertEquals(offered.redeeminstructions, text(offer, R.id.coupon_redeem_inst));
		// A coupon that is only offered, not yet earned, has no redeem button.
		assertFalse(shown(offer.findViewById(R.id.redeem_coupon)));

		// Checks in through the API directly. The returned reward must say a coupon was earned,
		// and `earned` finds it under Sam.
		assertTrue(app().getIntafeenAPI().checkin(String.valueOf(venue.id), here, null, false, false, false).getGotCoupon());
		Store.Coupon coupon = earned(sam);
		ProfileInfoActivity profile = start(ProfileInfoActivity.class, new Intent());
		waitFor("the wallet entry", () -> shown(profile.findViewById(R.id.wallet_list_menu)));
		profile.findViewById(R.id.wallet_list_menu).performClick();
		Intent toWallet = shadowOf(profile).getNextStartedActivity();
		assertEquals(WalletActivity.class.getName(), toWallet.getComponent().getClassName());
		ActivityController<WalletActivity> walletScreen = Robolectric.buildActivity(WalletActivity.class, toWallet).setup();
		Activity wallet = walletScreen.get();
		assertEquals(List.of(wallet.getString(R.string.available_coupons_title), "Free dessert"), loadedRows(wallet, 2));
		click(wallet, "Free dessert");
		Intent opened = shadowOf(wallet).getNextStartedActivity();
		Activity mine = start(CouponDetailsActivity.class, opened);
		waitFor("the earned coupon", () -> shown(mine.findViewById(R.id.redeem_coupon)));
		assertEquals(clock(coupon.redeemEnd), text(mine, R.id.coupon_expiration_date));
		mine.findViewById(R.id.redeem_coupon).performClick();
		// Confirms the redeem prompt. Idling the main looper runs work the click posted, and the
		// redemption code is then polled for on the coupon itself.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		waitFor("the code", () -> coupon.code != null);
		// The success alert shows the success message with the code appended. Its neutral button
		// closes the details screen.
		alert("the code shown", mine.getString(R.string.redeem_successful_msg) + coupon.code)
				.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(mine.isFinishing());

		// the same row tapped again before the wallet reloads
		Activity again = start(CouponDetailsActivity.class, opened);
		waitFor("the earned coupon", () -> shown(again.findViewById(R.id.redeem_coupon)));
		again.findViewById(R.id.redeem_coupon).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		alert("the refusal", again.getString(R.string.redeem_error_msg));
		assertEquals("couponredeemed", store.events.get(store.events.size() - 1).type);

		// back on the wallet, which reloads
		walletScreen.pause().resume();
		List<String> redeemed = List.of(wallet.getString(R.string.redeemed_coupons_title), "Free dessert");
		waitFor("the reloaded wallet", () -> rows((ListView) wallet.findViewById(R.id.itemfeed)).equals(redeemed));
		click(wallet, "Free dessert");
		Activity spent = start(CouponDetailsActivity.class, shadowOf(wallet).getNextStartedActivity());
		waitFor("the redeemed coupon", () -> "Free dessert".equals(text(spent, R.id.coupon_name)));
		// A redeemed coupon shows no redeem button.
		assertFalse(shown(spent.findViewById(R.id.redeem_coupon)));
	}

	@Test
	public void turningThePhoneWhileACouponLoadsLeavesNoLoadingDialogBehind() throws Exception {
		addVenue("Olive Tree", "Restaurant");
		// Opens the coupon that exists in the store after the venue is added.
		Intent opened = new Intent().putExtra("id", String.valueOf(store.coupons.values().iterator().next().id));
		// The paused executor holds `AsyncTask` background work until `runAll`. This keeps the
		// load unfinished, with its loading dialog up, while the screen is recreated.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<CouponDetailsActivity> offer = Robolectric.buildActivity(CouponDetailsActivity.class, opened).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		offer.recreate();
		// The first instance's loading dialog must be closed by the recreation, not left on
		// screen.
		assertFalse(loading.isShowing());
		// Runs the held load. The recreated instance must still show the coupon.
		background.runAll();
		waitFor("the coupon", () -> "Free dessert".equals(text(offer.get(), R.id.coupon_name)));
	}

	@Test
	public void theMayorshipIsTakenOnlyWithMoreCheckInsAndTheFormerMayorIsNotified() throws Exception {
		Store.Venue venue = addVenue("Olive Tree", "Restaurant");
		Store.User kim = addUser("Kim", "Park", "kim@example.com", "pw");
		String id = String.valueOf(venue.id);
		// Sam's first check-in at a venue with no mayor makes a new mayor.
		assertEquals(Integer.valueOf(RewardBean.MAYORSHIP_NEW), app().getIntafeenAPI().checkin(id, here, null, false, false, false).getMayorshipStatus());

		loggedInAs(kim);
		// Kim at 1 check-in ties Sam at 1. A tie does not change the mayor, but Kim still earns
		// the coupon.
		RewardBean tie = app().getIntafeenAPI().checkin(id, here, null, false, false, false);
		assertEquals(Integer.valueOf(RewardBean.MAYORSHIP_NOCHANGE), tie.getMayorshipStatus());
		assertTrue(tie.getGotCoupon());
		assertEquals("Your check-ins here: 1. Sam Lee, the mayor, has 1.", tie.getCheckinMessage());
		// Kim's second check-in gives 2 against 1 and takes the mayorship. This check-in earns no
		// coupon.
		RewardBean taken = app().getIntafeenAPI().checkin(id, here, null, false, false, false);
		assertEquals(Integer.valueOf(RewardBean.MAYORSHIP_TAKEN), taken.getMayorshipStatus());
		assertFalse(taken.getGotCoupon());
		assertSame(kim, store.mayor(venue));

		// Exactly one notification: Sam is told that Kim took this venue.
		assertEquals(1, store.notifications.size());
		Store.Notification lost = store.notifications.get(0);
		assertEquals("lostmayorship", lost.type);
		assertSame(sam, lost.user);
		assertSame(kim, lost.from);
		assertSame(venue, lost.venue);
		Store.Event mayorship = null;
		// Keeps the last mayorship event in the list, which must be Kim's.
		for (Store.Event event : store.events) {
			mayorship = "mayorship".equals(event.type) ? event : mayorship;
		}
		assertSame(kim, mayorship.user);
		assertSame(venue, mayorship.venue);
	}
}
