/*
 * Covers the places features: nearby venues shown in sections for the host's fix and area, search
 * by keyword and area, adding a venue with a chosen category, and the venue screen's details,
 * location and who-is-here tabs. Venues are added through the app's API so that they get an area
 * as the app's own would, while Robolectric shadows set the host's location and telephony
 * services. Lists are compared as the strings that rows builds, and spinners and category lists
 * are driven by item text through pick and click.
 */
package com.telrono.intafeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.telrono.intafeen.api.parsers.VenueParser;
import com.telrono.intafeen.backend.Store;
import com.telrono.intafeen.beans.VenueBean;
import com.telrono.intafeen.utils.ILocationManager;
import com.telrono.intafeen.utils.IntafeenLocationManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PlacesTest extends AppHarness {

	private Store.User sam;

	@Before
	public void logIn() {
		sam = addUser("Sam", "Lee", "sam@example.com", "secret");
		loggedInAs(sam);
	}

	/** The host's location service has a fix there, and its telephony service a GSM cell. */
	private static Location locateHost(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled and given a last known location, so the app can read a fix
		// without waiting for an update.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		GsmCellLocation cell = new GsmCellLocation();
		// Sets a GSM cell and an operator code for code that reads the phone's cell.
		cell.setLacAndCid(1201, 4711);
		shadowOf(telephony).setCellLocation(cell);
		shadowOf(telephony).setNetworkOperator("42402");
		// Returned so a test can feed the same fix to simulateLocation.
		return location;
	}

	/** A venue added as the app adds one. */
	private Store.Venue addVenue(String name, String category, double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// addVenue returns the new id as a string, which is parsed to look the venue up in the
		// store.
		String id = app().getIntafeenAPI().addVenue(name, location, category(store.categories, category).id);
		return store.venues.get(Integer.valueOf(id));
	}

	/**
	 * A coupon for the venue puts it under Specials and makes its coupons entry visible.
	 */
	private void offerFreeCoffee(Store.Venue vendor) {
		Store.Coupon coupon = new Store.Coupon();
		coupon.id = store.nextId();
		coupon.name = "Free coffee";
		coupon.description = "A coffee on us";
		coupon.vendor = vendor;
		store.coupons.put(coupon.id, coupon);
	}

	private static Store.Category category(List<Store.Category> categories, String name) {
		for (Store.Category category : categories) {
			// Depth first: a category's own name is checked before its subcategories, and null
			// means nothing below matched.
			Store.Category found = category.name.equals(name) ? category : category(category.subcategories, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Store.Area area(Store store, String name) {
		for (Store.Area area : store.areas) {
			if (area.name.equals(name)) {
				return area;
			}
		}
		return null;
	}

	/** The places tab, started as the main tabs start it. */
	private NearbyPlacesActivity placesTab() {
		IntafeenTabActivity tabs = start(IntafeenTabActivity.class, new Intent());
		return tab(tabs, "places", NearbyPlacesActivity.class).get();
	}

	/** What a list shows: section titles, and each row's title with its secondary text. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// A list without an adapter reads as empty.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View row = adapter.getView(i, null, list);
			// Section headers are bare TextViews. Item rows hold a title and a secondary text,
			// joined by " | " only when the secondary text is not empty.
			if (row instanceof TextView) {
				rows.add(((TextView) row).getText().toString());
			} else {
				TextView secondary = (TextView) row.findViewById(R.id.secondary_text);
				rows.add(((TextView) row.findViewById(R.id.item_title)).getText()
						+ (secondary.getText().length() > 0 ? " | " + secondary.getText() : ""));
			}
		}
		return rows;
	}

	private static void click(ListView list, String title) {
		List<String> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			// split takes a regular expression, so the pipe is escaped; element 0 is the title
			// alone.
			if (rows.get(i).split(" \\| ")[0].equals(title)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		// A missing title fails the test and reports the rows that were present.
		throw new AssertionError(title + " is not in " + rows);
	}

	private static void pick(Spinner spinner, String item) throws InterruptedException {
		waitFor(item + " to be offered", () -> spinner.getAdapter() != null && position(spinner, item) >= 0);
		// Passing false skips the selection animation, and idling the main looper then delivers
		// the selection to the spinner's listener.
		spinner.setSelection(position(spinner, item), false);
		ShadowLooper.idleMainLooper();
	}

	private static int position(Spinner spinner, String item) {
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			// Items are matched by their string form, so only their toString has to give the name.
			if (item.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void thePlacesTabListsTheVenuesNearTheHostInSectionsWithTheArea() throws Exception {
		// From the host at 25.27, 55.31, Corner Cafe is 0.0005° north (about 55.6 m) and 0.0005°
		// west (0.0005 × 111.3 km × cos 25.27°, about 50.3 m), so about 75 m away. Deira Mall is
		// 0.002° north, about 222 m. Beach Cafe lies kilometres off and is not in the expected
		// list.
		Store.Venue cafe = addVenue("Corner Cafe", "Cafe", 25.2705, 55.3095);
		Store.Venue mall = addVenue("Deira Mall", "Mall", 25.2720, 55.3100);
		addVenue("Beach Cafe", "Cafe", 25.2, 55.24);
		offerFreeCoffee(cafe);
		// Sam's check-in puts the mall under Favorites and the coupon puts Corner Cafe under
		// Specials; both still appear under Nearby.
		checkin(sam, mall);
		locateHost(25.27, 55.31);

		NearbyPlacesActivity places = placesTab();
		waitFor("the area", () -> text(places, R.id.mygeolevel).length() > 0);
		assertEquals("Deira, Dubai, UAE", text(places, R.id.mygeolevel));
		assertEquals(Arrays.asList("Specials", "Corner Cafe | 75 m", "Favorites", "Deira Mall | 222 m",
				"Nearby", "Corner Cafe | 75 m", "Deira Mall | 222 m"), rows((ListView) places.findViewById(R.id.itemfeed)));
	}

	@Test
	public void aListenerThatLeavesOnItsFixLeavesTheNextFixToThePlacesTab() throws Exception {
		addVenue("Corner Cafe", "Cafe", 25.2705, 55.3095);
		locateHost(25.2, 55.24);
		NearbyPlacesActivity places = placesTab();
		waitFor("the area", () -> text(places, R.id.mygeolevel).length() > 0);
		ILocationManager locations = app().getLocationManager();
		// The first fix is far from the cafe. This listener releases itself inside its own
		// callback, and the places tab must still receive the next fix, which is 75 m from the
		// cafe.
		locations.getLocation(new IntafeenLocationManager.IntafeenLocationListener() {
			public void onUpdateLocation(Location location) {
				locations.releaseListener(this); // one fix is all it wanted
			}
		});
		// locateHost also replaces the last known location and the cell before simulateLocation
		// delivers the fix.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(locateHost(25.27, 55.31));
		ListView list = (ListView) places.findViewById(R.id.itemfeed);
		waitFor("the venues near the new fix", () -> rows(list).contains("Corner Cafe | 75 m"));
	}

	@Test
	public void aPhoneWithoutAGsmCellStillListsTheVenuesNearby() throws Exception {
		addVenue("Corner Cafe", "Cafe", 25.2705, 55.3095);
		locateHost(25.27, 55.31);
		// Only the cell is removed; the GPS fix stays.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setCellLocation(null);
		NearbyPlacesActivity places = placesTab();
		waitFor("the nearby venues", () -> rows((ListView) places.findViewById(R.id.itemfeed)).contains("Corner Cafe | 75 m"));
	}

	@Test
	public void searchFindsVenuesByKeywordInThePickedCountryAndArea() throws Exception {
		// The keyword cafe in Dubai must match the two Dubai cafes, but not Deira Mall, whose name
		// lacks the word, and neither of the cafes near Cairo.
		addVenue("Corner Cafe", "Cafe", 25.2705, 55.3095);
		addVenue("Beach Cafe", "Cafe", 25.2, 55.24);
		addVenue("Deira Mall", "Mall", 25.272, 55.31);
		addVenue("Nile Cafe", "Cafe", 30.061, 31.221);
		addVenue("Palace Cafe", "Cafe", 30.09, 31.33);
		locateHost(25.27, 55.31);
		NearbyPlacesActivity places = placesTab();
		waitFor("the area", () -> text(places, R.id.mygeolevel).length() > 0);
		shadowOf(places).clickMenuItem(R.id.menu_item_search);
		Activity search = next(places);
		assertEquals(SearchPlacesActivity.class, search.getClass());

		// the area found nearby is picked already
		Spinner areas = (Spinner) search.findViewById(R.id.geolevel1_spinner);
		// The area spinner starts on the area found for the host's position.
		waitFor("Dubai to be picked", () -> "Dubai".equals(String.valueOf(areas.getSelectedItem())));
		((EditText) search.findViewById(R.id.place_keyword)).setText("cafe");
		search.findViewById(R.id.search_button).performClick();
		ListView results = (ListView) search.findViewById(R.id.itemfeed);
		waitFor("the results", () -> results.getAdapter() != null && results.getAdapter().getCount() == 2);
		// Each result shows its district and city as secondary text.
		assertEquals(Arrays.asList("Corner Cafe | Deira, Dubai", "Beach Cafe | Jumeirah, Dubai"), rows(results));

		// After the reset, country, area and district are picked in turn, and each pick waits
		// until its item is offered.
		search.findViewById(R.id.reset_button).performClick();
		pick((Spinner) search.findViewById(R.id.countires_spinner), "Egypt");
		pick(areas, "Cairo");
		pick((Spinner) search.findViewById(R.id.geolevel2_spinner), "Zamalek");
		search.findViewById(R.id.search_button).performClick();
		// Palace Cafe, the other cafe near Cairo, must not be among the results.
		waitFor("the results in Zamalek", () -> rows(results).equals(Arrays.asList("Nile Cafe | Zamalek, Cairo")));
	}

	@Test
	public void aCountryWithoutAreasOffersNoAreasOfTheCountryPickedBefore() throws Exception {
		// Oman is a top-level area with no areas of its own.
		Store.Area oman = new Store.Area();
		oman.id = store.nextId();
		oman.name = "Oman";
		store.areas.add(oman);
		SearchPlacesActivity search = start(SearchPlacesActivity.class, new Intent());
		Spinner countries = (Spinner) search.findViewById(R.id.countires_spinner);
		Spinner areas = (Spinner) search.findViewById(R.id.geolevel1_spinner);
		pick(countries, "UAE");
		waitFor("Dubai to be offered", () -> areas.getAdapter() != null && position(areas, "Dubai") >= 0);
		pick(countries, "Oman");
		// The progress dialog closing marks the end of the load for Oman, so the check below sees
		// the area list that came after it.
		waitFor("Oman's areas", () -> !search.progressDialog.isShowing());
		assertEquals(-1, position(areas, "Dubai"));
	}

	@Test
	public void aVenueIsAddedFromThePlacesMenuWithACategoryAndOpens() throws Exception {
		// The fix also centers the map: 25.2101° × 1,000,000 gives latitude E6 25210100, and
		// 55.2402° gives 55240200.
		Location here = locateHost(25.2101, 55.2402);
		NearbyPlacesActivity places = placesTab();
		shadowOf(places).clickMenuItem(R.id.menu_item_add_venue);
		Activity add = next(places);
		assertEquals(AddVenueActivity.class, add.getClass());
		MapView map = (MapView) add.findViewById(R.id.mapView);
		assertEquals(25210100, map.getMapCenter().getLatitudeE6());
		assertEquals(55240200, map.getMapCenter().getLongitudeE6());

		// Adding checks the name first and then the category, each with its own toast.
		add.findViewById(R.id.venue_add_button).performClick();
		assertEquals(add.getString(R.string.venue_name_required), ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.venue_name)).setText("Sunset Cafe");
		add.findViewById(R.id.venue_add_button).performClick();
		assertEquals(add.getString(R.string.venue_category_required), ShadowToast.getTextOfLatestToast());

		// The category button is pressed only after the categories have loaded.
		waitFor("the categories", () -> ((AddVenueActivity) add).categories != null);
		add.findViewById(R.id.venue_category_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView categories = (ListView) dialog.findViewById(R.id.category_list);
		assertEquals(Arrays.asList("Food", "Shopping", "Outdoors"), rows(categories));
		// Clicking a top-level category replaces the list with its subcategories; clicking a leaf
		// labels the button with it.
		click(categories, "Food");
		assertEquals(Arrays.asList("Cafe", "Restaurant"), rows(categories));
		click(categories, "Cafe");
		assertEquals("Cafe", text(add, R.id.venue_category_button));
		add.findViewById(R.id.venue_add_button).performClick();

		Activity venueScreen = next(add);
		assertEquals(VenueTabActivity.class, venueScreen.getClass());
		// The store had no venues before this test, so the only one is the new one.
		Store.Venue venue = store.venues.values().iterator().next();
		assertEquals(String.valueOf(venue.id), venueScreen.getIntent().getStringExtra("id"));
		assertEquals("Sunset Cafe", venue.name);
		assertSame(category(store.categories, "Cafe"), venue.category);
		assertEquals(here.getLatitude(), venue.latitude, 0);
		assertEquals(here.getLongitude(), venue.longitude, 0);
		// The venue gets the Jumeirah area for its position and Sam as the user who added it.
		assertSame(area(store, "Jumeirah"), venue.area);
		assertSame(sam, venue.addedBy);
	}

	@Test
	public void theVenueScreenShowsDetailsLocationAndWhoIsHere() throws Exception {
		Store.Venue cafe = addVenue("Corner Cafe", "Cafe", 25.2705, 55.3095);
		Store.User kim = addUser("Kim", "Park", "kim@example.com", "secret");
		Store.User lea = addUser("Lea", "Roy", "lea@example.com", "secret");
		// Kim, Sam's friend, checks in twice and Lea once. Kim becomes mayor, and each person is
		// listed once: Kim under Friends and Lea under Others here.
		befriend(sam, kim);
		checkin(kim, cafe);
		checkin(lea, cafe);
		checkin(kim, cafe);
		offerFreeCoffee(cafe);
		locateHost(25.27, 55.31);
		NearbyPlacesActivity places = placesTab();
		ListView list = (ListView) places.findViewById(R.id.itemfeed);
		waitFor("the nearby venues", () -> rows(list).contains("Nearby"));
		click(list, "Corner Cafe");
		VenueTabActivity venueScreen = (VenueTabActivity) next(places);

		Activity details = tab(venueScreen, "details", VenueInfoActivity.class).get();
		waitFor("the venue's details", () -> "Kim Park is the mayor".equals(text(details, R.id.mayor_name)));
		assertEquals("Corner Cafe", text(details, R.id.venue_name));
		assertEquals("Cafe", text(details, R.id.venue_category));
		assertEquals(View.VISIBLE, details.findViewById(R.id.coupons_entry).getVisibility());

		MapView map = (MapView) tab(venueScreen, "location", LocationActivity.class).get().findViewById(R.id.mapView);
		// The location tab centers on the venue: 25.2705 gives 25270500 in E6 units, and the first
		// overlay's first item sits at that latitude.
		assertEquals(25270500, map.getMapCenter().getLatitudeE6());
		assertEquals(55309500, map.getMapCenter().getLongitudeE6());
		assertEquals(map.getMapCenter().getLatitudeE6(),
				((ItemizedOverlay<?>) map.getOverlays().get(0)).getItem(0).getPoint().getLatitudeE6());

		WhosHereActivity here = tab(venueScreen, "whoshere", WhosHereActivity.class).get();
		ListView people = (ListView) here.findViewById(R.id.itemfeed);
		waitFor("who is here", () -> rows(people).size() == 4);
		assertEquals(Arrays.asList("Friends", "Kim Park", "Others here", "Lea Roy"), rows(people));
	}

	@Test
	public void whoIsHereThatCannotReachTheServerStopsTheVenueScreensSpinner() throws Exception {
		Store.Venue cafe = addVenue("Corner Cafe", "Cafe", 25.2705, 55.3095);
		VenueTabActivity venueScreen = start(VenueTabActivity.class, new Intent().putExtra("id", String.valueOf(cafe.id)));
		// The server stops after the venue screen starts but before the who-is-here tab is built,
		// so that tab's request fails.
		server.stop();
		WhosHereActivity here = tab(venueScreen, "whoshere", WhosHereActivity.class).get();
		waitFor("the connection error", () -> here.getString(R.string.connection_error_msg).equals(ShadowToast.getTextOfLatestToast()));
		// progress_circular is the platform's own id, so it is looked up through system resources
		// and then found in the window's decor.
		int spinner = Resources.getSystem().getIdentifier("progress_circular", "id", "android");
		assertEquals(View.GONE, venueScreen.getWindow().getDecorView().findViewById(spinner).getVisibility());
	}

	@Test
	public void aVenueWithoutMayorOrCouponsShowsNeither() throws Exception {
		Store.Venue cafe = addVenue("Corner Cafe", "Cafe", 25.2705, 55.3095);
		Activity details = start(VenueInfoActivity.class, new Intent().putExtra("id", String.valueOf(cafe.id)));
		waitFor("the venue's details", () -> "Corner Cafe".equals(text(details, R.id.venue_name)));
		// With no check-ins there is no mayor text other than no_mayor, and with no coupons the
		// entry is hidden.
		assertEquals(details.getString(R.string.no_mayor), text(details, R.id.mayor_name));
		assertEquals(View.GONE, details.findViewById(R.id.coupons_entry).getVisibility());
	}

	@Test
	public void aVenueWithAnEmptyLatitudeLeavesTheRestOfTheList() throws Exception {
		// The first venue's latitude is an empty string, while the second has no latitude field at
		// all; the parser drops the first and keeps the second.
		List<VenueBean> venues = VenueParser.parseVenueArray(new JSONObject(
				"{\"venues\":[{\"id\":\"1\",\"name\":\"Corner Cafe\",\"latitude\":\"\"},{\"id\":\"2\",\"name\":\"Olive Tree\"}]}"));
		assertEquals(1, venues.size());
		assertEquals("Olive Tree", venues.get(0).getName());
	}
}
