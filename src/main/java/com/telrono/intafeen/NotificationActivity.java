/*
 * Shows the user's notifications in a list, taken from the cache under "notifications" when
 * present and otherwise fetched by a background task behind a progress dialog. Tapping a row
 * routes by notification type to a profile or venue screen; an unread friendship request instead
 * opens a dialog whose accept or reject buttons start a second background task. That task calls
 * the API, marks the notification read, and on success removes the row from the adapter. Both
 * tasks share the inherited currentTask, progressDialog and adapter fields, so starting an answer
 * cancels whatever task is still running.
 */
package com.telrono.intafeen;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telrono.intafeen.api.IIntafeenAPI;
import com.telrono.intafeen.beans.NotificationBean;
import com.telrono.intafeen.beans.UserBean;
import com.telrono.intafeen.services.MarkNotificationsReadService;
import com.telrono.intafeen.utils.Cache;
import com.telrono.intafeen.utils.adapters.NewsFeedListAdapter;

import java.util.List;

public class NotificationActivity extends SimpleListActivity {

	private List<NotificationBean> notifications;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.simplelist);
		super.onCreate(savedInstanceState);
		
		TextView title = (TextView) findViewById(R.id.screen_title);
		title.setText(getString(R.string.notifications_title));
		title.setVisibility(View.VISIBLE);
		
		emptyText.setText(getString(R.string.empty_notifications_msg));
		
		// A null result means nothing is cached, so the list is fetched; a cached list is shown
		// without any network call.
		notifications = (List<NotificationBean>) Cache.readFromCache("notifications");
		
		if (notifications == null)
			getNotification();
		else
			showNotification(notifications);
	}
	
	private void getNotification()
	{
		// Created once and reused, so later refreshes show the same dialog again.
		if (progressDialog == null)
			progressDialog = new ProgressDialog(this);
		
		progressDialog.show();
		
		currentTask = new IntafeenNotificationTask().execute();
	}
	
	private void showNotification(List<NotificationBean> result)
	{
		// A null or empty result skips the adapter and listeners and passes true to
		// toggleDisplayData, which the non-empty path passes false.
		if (result != null && result.size() > 0){
			adapter = new NewsFeedListAdapter(this, R.id.simpleitem, result);
			list = (ListView)findViewById(R.id.itemfeed);
	
			if (list != null){
			
				adapter = new NewsFeedListAdapter(NotificationActivity.this, R.layout.simplelistitem, result);
				list.setAdapter(adapter);
				
				//Setting listeners
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
						// The item is read back from the adapter by position, so it matches the
						// current contents after any rows have been removed.
						NotificationBean notification = (NotificationBean) ((Adapter)parent.getAdapter()).getItem(position);
						// Accepted friendships open the friend's profile, mayorship losses open
						// the venue tab with its id and name, and any other type does nothing.
						switch (notification.getNotificationType()) {
						case NotificationBean.NOTIFICATION_TYPE_FRIENDSHIP_ACCEPT:
						{
							Intent intent = new Intent(NotificationActivity.this, ProfileInfoActivity.class);
							intent.putExtra("userId", notification.getUser().getUserId());
							startActivity(intent);
							break;
						}
						case NotificationBean.NOTIFICATION_TYPE_FRIENDSHIP_REQUEST:
						{
							// Only unread requests can still be answered; read ones just open the
							// sender's profile.
							if (!notification.isRead())
								showRespondFriendshipDialog(notification);
							else
							{
								Intent intent = new Intent(NotificationActivity.this, ProfileInfoActivity.class);
								intent.putExtra("userId", notification.getUser().getUserId());
								startActivity(intent);
							}
							break;
						}
						case NotificationBean.NOTIFICATION_TYPE_MAYORSHIP_LOST:
						{
							Intent intent = new Intent(NotificationActivity.this, VenueTabActivity.class);
							intent.putExtra("id", notification.getVenue().getVenueId());
							intent.putExtra("name", notification.getVenue().getName());
							startActivity(intent);
							break;
						}
						default:
							break;
						}
					}
				});
		
		 		adapter.notifyDataSetChanged();
		
				// Caching the shown list lets the next onCreate skip the fetch.
				Cache.addToCache("notifications", result);
				
				// Started whenever a non-empty list is shown, including one read from the cache.
				startService(new Intent(getApplicationContext(), MarkNotificationsReadService.class));
			}
			
			toggleDisplayData(false);
		}
		else toggleDisplayData(true);
	}
	
	private void showRespondFriendshipDialog(final NotificationBean notification)
	{
		final UserBean user = notification.getUser();
		
		// With no user attached the tap shows nothing.
		if (user != null){
			
			final Dialog friendshipDialog = new Dialog(this);
			friendshipDialog.setContentView(R.layout.friendship_dialog);
			friendshipDialog.setOwnerActivity(this);
			friendshipDialog.setTitle(user.getFirstName() + " " + user.getLastName());
					
			Button btn = (Button) friendshipDialog.findViewById(R.id.accept_friend_button);
			btn.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					try{
						if (friendshipDialog != null && friendshipDialog.isShowing())
							friendshipDialog.dismiss();
				
						// Cancelling first keeps a single task tracked in currentTask, whether it
						// is the list load or an earlier answer.
						if (currentTask != null)
							currentTask.cancel(true);
						
						// The arguments are ordered friend id then action; doInBackground reads
						// them as params[0] and params[1].
						currentTask = new FriendshipNotificationTask(notification).execute(user.getUserId(), "accept");
					} catch(Exception ex) {}
				}
			});
					
			btn = (Button) friendshipDialog.findViewById(R.id.reject_friend_button);
			btn.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					try{
						if (friendshipDialog != null && friendshipDialog.isShowing())
							friendshipDialog.dismiss();
				
						if (currentTask != null)
							currentTask.cancel(true);
						
						currentTask = new FriendshipNotificationTask(notification).execute(user.getUserId(), "reject");
					} catch(Exception ex) {}
				}
			});
					
			btn = (Button) friendshipDialog.findViewById(R.id.view_profile_button);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					if (friendshipDialog != null && friendshipDialog.isShowing())
						friendshipDialog.dismiss();
					
					Intent intent = new Intent(NotificationActivity.this, ProfileInfoActivity.class);
					intent.putExtra("userId", user.getUserId());
					startActivity(intent);
				}
			});

			friendshipDialog.show();
		}
	}
	
	private void deleteNotificationFromList(NotificationBean notification)
	{
		// The list is redrawn only when removeElement reports that the notification was actually
		// present.
		if (adapter != null && adapter.removeElement(notification))
			adapter.notifyDataSetChanged();
	}
	
	private class FriendshipNotificationTask extends AsyncTask<String, Void, Boolean>{

		private IIntafeenAPI api;
		private String task;
		private NotificationBean notification;
		
		public FriendshipNotificationTask(NotificationBean notification)
		{
			api = ((IntafeenApplication)getApplication()).getIntafeenAPI();
			this.notification = notification;
		}
		
		@Override
		protected Boolean doInBackground(String... params) 
		{
			// Stays null when the action is neither "accept" nor "reject" or no API is available;
			// onPostExecute treats null like false.
			Boolean result = null;
			
			try{
				String friendId = params[0];
				task = params[1];
			
				if (task != null && api != null){
					if (task.equalsIgnoreCase("reject")){
						// The || short-circuits, so if the rejection call fails the notification
						// is not marked read on the server.
						if (!api.rejectFriendship(friendId) || ! api.markNotificationRead(notification.getId().toString()))
							result = false;
						else
							result = true;
					}
					else if (task.equalsIgnoreCase("accept")){
						if (!api.acceptFriendship(friendId) || !api.markNotificationRead(notification.getId().toString()))
							result = false;
						else
							result = true;
					}
			
					// The local copy is marked read only after both server calls returned true.
					if (result != null && result && notification != null)
						notification.markAsRead();
				}
			} catch(Exception ex){
				// Any exception, such as fewer than two arguments or a null notification id,
				// counts as failure and leaves the row in place.
				result = false;
			}
		
		return result;
	}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// Cleared so a later button press has no finished task to cancel.
			currentTask = null;
			if (result != null && result)
				deleteNotificationFromList(notification);
		}
	}
	
	@Override
	public void refresh() {
		// Always goes to the network, ignoring the cache.
		getNotification();
	}
	
	private class IntafeenNotificationTask extends AsyncTask<Void, Void, List<NotificationBean>>{

		@Override
		protected List<NotificationBean> doInBackground(Void... params) {
			// Runs off the UI thread; a null return is handled by showNotification as an empty
			// list.
			return ((IntafeenApplication)getApplication()).getIntafeenAPI().getNotifications();
		}
		
		@Override
		protected void onPostExecute(List<NotificationBean> result) {
			super.onPostExecute(result);
			
			try{
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.cancel();
			} catch(Exception ex){}
			
			// The field is replaced with the fresh result before it is displayed and cached.
			notifications = result;
			showNotification(result);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The search entry is removed every time the menu is prepared, before the superclass's own
		// preparation runs.
		menu.removeItem(R.id.menu_item_search);
		return super.onPrepareOptionsMenu(menu);
	}
}
