/*
 * A base for list screens that load data through the application's API object and show it in a
 * ListView. A subclass must call setContentView before super.onCreate, because onCreate looks up
 * the list, empty-message and no-location views by id and attaches a placeholder
 * NewsFeedListAdapter to the list. If the layout has a search box, typing in it filters whichever
 * adapter is current, and the box hides itself when it loses focus. Subclasses implement refresh,
 * which the refresh menu item triggers, and keep their running task in currentTask and their
 * loaded data in dataToSave. onDestroy cancels that task and the dialog, and
 * onRetainNonConfigurationInstance passes dataToSave across a configuration change.
 */
package com.telrono.intafeen;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.telrono.intafeen.api.IIntafeenAPI;
import com.telrono.intafeen.utils.ArabicStyle;
import com.telrono.intafeen.utils.adapters.EfficientListAdapter;
import com.telrono.intafeen.utils.adapters.NewsFeedListAdapter;

public abstract class SimpleListActivity extends TrackedActivity {
	protected IIntafeenAPI intafeenAPI;
	protected ListView list = null;
	protected TextView emptyText = null;
	protected TextView noLocationText = null;
	protected EfficientListAdapter adapter = null;
	protected EditText filterText = null;
	protected AsyncTask<?, ?, ?> currentTask = null;
	protected ProgressDialog progressDialog = null;
	protected Object dataToSave = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intafeenAPI = ((IntafeenApplication) getApplication())
				.getIntafeenAPI();

		// Picks up whatever the previous instance returned from onRetainNonConfigurationInstance,
		// so retained data survives a rotation; it is null on a fresh start.
		dataToSave = getLastNonConfigurationInstance();

		// findViewById returns null when the layout has no such view, and then the whole search
		// setup below is skipped.
		filterText = (EditText) findViewById(R.building_list.search_box);

		if (filterText != null) {
			filterText.setTypeface(ArabicStyle.getTypeface());
			filterText.setText("");
			filterText.addTextChangedListener(filterTextWatcher);
			filterText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {

					if (!hasFocus) {
						v.setVisibility(View.GONE);
					}

				}
			});
		}

		list = (ListView) findViewById(R.id.itemfeed);
		emptyText = (TextView) findViewById(R.id.empty_list);
		noLocationText = (TextView) findViewById(R.id.no_location_text);
		// The adapter starts with no data and with loading display on. Subclasses replace it once
		// their data arrives.
		adapter = new NewsFeedListAdapter(this, R.layout.simplelist, null);
		adapter.setShowLoading(true);
		list.setAdapter(adapter);
		progressDialog = new ProgressDialog(this);
	}

	/**
	 * The no-location text is hidden in both branches. With isEmpty true only the empty message is
	 * shown; with false only the list is shown.
	 */
	public void toggleDisplayData(boolean isEmpty) {
		if (isEmpty) {
				list.setVisibility(View.GONE);
				noLocationText.setVisibility(View.GONE);
				emptyText.setVisibility(View.VISIBLE);
		} else {
			list.setVisibility(View.VISIBLE);
			emptyText.setVisibility(View.GONE);
			noLocationText.setVisibility(View.GONE);
		}
	}

	protected TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The adapter field is read when each change happens, so filtering follows whatever
			// adapter a subclass has installed since onCreate. getFilter may return null, and then
			// the text is ignored.
			if (adapter != null) {
				if (adapter.getFilter() != null)
					adapter.getFilter().filter(s);
			}
		}
	};

	@Override
	public void onDestroy() {
		if (adapter != null) {
			// Stops the adapter's image loader thread before the list lets go of the adapter.
			adapter.imageLoader.stopThread();
		}

		if (list != null) {
			list.setAdapter(null);
		}

		// Only a task in the RUNNING state is cancelled. A task that is still PENDING or already
		// FINISHED is left as it is.
		if (currentTask != null
				&& currentTask.getStatus() == AsyncTask.Status.RUNNING) {
			currentTask.cancel(true);
		}

		// cancel can throw once the activity's window is being torn down. The exception is logged
		// and swallowed so that super.onDestroy still runs.
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
		} catch (Exception ex) {
			Log.e("ProgressDialogCancel", "Exception on cancel progress", ex);
		}

		progressDialog = null;
		currentTask = null;
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(getMenuResourceId(), menu);
		return true;
	}

	/**
	 * Subclasses can override this to inflate a different menu from onCreateOptionsMenu.
	 */
	public int getMenuResourceId() {
		return R.menu.option_menu;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		switch (item.getItemId()) {
		case R.id.menu_item_refresh:
			refresh();
			break;
		}
		// super is called even after a refresh, so the platform's default handling still follows.
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public abstract void refresh();

	@Override
	public Object onRetainNonConfigurationInstance() {
		return dataToSave;
	}

	@Override
	protected void onPause() {
		// Clearing the text fires afterTextChanged with an empty string, so the list is unfiltered
		// again when the screen returns.
		if (filterText != null) {
			filterText.setText("");
		}
		super.onPause();
	}

}
