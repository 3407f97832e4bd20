package com.telrono.intafeen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.telrono.intafeen.backend.Store;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

public class AccountsTest extends AppHarness {

	/**
	 * Two overloads are needed because a dialog's fields are found through the dialog, not through
	 * the activity behind it.
	 */
	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	@Test
	public void registeringCreatesTheAccountAndOpensTheTabs() throws Exception {
		Activity startScreen = start(StartActivity.class, new Intent());
		startScreen.findViewById(R.id.register_button).performClick();
		Activity form = next(startScreen);
		assertEquals(RegistrationActivity.class, form.getClass());

		type(form, R.id.first_name, "Sam");
		type(form, R.id.last_name, "Lee");
		type(form, R.id.email_field, "sam@example.com");
		type(form, R.id.password, "secret");
		type(form, R.id.confirm_password, "secret");
		((Spinner) form.findViewById(R.id.gender_spinner)).setSelection(1);
		// Clicking the birthdate field is expected to open a DatePickerDialog, which then becomes
		// the latest dialog shown.
		form.findViewById(R.id.birthdate).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so 4 here is May, and the expected saved value is
		// "1990-5-17".
		picker.updateDate(1990, 4, 17);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the picker's date callback before register is pressed, so
		// the form holds the chosen date.
		ShadowLooper.idleMainLooper();
		form.findViewById(R.id.register_button).performClick();

		assertEquals(IntafeenTabActivity.class, next(form).getClass());
		Store.User user = store.userByEmail("sam@example.com");
		assertEquals("Sam", user.firstname);
		assertEquals("Lee", user.lastname);
		assertEquals("secret", user.password);
		// Spinner position 1 is expected to be saved as "Female".
		assertEquals("Female", user.gender);
		assertEquals("1990-5-17", user.birthdate);
		// The session keeps the user id as a string of the Store's numeric id.
		assertEquals(String.valueOf(user.id), app().getCurrentUserId());
	}

	@Test
	public void registeringSavesTheAccountAsItWasSent() throws Exception {
		Activity form = start(RegistrationActivity.class, new Intent());
		type(form, R.id.first_name, "Sam");
		type(form, R.id.last_name, "Lee");
		// The email and password carry surrounding spaces, which must come back trimmed in the
		// saved session.
		type(form, R.id.email_field, " sam@example.com ");
		type(form, R.id.password, "secret ");
		type(form, R.id.confirm_password, "secret ");
		form.findViewById(R.id.register_button).performClick();

		assertEquals(IntafeenTabActivity.class, next(form).getClass());
		assertEquals("sam@example.com", app().getCurrentUserEmail());
		assertEquals("secret", app().getCurrentUserPassword());
	}

	@Test
	public void registrationRefusesEmptyFieldsAndDifferentPasswords() throws Exception {
		Activity form = start(RegistrationActivity.class, new Intent().putExtra("email", ""));
		type(form, R.id.first_name, "Sam");
		form.findViewById(R.id.register_button).performClick();
		// With only the first name filled in, the form must refuse with the empty-fields toast
		// before any password check.
		assertEquals(form.getString(R.string.registration_validation_empty_msg), ShadowToast.getTextOfLatestToast());

		type(form, R.id.last_name, "Lee");
		type(form, R.id.email_field, "sam@example.com");
		type(form, R.id.password, "secret");
		type(form, R.id.confirm_password, "other");
		form.findViewById(R.id.register_button).performClick();
		assertEquals(form.getString(R.string.registration_validation_password_msg), ShadowToast.getTextOfLatestToast());
		Thread.sleep(200);
		assertTrue(store.users.isEmpty());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void aSavedAccountLogsInByItselfOnStart() throws Exception {
		loggedInAs(addUser("Sam", "Lee", "sam@example.com", "secret"));
		// A saved session together with firstOpen set to true should send StartActivity through
		// LoginActivity, which logs in with no typing.
		IntafeenApplication.firstOpen = true;
		Activity tunnel = next(start(StartActivity.class, new Intent()));
		assertEquals(LoginActivity.class, tunnel.getClass());
		assertEquals(IntafeenTabActivity.class, next(tunnel).getClass());
	}

	@Test
	public void loggingInOpensTheTabsAndAWrongPasswordSaysSo() throws Exception {
		Store.User user = addUser("Sam", "Lee", "sam@example.com", "secret");
		Activity login = start(LoginActivity.class, new Intent());
		type(login, R.id.email_field, "sam@example.com");
		type(login, R.id.password_field, "wrong");
		login.findViewById(R.id.login_button).performClick();
		// The wrong password is reported only once the server's answer reaches the main looper, so
		// the test waits for the toast instead of asserting at once.
		waitFor("the login error", () -> login.getString(R.string.login_error_msg).equals(ShadowToast.getTextOfLatestToast()));

		type(login, R.id.password_field, "secret");
		login.findViewById(R.id.login_button).performClick();
		assertEquals(IntafeenTabActivity.class, next(login).getClass());
		assertEquals(String.valueOf(user.id), app().getCurrentUserId());
		assertEquals("secret", app().getCurrentUserPassword());
	}

	@Test
	public void aForgottenPasswordIsResetFromTheLoginScreen() throws Exception {
		addUser("Sam", "Lee", "sam@example.com", "secret");
		Activity login = start(LoginActivity.class, new Intent());
		login.findViewById(R.id.reset_password).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		type(dialog, R.id.reset_password_text, "sam@example.com");
		// The reset is confirmed in an alert dialog, not a toast, so the wait below checks the
		// latest alert's message.
		dialog.findViewById(R.id.submit_button).performClick();

		waitFor("the reset confirmation", () -> {
			AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
			return shown != null && login.getString(R.string.reset_password_successful_msg)
					.equals(String.valueOf(shadowOf(shown).getMessage()));
		});
		// passwordResets holds the requested addresses in order, so index 0 is the only request
		// made here.
		assertEquals("sam@example.com", store.passwordResets.get(0));
	}

	@Test
	public void theTabsShowNewsPlacesFriendsAndMeAndSendTheLanguage() throws Exception {
		Store.User user = addUser("Sam", "Lee", "sam@example.com", "secret");
		loggedInAs(user);
		IntafeenTabActivity tabs = start(IntafeenTabActivity.class, new Intent());
		ShadowTabHost host = shadowOf(tabs.getTabHost());
		// Parallel arrays: for each index, the tab's tag, its title string and the activity its
		// content intent must start.
		String[] tags = { "news", "places", "friends", "profile" };
		int[] titles = { R.string.activities_tab_title, R.string.places_tab_title, R.string.friends_tab_title, R.string.me_tab_title };
		Class<?>[] screens = { NewsActivity.class, NearbyPlacesActivity.class, FriendsActivity.class, ProfileInfoActivity.class };
		for (int i = 0; i < tags.length; i++) {
			ShadowTabHost.ShadowTabSpec tab = shadowOf(host.getSpecByTag(tags[i]));
			assertEquals(tabs.getString(titles[i]),
					((TextView) tab.getIndicatorAsView().findViewById(R.id.tab_text)).getText().toString());
			assertEquals(screens[i].getName(), tab.getContentAsIntent().getComponent().getClassName());
		}
		// News is expected to be the tab that shows first.
		assertEquals("news", host.getCurrentTabSpec().getTag());
		waitFor("the language to reach the server", () -> "en_US".equals(user.locale));
	}
}
