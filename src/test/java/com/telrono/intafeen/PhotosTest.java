/*
 * Exercises venue photos through the harness's store and server. A camera capture is faked: a
 * content provider stands in for the media store's scan_file call, the test writes a JPEG to the
 * file behind the output URI, and then it returns the camera result. The upload is then checked in
 * the store, the venue's photos tab, the news feed and the user's own photo list. Other tests open
 * a photo from the grid to recaption, delete or report it, keep a caption while the screen is
 * recreated, and open a photo by id.
 */
package com.telrono.intafeen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrono.intafeen.backend.Store;
import com.telrono.intafeen.beans.PhotoBean;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotosTest extends AppHarness {

	/**
	 * The host's media store, as far as a camera's file output goes: the framework registers the file
	 * (scan_file) and hands the camera the content URI it gets, behind which the camera finds the file.
	 */
	public static class MediaFiles extends HostProvider {
		/**
		 * Files in registration order; a file's content id is its index plus one.
		 */
		final List<File> files = new ArrayList<File>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			files.add(new File(arg));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size()));
			return out;
		}

		File file(Uri uri) {
			// Reverses the numbering in call: a URI with id 1 maps to files.get(0).
			return files.get((int) ContentUris.parseId(uri) - 1);
		}
	}

	private Store.User sam;
	private Store.Venue cafe;

	@Before
	public void samAndACafe() {
		sam = addUser("Sam", "Lee", "sam@example.com", "secret");
		loggedInAs(sam);
		cafe = new Store.Venue();
		cafe.id = store.nextId();
		cafe.name = "Cafe Nile";
		cafe.latitude = 25.2;
		cafe.longitude = 55.3;
		cafe.category = store.categories.get(0);
		store.venues.put(cafe.id, cafe);
	}

	private Store.Photo photo(Store.User user, Store.Venue venue, String caption) {
		Store.Photo photo = new Store.Photo();
		photo.id = store.nextId();
		photo.user = user;
		photo.venue = venue;
		photo.caption = caption;
		photo.bytes = new byte[] { 1, 2, 3 };
		store.photos.put(photo.id, photo);
		return photo;
	}

	private VenueTabActivity venueScreen() {
		// Opens the venue screen as the app does, with the venue id as a string extra plus its
		// name.
		return start(VenueTabActivity.class, new Intent().putExtra("id", String.valueOf(cafe.id)).putExtra("name", cafe.name));
	}

	/** The ids of the photos the screen's grid holds, once it holds that many. */
	private static List<String> grid(Activity screen, int count) throws InterruptedException {
		GridView grid = (GridView) screen.findViewById(R.id.gallery);
		// The grid counts only once its adapter is set, it holds count photos, and it is on
		// screen.
		waitFor(count + " photos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == count
				&& shown(screen, R.id.gallery));
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			ids.add(((PhotoBean) grid.getAdapter().getItem(i)).getPhotoId());
		}
		return ids;
	}

	private static void open(Activity screen, Store.Photo photo) throws InterruptedException {
		GridView grid = (GridView) screen.findViewById(R.id.gallery);
		// Finds the photo's position by id among the grid's current items and clicks that view;
		// after the click the single-photo view must be showing.
		int position = grid(screen, grid.getAdapter().getCount()).indexOf(String.valueOf(photo.id));
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		assertEquals(true, shown(screen, R.id.venue_photo));
	}

	private static void answerYes() {
		// Idling the main looper first lets the confirmation dialog show; idling it again
		// afterwards runs the work the click posted.
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void aPhotoTakenForAVenueWithACaptionIsStoredAndShownInThePhotosTabTheFeedAndTheUsersPhotos() throws Exception {
		// External storage is reported as mounted, and the fake media store is registered under
		// the media-store authority, before any capture starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaFiles media = Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
		// someone else's photo of another place shows in neither list
		Store.Venue mall = new Store.Venue();
		mall.id = store.nextId();
		mall.name = "Deira Mall";
		store.venues.put(mall.id, mall);
		photo(addUser("Kim", "Park", "kim@example.com", "pw"), mall, "Shops");
		VenueTabActivity venueScreen = venueScreen();
		ActivityController<PhotosActivity> photosTab = tab(venueScreen, "photos", PhotosActivity.class);
		PhotosActivity photos = photosTab.get();
		// The only stored photo is Kim's photo of the mall, so the cafe's tab shows its empty
		// view.
		waitFor("the empty photos tab", () -> shown(photos, R.id.empty_photos));

		VenueInfoActivity details = tab(venueScreen, "details", VenueInfoActivity.class).get();
		details.findViewById(R.id.upload_photo).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.caption_text)).setText("Best tea in town");
		dialog.findViewById(R.id.submit_button).performClick();
		// Submitting the caption dialog launches an image-capture activity for a result.
		ShadowActivity.IntentForResult camera = shadowOf(details).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// the camera stores its picture where the app asked it to
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(0xff0000aa);
		// The output URI resolves through MediaFiles to the file the app registered, which must be
		// venue_pic.jpg in an intafeen folder on external storage.
		File taken = media.file((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		try (FileOutputStream out = new FileOutputStream(taken)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		assertEquals(new File(Environment.getExternalStorageDirectory(), "intafeen/venue_pic.jpg"), taken);
		// Returning RESULT_OK for the capture request starts the upload; its success toast ends
		// the wait.
		shadowOf(details).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		waitFor("the upload", () -> details.getString(R.string.upload_photo_success_msg).equals(ShadowToast.getTextOfLatestToast()));
		// The second stored photo is the new one, because Kim's mall photo was put in first.
		Store.Photo photo = new ArrayList<Store.Photo>(store.photos.values()).get(1);
		assertEquals("Best tea in town", photo.caption);
		assertSame(sam, photo.user);
		assertSame(cafe, photo.venue);
		// The store holds the bytes of a scaled copy written beside the capture, with _scaled.jpg
		// appended to its name.
		assertArrayEquals(Files.readAllBytes(new File(taken.getPath() + "_scaled.jpg").toPath()), photo.bytes);

		// back on the photos tab, it shows the new photo, whose URL serves the picture
		photosTab.pause().resume();
		// After the tab is paused and resumed, its grid holds just the new photo.
		assertEquals(Arrays.asList(String.valueOf(photo.id)), grid(photos, 1));
		PhotoBean bean = (PhotoBean) ((GridView) photos.findViewById(R.id.gallery)).getAdapter().getItem(0);
		assertEquals("Best tea in town", bean.getCaption());
		// The bean's URL with .128px.jpg appended is opened and must return exactly the stored
		// bytes.
		try (InputStream served = new URL(bean.getUrl() + ".128px.jpg").openStream()) {
			assertArrayEquals(photo.bytes, served.readAllBytes());
		}

		IntafeenTabActivity tabs = start(IntafeenTabActivity.class, new Intent());
		ListView feed = (ListView) tab(tabs, "news", NewsActivity.class).get().findViewById(R.id.itemfeed);
		waitFor("the feed", () -> feed.getAdapter() != null && feed.getAdapter().getCount() == 1
				&& feed.getAdapter().getItem(0) != null);
		// The feed's only item is Sam's upload.
		assertEquals("uploaded new photo to Cafe Nile",
				((TextView) feed.getAdapter().getView(0, null, feed).findViewById(R.id.itemtext)).getText().toString());

		ProfileInfoActivity profile = tab(tabs, "profile", ProfileInfoActivity.class).get();
		waitFor("the profile", () -> "Sam Lee".equals(text(profile, R.id.user_name)));
		// The profile's photos entry opens PhotosActivity again, this time with its screen title
		// shown and only Sam's photo.
		profile.findViewById(R.id.photos_list_menu).performClick();
		Activity mine = next(profile);
		assertEquals(PhotosActivity.class, mine.getClass());
		assertEquals(true, shown(mine, R.id.screen_title));
		assertEquals(Arrays.asList(String.valueOf(photo.id)), grid(mine, 1));
	}

	@Test
	public void aPhotoTakenWhileTheVenueScreenIsRecreatedIsUploadedWithItsCaption() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaFiles media = Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
		// The details screen is built alone, so recreating it through the controller replaces the
		// activity that launched the camera.
		ActivityController<VenueInfoActivity> details = Robolectric.buildActivity(VenueInfoActivity.class,
				new Intent().putExtra("id", String.valueOf(cafe.id))).setup();
		details.get().findViewById(R.id.upload_photo).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.caption_text)).setText("Best tea in town");
		dialog.findViewById(R.id.submit_button).performClick();
		Intent camera = shadowOf(details.get()).getNextStartedActivityForResult().intent;
		try (FileOutputStream out = new FileOutputStream(media.file((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)))) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// the screen is recreated (e.g. turned) while the camera is in front
		shadowOf(details.recreate().get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
		// One stored photo means the recreated screen still uploaded when the result arrived; the
		// assertion below checks that the caption survived too.
		waitFor("the upload", () -> store.photos.size() == 1);
		assertEquals("Best tea in town", store.photos.values().iterator().next().caption);
	}

	@Test
	public void anOpenedPhotoCanBeRecaptionedAndDeletedByItsUploaderAndReportedWithAReasonByOthers() throws Exception {
		Store.User kim = addUser("Kim", "Park", "kim@example.com", "pw");
		// Sam owns one photo and Kim the other. An upload event for Sam's photo lets the test
		// check that deleting the photo removes the event.
		Store.Photo mine = photo(sam, cafe, "Old caption");
		Store.Photo theirs = photo(kim, cafe, "Their view");
		store.addEvent("photo", sam).photo = mine;
		PhotosActivity photos = tab(venueScreen(), "photos", PhotosActivity.class).get();
		grid(photos, 2);

		open(photos, mine);
		assertEquals("Old caption", text(photos, R.id.caption_text));
		// Sam's own photo offers an edit dialog that starts with the current caption.
		photos.findViewById(R.id.editButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText caption = (EditText) dialog.findViewById(R.id.edit_caption_text);
		assertEquals("Old caption", caption.getText().toString());
		caption.setText("New caption");
		dialog.findViewById(R.id.submit_button).performClick();
		waitFor("the new caption", () -> "New caption".equals(mine.caption) && "New caption".equals(text(photos, R.id.caption_text)));

		// allButton leaves the opened photo and returns to the grid.
		photos.findViewById(R.id.allButton).performClick();
		open(photos, theirs);
		assertEquals("Their view", text(photos, R.id.caption_text));
		// On Kim's photo Sam gets neither edit nor delete, only report.
		assertFalse(shown(photos, R.id.editButton));
		assertFalse(shown(photos, R.id.deleteButton));
		photos.findViewById(R.id.reportButton).performClick();
		// Reporting asks for confirmation and then shows a reasons dialog; choosing violence and
		// submitting records one reason value on the photo.
		answerYes();
		Dialog reasons = ShadowDialog.getLatestDialog();
		reasons.findViewById(R.id.violence).performClick();
		reasons.findViewById(R.id.submit_button).performClick();
		waitFor("the report", () -> photos.getString(R.string.report_photo_success_msg).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList(3), theirs.reports);

		photos.findViewById(R.id.allButton).performClick();
		open(photos, mine);
		// Deleting Sam's photo after confirmation leaves only Kim's photo in the grid and in the
		// store, and removes the event.
		photos.findViewById(R.id.deleteButton).performClick();
		answerYes();
		assertEquals(Arrays.asList(String.valueOf(theirs.id)), grid(photos, 1));
		assertEquals(Arrays.asList(theirs), new ArrayList<Store.Photo>(store.photos.values()));
		assertEquals(0, store.events.size());
	}

	@Test
	public void aPhotoOpenedByItsIdIsRecaptionedInItsOwnPlaceInTheGrid() throws Exception {
		Store.Photo first = photo(sam, cafe, "First");
		Store.Photo second = photo(sam, cafe, "Second");
		// The photo_id extra makes the photos tab open the second photo directly.
		PhotosActivity photos = tab(start(VenueTabActivity.class, new Intent().putExtra("id", String.valueOf(cafe.id))
				.putExtra("name", cafe.name).putExtra("photo_id", String.valueOf(second.id))), "photos", PhotosActivity.class).get();
		waitFor("the opened photo", () -> shown(photos, R.id.venue_photo) && "Second".equals(text(photos, R.id.caption_text)));
		photos.findViewById(R.id.editButton).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_caption_text)).setText("New caption");
		dialog.findViewById(R.id.submit_button).performClick();
		waitFor("the new caption", () -> "New caption".equals(text(photos, R.id.caption_text)));
		photos.findViewById(R.id.allButton).performClick();
		// After the recaption the grid keeps creation order, first and then second.
		assertEquals(Arrays.asList(String.valueOf(first.id), String.valueOf(second.id)), grid(photos, 2));
	}
}
