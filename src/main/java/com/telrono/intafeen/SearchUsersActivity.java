/*
 * Implements a user search screen that finds users by email, or else by first and last name, and
 * lists the matches. The search button validates the fields and switches the views to result mode.
 * It then starts a UsersTask, which reads the text fields, calls the API and passes the list to
 * showUsers. Tapping a listed user opens ProfileInfoActivity for that user. The reset button and
 * the search menu item both bring back the search form.
 */
package com.telrono.intafeen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.telrono.intafeen.beans.UserBean;
import com.telrono.intafeen.utils.ArabicStyle;
import com.telrono.intafeen.utils.adapters.UsersListAdapter;

import java.util.List;

public class SearchUsersActivity extends SimpleListActivity {

	private View searchGroup;
	private View searchResults;
	private EditText editTextFirstName = null;
	private EditText editTextLastName = null;
	private EditText editTextEmail = null;
	private Button btnSeach = null;
	private boolean searchResultMode = false;
	private Button resetButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.search_users);
		super.onCreate(savedInstanceState);

		emptyText.setText(getString(R.string.empty_users_msg));

		resetButton = (Button) this.findViewById(R.id.reset_button);
		resetButton.setVisibility(View.GONE);

		// Reset hides the list and the results area and shows the form again; the field contents
		// are kept.
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				list.setVisibility(View.GONE);
				searchResults.setVisibility(View.GONE);
				searchGroup.setVisibility(View.VISIBLE);
				resetButton.setVisibility(View.GONE);
			}
		});

		// The list stays hidden until a search is run.
		list = (ListView) findViewById(R.id.itemfeed);
		list.setVisibility(View.GONE);
		searchResults = findViewById(R.id.results_layout);
		btnSeach = (Button) findViewById(R.id.search_button);
		editTextEmail = (EditText) findViewById(R.id.email_field);
		editTextEmail.setTypeface(ArabicStyle.getTypeface());
		searchGroup = findViewById(R.id.search_layout);
		if (btnSeach != null) {
			// The first and last name fields are assigned further down in onCreate, after this
			// listener is registered; the listener reads them only on a click, after onCreate has
			// finished.
			btnSeach.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					searchResultMode = true;
					String email = editTextEmail.getText().toString().trim();
					String firstName = editTextFirstName.getText().toString().trim();
					String lastName = editTextLastName.getText().toString().trim();

					// At least one field must contain text other than whitespace; for example, "
					// " in all three fields counts as empty and shows the validation toast.
					if (email.length() < 1 && firstName.length() < 1 && lastName.length() < 1) {
						Toast.makeText(SearchUsersActivity.this,
								getResources().getString(R.string.search_users_validation_empty_msg),
								Toast.LENGTH_LONG).show();
					} else {
						search();
					}
				}
			});
		}

		editTextFirstName = (EditText) findViewById(R.id.first_name_field);
		editTextFirstName.setTypeface(ArabicStyle.getTypeface());
		editTextLastName = (EditText) findViewById(R.id.last_name_field);
		editTextLastName.setTypeface(ArabicStyle.getTypeface());

	}

	public void showUsers(final List<UserBean> result) {
		// A null or empty result shows the empty_users_msg text instead of a list.
		if (result != null && result.size() > 0) {
			adapter = new UsersListAdapter(this,
					R.layout.userlistitem, result);
			list.setAdapter(adapter);
			list.setItemsCanFocus(true);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

					try {
						// The adapter is built from result, so a list position indexes the same
						// UserBean here. The try block ignores any failure to open the profile.
						UserBean selectedUser = result.get(position);
						Intent intent = new Intent(SearchUsersActivity.this, ProfileInfoActivity.class);
						// The profile screen receives the user's ID under the "userId" key.
						intent.putExtra("userId", selectedUser.getUserId());
						startActivity(intent);
					} catch (Exception e) {
                        //Do nothing as it is not so important
                    }
				}
			});
			toggleDisplayData(false);
		} else {
			toggleDisplayData(true);
		}
	}



	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Remove refresh menu item for search results
		menu.removeItem(R.id.menu_item_refresh);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The search menu item resets the screen to the form in the same way the reset button
		// does.
		switch (item.getItemId()) {
		case R.id.menu_item_search:
			list.setVisibility(View.GONE);
			searchResults.setVisibility(View.GONE);
			searchGroup.setVisibility(View.VISIBLE);
			resetButton.setVisibility(View.GONE);
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	
	/**
	 * Hides the keyboard, shows the results area, then starts the search task in place of any
	 * running one.
	 */
	private void search() {
		hideSoftKeyboard();
		if (searchGroup != null) {
			searchGroup.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
			searchResults.setVisibility(View.VISIBLE);
			resetButton.setVisibility(View.VISIBLE);
		}
		
		if (progressDialog != null) {
			progressDialog = ProgressDialog.show(this, getResources().getString(R.string.search_loading_title),
					getResources().getString(R.string.loading_msg), true, false);
		}
		if (currentTask != null) currentTask.cancel(true);
		currentTask = new UsersTask().execute();
	}
	
	private void hideSoftKeyboard() {
        // The email field's window token identifies the window whose keyboard is hidden; any view
        // in that window would serve.
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(editTextEmail.getWindowToken(), 0);
    }

	@Override
	public void refresh() {
		//Can't be refreshed, do nothing
	}

	private class UsersTask extends AsyncTask<String, Void, List<UserBean>> {
		@Override
		protected List<UserBean> doInBackground(String... paramsat) {
			List<UserBean> users = null;

			// A non-empty email field takes precedence, and the names are then ignored; otherwise
			// both trimmed names are sent, and either may be empty.
			if (editTextEmail != null && editTextEmail.getText().toString() != null && 
					editTextEmail.getText().toString().trim().length() > 0) {
					users = ((IntafeenApplication) getApplication()).getIntafeenAPI()
							.findUser(editTextEmail.getText().toString().trim());
			} else {
				String firstName = null;
				String lastName = null;
				if (editTextFirstName != null) {
					firstName = editTextFirstName.getText().toString().trim();
				}
				if (editTextLastName != null) {
					lastName = editTextLastName.getText().toString().trim();
				}
				users = ((IntafeenApplication) getApplication()).getIntafeenAPI().findUser(firstName, lastName);
			}
			return users;
		}

		@Override
		public void onPostExecute(List<UserBean> result) {
			currentTask = null;
			// The shared connectionFailed flag chooses between the error toast and showing the
			// results.
			if (IntafeenApplication.connectionFailed) {
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.connection_error_msg),
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
				showUsers(result);
			}
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.cancel();
		}
	}
}
