/*
 * Lists the tips for one venue, whose id comes from the "id" intent extra, and lets the user post
 * a new tip. It uses getParent for the title-bar progress indicator, so it must run inside a
 * parent activity. TipsTask loads the tips behind a progress dialog and passes them to showTips.
 * AddTip posts the text from the add-tip dialog and, on success, calls refresh so the list
 * reloads. Both tasks are stored in the inherited currentTask, so updateTipsList can cancel
 * whichever one is still recorded before starting a new load.
 */
package com.telrono.intafeen;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.telrono.intafeen.beans.RewardBean;
import com.telrono.intafeen.beans.TipBean;
import com.telrono.intafeen.beans.UserBean;
import com.telrono.intafeen.utils.adapters.NewsFeedListAdapter;

import java.util.ArrayList;
import java.util.List;

public class TipsActivity extends SimpleListActivity {
	private String venueId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before super.onCreate, which looks up the list views in it.
		this.setContentView(R.layout.simplelist);
		super.onCreate(savedInstanceState);
		this.emptyText.setText(getString(R.string.empty_tips_msg));
		loadIntentBundle();
		// getParent returns null unless this activity is embedded, so the progress indicator call
		// depends on being hosted by another activity.
		this.getParent().setProgressBarIndeterminateVisibility(true);
		this.updateTipsList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// Inflates the tip menu instead of the base class's menu, adding the add-tip item next to
		// refresh.
		inflater.inflate(R.menu.tip_menu, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_item_refresh:
			refresh();
			break;
		case R.id.menu_item_add_tip:
			showAddTipDialog();
			break;
		}
		// Returns true without calling super, so the base class's menu handling is skipped here.
		return true;
	}

	private void showAddTipDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.add_tip_dialog);
		dialog.setTitle(getString(R.string.tip_title));
		dialog.setOwnerActivity(this);
		final EditText tipText = ((EditText) dialog
				.findViewById(R.id.tip_text));
		Button btnPost = ((Button) dialog.findViewById(R.id.submit_button));
		btnPost.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read when the button is clicked, and an empty string is sent as it
				// is.
				currentTask = new AddTip().execute(tipText.getText().toString());
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void loadIntentBundle() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// venueId stays null when the intent has no extras, and the API calls then receive
			// null.
			this.venueId = extras.getString("id");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void refresh() {
		this.getParent().setProgressBarIndeterminateVisibility(true);
		updateTipsList();
	}

	private void updateTipsList() {
		Log.d("TipsActivity", "Update tip list");

		// cancel(true) on a task that has already finished has no effect, so the field can safely
		// hold a stale task here.
		if (currentTask != null) {
			currentTask.cancel(true);
		}

		currentTask = new TipsTask().execute();
	}

	private void showTips(List<TipBean> result) {
		list = (ListView) findViewById(R.id.itemfeed);
		// With a null or empty result, a single placeholder tip (author "Add Feedback", text the
		// empty-tips message) is built. toggleDisplayData(true) then hides the list and shows the
		// empty message instead.
		if (result != null && result.size() > 0) {
			toggleDisplayData(false);
		} else {
			result = new ArrayList<TipBean>();
			UserBean author = new UserBean(null, "Add Feedback", "", null);
			TipBean tip = new TipBean("", getString(R.string.empty_tips_msg),
					null, author);
			result.add(tip);
			toggleDisplayData(true);
		}

		// A new adapter is built for each load, with the row layout rather than the screen layout
		// the base class used.
		adapter = new NewsFeedListAdapter(this, R.layout.simplelistitem, result);
		list.setAdapter(adapter);
		this.getParent().setProgressBarIndeterminateVisibility(false);
		// TipsTask has already closed its own dialog; this closes the base class's dialog if
		// something else showed it.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}

	}

	private class AddTip extends AsyncTask<String, Void, RewardBean> {
		ProgressDialog dialog;
		String msg;

		@Override
		protected void onPreExecute() {
			if (dialog != null) {
				dialog.cancel();
			}
			dialog = ProgressDialog.show(TipsActivity.this,
					getResources().getString(R.string.add_tip_loading_title),
					getResources().getString(R.string.loading_msg), true, false);
		}

		@Override
		protected RewardBean doInBackground(String... params) {
			// The tip text is kept in a field as well as being passed to the API.
			msg = params[0];
			return ((IntafeenApplication) getApplication()).getIntafeenAPI()
					.addTip(venueId, msg);
		}

		@Override
		protected void onPostExecute(RewardBean result) {
			currentTask = null;
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			// After a failed post the list is not reloaded; otherwise refresh shows the progress
			// indicator again and fetches the tips with the new one included.
			if (IntafeenApplication.connectionFailed) {
				Toast toast = Toast.makeText(getApplicationContext(),
						getString(R.string.connection_error_msg),
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
				refresh();
			}
		}
	}

	private class TipsTask extends AsyncTask<String, Void, List<TipBean>> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			if (dialog != null) {
				dialog.cancel();
			}
			dialog = ProgressDialog.show(TipsActivity.this, getResources()
					.getString(R.string.loading_title), getResources()
					.getString(R.string.loading_msg), true, false);
		}

		@Override
		protected List<TipBean> doInBackground(String... params) {
			return ((IntafeenApplication) getApplication()).getIntafeenAPI()
					.getVenueTips(venueId);
		}

		@Override
		public void onPostExecute(List<TipBean> result) {
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}
			currentTask = null;
			if (IntafeenApplication.connectionFailed) {
				Toast toast = Toast.makeText(getApplicationContext(),
						getString(R.string.connection_error_msg),
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
				// Kept so that a configuration change can hand the loaded tips to the next
				// instance.
				dataToSave = result;
				showTips(result);
			}
		}
	}
}
