/*
 * Shows a user's activity history, for the user id and image URL taken from the intent extras.
 * Tapping an entry opens a profile or venue screen depending on the entry's type. UserHistoryTask
 * fetches the history through the API behind a progress dialog. It then hands the list to
 * showUserHistory, which installs a UserHistoryListAdapter and an item click listener, or shows
 * the empty message when there is nothing. The base class's menu is reused without its search
 * item.
 */
package com.telrono.intafeen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrono.intafeen.beans.ActivityBean;
import com.telrono.intafeen.beans.UserBean;
import com.telrono.intafeen.beans.VenueBean;
import com.telrono.intafeen.beans.activities.CheckinActivityBean;
import com.telrono.intafeen.beans.activities.FriendshipActivityBean;
import com.telrono.intafeen.beans.activities.MayorshipActivityBean;
import com.telrono.intafeen.beans.activities.StatusActivityBean;
import com.telrono.intafeen.beans.activities.TipActivityBean;
import com.telrono.intafeen.utils.adapters.UserHistoryListAdapter;

import java.util.List;

public class UserHistoryActivity extends SimpleListActivity {

	private String userId;
	private String imgUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.simplelist);
		super.onCreate(savedInstanceState);
		this.emptyText.setText(getString(R.string.empty_activities_msg));

		// The shared list layout keeps its title hidden, so this screen sets the text and makes it
		// visible.
		TextView title = (TextView) this.findViewById(R.id.screen_title);
		title.setText(getString(R.string.history_title));
		title.setVisibility(View.VISIBLE);
		getIntentInfo();
		updateUserHistory();
	}

	private void getIntentInfo() {
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			// Both stay null when the intent has no extras; the API call and the adapter then
			// receive null.
			userId = extra.getString("userId");
			imgUrl = extra.getString("imgUrl");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void updateUserHistory() {
		// Cancels the previous load, if one is recorded, so two results cannot both reach
		// showUserHistory.
		if (currentTask != null) {
			currentTask.cancel(true);
		}

		currentTask = new UserHistoryTask().execute();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// onPrepareOptionsMenu runs before the menu is shown, so the search item is removed from
		// the inflated base menu.
		menu.removeItem(R.id.menu_item_search);
		return super.onPrepareOptionsMenu(menu);
	}

	public void showUserHistory(List<ActivityBean> result) {
		if (result != null && result.size() > 0) {
			adapter = new UserHistoryListAdapter(this, R.layout.simplelistitem,
					result, imgUrl);
			list.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			// Lets views inside the rows take focus.
			list.setItemsCanFocus(true);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					// The item comes from the adapter currently attached to the list, which is the
					// one built just above.
					ActivityBean child = (ActivityBean) ((Adapter) parent.getAdapter())
							.getItem(position);
					Class<? extends Activity> activity = null;
					UserBean user = null;
					VenueBean venue = null;

					// Status and friendship entries open a profile; tip, check-in and mayorship
					// entries open the venue tabs. An entry of any other type leaves activity
					// null, and tapping it does nothing.
					if (child instanceof StatusActivityBean) {
						StatusActivityBean statusBean = (StatusActivityBean) child;
						user = statusBean.getUser();
						activity = ProfileInfoActivity.class;
					} else if (child instanceof TipActivityBean) {
						TipActivityBean tipBean = (TipActivityBean) child;
						activity = VenueTabActivity.class;
						venue = tipBean.getVenue();
					} else if (child instanceof CheckinActivityBean) {
						CheckinActivityBean checkinBean = (CheckinActivityBean) child;
						activity = VenueTabActivity.class;
						venue = checkinBean.getVenue();
					} else if (child instanceof FriendshipActivityBean) {
						FriendshipActivityBean friendBean = (FriendshipActivityBean) child;
						activity = ProfileInfoActivity.class;
						// The comparison ignores case. If the friend is not the signed-in user,
						// the friend's profile opens. If the friend's id equals the current user
						// id, for example both "u1", the entry's other user opens instead.
						if (!friendBean
								.getFriend()
								.getUserId()
								.equalsIgnoreCase(
										((IntafeenApplication) getApplication())
												.getCurrentUserId())) {
							user = friendBean.getFriend();
						} else {
							user = friendBean.getUser();
						}

					} else if (child instanceof MayorshipActivityBean) {
						MayorshipActivityBean mayorshipBean = (MayorshipActivityBean) child;
						activity = VenueTabActivity.class;
						venue = mayorshipBean.getVenue();
					}
					if (activity != null) {
						Intent intent = new Intent(UserHistoryActivity.this, activity);
						// The venue screen gets id and name. Coordinates are added only when both
						// latitude and longitude are non-null, since putDouble needs unboxed
						// values.
						if (activity == VenueTabActivity.class) {
							Bundle extras = new Bundle();
							extras.putString("id", venue.getVenueId());
							extras.putString("name", venue.getName());
							if ((venue.getLatitude() != null) && (venue.getLongitude() != null)) {
								extras.putDouble("latitude", venue.getLatitude());
								extras.putDouble("longitude", venue.getLongitude());
							}
							intent.putExtras(extras);
						}
						else if (activity == ProfileInfoActivity.class) {
							intent.putExtra("userId", user.getUserId());
						}
						startActivity(intent);
					}
				}
			});
			this.toggleDisplayData(false);
		} else {
			this.toggleDisplayData(true);
		}
	}

	@Override
	public void refresh() {
		updateUserHistory();
	}

	private class UserHistoryTask extends
			AsyncTask<String, Void, List<ActivityBean>> {

		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			progressDialog = ProgressDialog.show(UserHistoryActivity.this,
					getString(R.string.loading_title),
					getString(R.string.loading_msg), true, false);
		}

		@Override
		protected List<ActivityBean> doInBackground(String... params) {
			return ((IntafeenApplication) getApplication()).getIntafeenAPI()
					.getUserHistory(userId);
		}

		@Override
		public void onPostExecute(List<ActivityBean> result) {
			// Clears the recorded task first, so a later refresh does not try to cancel this
			// finished one.
			currentTask = null;
			if (IntafeenApplication.connectionFailed) {
				Toast toast = Toast.makeText(getApplicationContext(),
						getString(R.string.connection_error_msg),
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
				dataToSave = result;
				showUserHistory(result);
			}
			// The dialog is closed whether the load succeeded or the connection failed.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.cancel();
			}
			progressDialog = null;
		}
	}
}
