/*
 * Shows a user's friends as a sectioned list, loads them in the background through the API, and
 * opens a profile screen when a friend is tapped. loadIntentBundle decides whose friends are shown
 * and whether the list is the current user's own; FriendsTask reads both values. The static
 * refresh flag lets other screens request a reload: onResume reloads only when the flag is set and
 * the list is the user's own, and a successful load of that list clears it. Only one load runs at
 * a time, because updateFriendsList cancels any running task first.
 */
package com.telrono.intafeen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrono.intafeen.beans.FriendBean;
import com.telrono.intafeen.beans.SectionedListBean;
import com.telrono.intafeen.utils.adapters.EfficientListAdapter;
import com.telrono.intafeen.utils.adapters.NewsFeedListAdapter;
import com.telrono.intafeen.utils.adapters.SectionedListAdapter;

import java.util.List;

public class FriendsActivity extends SimpleListActivity {

	/**
	 * Set from outside to request a reload of the user's own list on the next resume.
	 */
	public static boolean refresh = false;
	boolean myProfile = false;
	private String userId;

	public void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.simplelist);
		super.onCreate(savedInstanceState);
		emptyText.setText(getString(R.string.empty_friends_msg));
		// The title bar is shown only when this activity has no parent activity.
		if(getParent() == null){
			TextView title = (TextView) findViewById(R.id.screen_title);
			title.setText(getString(R.string.friends_title));
			title.setVisibility(View.VISIBLE);
			
		}
		loadIntentBundle();
		updateFriendsList();

	}

	@Override
	protected void onResume() {
		if(refresh && myProfile){
			Log.d("friends", "removed");
			refresh();
		}
		super.onResume();
	}
	
	/**
	 * A missing userId extra, or one equal to the current user's id, means the user's own list.
	 * For example, extra "7" with current user "7" sets myProfile.
	 */
	private void loadIntentBundle() {
		userId = getIntent().getStringExtra("userId");
		String myUserId = ((IntafeenApplication) getApplication()).getCurrentUserId();
		if (userId == null || userId.equals(myUserId)) {
			userId = myUserId;
			myProfile = true;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public void updateFriendsList() {
		Log.d("FriendsActivity", "Update friendlist");
		if (currentTask != null) {
			currentTask.cancel(true);
		}
		currentTask = new FriendsTask().execute();
	}

	/**
	 * Builds one NewsFeedListAdapter per group name, in the order returned, and adds each as a
	 * section; a null result shows the empty view. The progress dialog is dismissed either way.
	 */
	public void showFriends(SectionedListBean result) {
		list = (ListView) findViewById(R.id.itemfeed);
		if (result != null) {
			List<String> sections = result.getGroupName();
			if (sections.size() > 0) {
				adapter = new SectionedListAdapter(this);
				for (String section : sections) {
					EfficientListAdapter section_adapter = new NewsFeedListAdapter(this, R.layout.simplelistitem, result.getGroupList(section));
					((SectionedListAdapter) adapter).addSection(section, section_adapter);
				}
				list.setAdapter(adapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
						ListView p = (ListView) parent;
						// Casts the tapped item to FriendBean and opens the profile of that
						// friend's user.
						final FriendBean elem = (FriendBean) p.getAdapter().getItem((int) id);
						Intent intent = new Intent(getBaseContext(), ProfileInfoActivity.class);
						intent.putExtra("userId", elem.getUser().getUserId());
						startActivity(intent);

					}
				});

				toggleDisplayData(false);
			} else {
				toggleDisplayData(true);
			}
		} else {
			toggleDisplayData(true);
		}

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
	}

	@Override
	public int getMenuResourceId() {
		return R.menu.friends_menu;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_item_invite_friend:	
			Intent intent = new Intent(this, UsersActivity.class);
			startActivityForResult(intent, 0);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reloads after returning from the invite screen, whatever its result code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		updateFriendsList();
	}

	@Override
	public void refresh() {
		if(progressDialog != null){
			progressDialog.cancel();
		}
		progressDialog = ProgressDialog.show(FriendsActivity.this, getString(R.string.loading_title), getString(R.string.loading_msg), true, false);
		updateFriendsList();
	}

	/**
	 * Clears currentTask on completion so the next update does not cancel a finished task. On a
	 * connection failure it closes the progress dialog and shows a toast, leaving the list and the
	 * refresh flag unchanged.
	 */
	private class FriendsTask extends AsyncTask<String, Void, SectionedListBean> {
		@Override
		protected SectionedListBean doInBackground(String... params) {
			return ((IntafeenApplication) getApplication()).getIntafeenAPI().getFriends(userId, myProfile);
		}

		@Override
		public void onPostExecute(SectionedListBean result) {
			currentTask = null;
			if (IntafeenApplication.connectionFailed) {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
				Toast toast = Toast.makeText(FriendsActivity.this.getApplicationContext(), getString(R.string.connection_error_msg),
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
				dataToSave = result;
				showFriends(result);
				if(myProfile){
					refresh = false;
				}
			}
		}
	}
}
