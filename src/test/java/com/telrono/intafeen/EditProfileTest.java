/*
 * Robolectric tests of the profile edit screen: saving names, linking and unlinking Twitter and
 * Facebook, and linking from a recreated screen. `signIn` adds and logs in Sam before each test.
 * `openEditProfile` waits until the screen has filled in the profile. `image` reads which drawable
 * resource a login button was built from, so the tests check linked state by icon.
 */
package com.telrono.intafeen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageButton;

import com.telrono.intafeen.backend.Store;
import com.telrono.intafeen.utils.facebook.FBLoginButton;
import com.telrono.intafeen.utils.twitter.TwitterLoginButton;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class EditProfileTest extends AppHarness {

	private Store.User sam;

	@Before
	public void signIn() {
		sam = addUser("Sam", "Lee", "sam@example.com", "secret");
		loggedInAs(sam);
	}

	/** The edit screen as the profile's menu starts it, once it has loaded the profile. */
	private Activity openEditProfile(Intent intent) throws Exception {
		// Waits for a non-empty first name as the sign that the loaded profile has reached the
		// form.
		Activity screen = start(EditProfileActivity.class, intent);
		EditText firstName = (EditText) screen.findViewById(R.id.first_name);
		waitFor("the profile", () -> firstName.getText().length() > 0);
		return screen;
	}

	private static int image(Activity screen, int id) {
		// Returns the resource id the button's current drawable was created from, such as
		// `R.drawable.tw_login_button`.
		return shadowOf(((ImageButton) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void savingTheNamesStoresThemAndClosesTheScreen() throws Exception {
		Activity screen = openEditProfile(new Intent(app(), EditProfileActivity.class));
		assertEquals("Lee", ((EditText) screen.findViewById(R.id.last_name)).getText().toString());
		((EditText) screen.findViewById(R.id.first_name)).setText(" Samir ");
		((EditText) screen.findViewById(R.id.last_name)).setText("Lami");
		screen.findViewById(R.id.saveProfile).performClick();

		waitFor("the screen to close", screen::isFinishing);
		assertEquals("Samir", sam.firstname);
		assertEquals("Lami", sam.lastname);
		assertEquals("Samir", app().getUserBean().getFirstName());
		assertEquals("Lami", app().getUserBean().getLastName());
	}

	@Test
	public void twitterLinksAfterTheCallbackAndUnlinks() throws Exception {
		Activity screen = openEditProfile(new Intent(app(), EditProfileActivity.class));
		// While Twitter is unlinked, the button shows `tw_logout_button`. It shows
		// `tw_login_button` once linked.
		assertEquals(R.drawable.tw_logout_button, image(screen, R.id.tw_login));
		screen.findViewById(R.id.tw_login).performClick();
		assertTrue("the request token is fetched off the UI thread, under the loading dialog", ShadowDialog.getLatestDialog().isShowing());

		// the host's browser: the user approves on Twitter's page, which leads back to the app's callback
		waitFor("the browser", () -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent browser = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		String callback;
		// Opens the authorize URL from the browser intent with a screen name added. The page body
		// is read as UTF-8 and used as the callback URI.
		try (InputStream page = new URL(browser.getDataString() + "&screen_name=samlee").openStream()) {
			callback = new String(page.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The callback arrives as a VIEW intent that starts a fresh edit screen, which finishes
		// the link.
		ActivityController<EditProfileActivity> controller = Robolectric.buildActivity(EditProfileActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(callback))).setup();
		Activity linked = controller.get();
		TwitterLoginButton tw = (TwitterLoginButton) linked.findViewById(R.id.tw_login);
		waitFor("Twitter to be linked", tw::isLoggedIn);
		String[] twitter = sam.aliases.get("twitter");
		// The stored alias has three parts: a numeric id, a value beginning with that id and a
		// hyphen, and a non-null third value.
		assertEquals(3, twitter.length);
		assertTrue(twitter[0].matches("\\d+"));
		assertTrue(twitter[1].startsWith(twitter[0] + "-"));
		assertNotNull(twitter[2]);
		assertEquals(linked.getString(R.string.welcome_msg) + "samlee", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.tw_login_button, image(linked, R.id.tw_login));
		// After a pause and resume, the newest toast is still the welcome for the linked screen
		// name.
		controller.pause().resume();
		assertEquals(linked.getString(R.string.welcome_msg) + "samlee", ShadowToast.getTextOfLatestToast());

		tw.performClick();
		waitFor("Twitter to be unlinked", () -> !tw.isLoggedIn());
		assertFalse(sam.aliases.containsKey("twitter"));
		assertEquals(R.drawable.tw_logout_button, image(linked, R.id.tw_login));
	}

	@Test
	public void facebookLinksAndUnlinks() throws Exception {
		Activity screen = openEditProfile(new Intent(app(), EditProfileActivity.class));
		FBLoginButton fb = (FBLoginButton) screen.findViewById(R.id.fb_login);
		assertEquals(R.drawable.fb_logout_button, image(screen, R.id.fb_login));
		fb.performClick();

		waitFor("Facebook to be linked", () -> app().getUserBean().isLinkedFacebook());
		String token = fb.getFacebookSession().getAccessToken();
		// The expected alias is the id from the session's "me" response followed by the session's
		// access token.
		String id = new JSONObject(fb.getFacebookSession().request("me")).getString("id");
		assertArrayEquals(new String[] {id, token}, sam.aliases.get("facebook"));
		assertEquals(R.drawable.fb_login_button, image(screen, R.id.fb_login));

		fb.performClick();
		waitFor("Facebook to be unlinked", () -> !sam.aliases.containsKey("facebook")
				&& image(screen, R.id.fb_login) == R.drawable.fb_logout_button);
	}

	@Test
	public void aRecreatedScreenLinksFacebookOnlyFromTheNewScreen() throws Exception {
		// Built with a controller so the same screen can be recreated. The wait on the user bean
		// lets the first instance finish loading before that happens.
		ActivityController<EditProfileActivity> controller = Robolectric.buildActivity(EditProfileActivity.class, new Intent()).setup();
		Activity old = controller.get();
		waitFor("the profile", () -> app().getUserBean() != null);
		controller.recreate();
		// Counts the dialogs already shown. Clicking on the new instance must add exactly one
		// more.
		int dialogs = ShadowDialog.getShownDialogs().size();
		controller.get().findViewById(R.id.fb_login).performClick();

		assertEquals("one link request, from the new screen", dialogs + 1, ShadowDialog.getShownDialogs().size());
		waitFor("Facebook to be linked", () -> app().getUserBean().isLinkedFacebook());
		// The first instance's button keeps the unlinked icon, so the link result reached only the
		// new screen.
		assertEquals(R.drawable.fb_logout_button, image(old, R.id.fb_login));
	}
}
