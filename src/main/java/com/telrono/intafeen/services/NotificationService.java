/*
 * Polls the server for notifications and posts one status-bar notification whenever the list has
 * grown since the previous poll. An empty or null result (size 0) cancels that notification. A larger list
 * is stored in Cache under "notifications" for MarkNotificationsReadService, and any shown
 * notification is replaced. The static notificationCount carries the previous size from run to
 * run.
 */
package com.telrono.intafeen.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telrono.intafeen.IntafeenApplication;
import com.telrono.intafeen.NotificationActivity;
import com.telrono.intafeen.R;
import com.telrono.intafeen.api.IIntafeenAPI;
import com.telrono.intafeen.beans.NotificationBean;
import com.telrono.intafeen.utils.Cache;

import java.util.List;

public class NotificationService extends IntentService {
	
	public NotificationService() {
        super("NoticiationService");
    }

	public NotificationService(String name) {
		super(name);
	}

	/**
	 * MarkNotificationsReadService cancels by this same id.
	 */
	public final static int NOTIFICATION_ID = 1;
	
	/**
	 * Holds the size from the last poll and starts at 0, so the first non-empty poll always
	 * notifies. An empty poll sets it back to 0: with 3 items, then none, then 1, the 1 is posted.
	 */
	public static int notificationCount = 0;

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.d("NotificationService", "reading notification from the server ");

		// create the intafeen api object
		IntafeenApplication application = (IntafeenApplication) getApplication();
		IIntafeenAPI intafeenApi = application.getIntafeenAPI();
		
		// get notifications from the server
		List<NotificationBean> notifications = intafeenApi.getNotifications();
		
		if (notifications == null || notifications.size() == 0) {
			// get notification manager
			NotificationManager mgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			mgr.cancel(NOTIFICATION_ID);
			notificationCount = 0;
		}
		else {
			// Only growth triggers a notification: going from 3 to 5 items posts one, and going
			// from 5 to 4 does not. The count still drops to 4 in that case, so the next rise
			// notifies again.
			if(notificationCount < notifications.size()){
				// write the notification list to the cache
				Cache.addToCache("notifications", notifications);
	
				// get notification manager
				NotificationManager mgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				
				// cancel previous notification
				mgr.cancelAll();
				
				// create new notification
				
				// intent triggered
				Intent notificationIntent = new Intent(this, NotificationActivity.class);
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
				
				// define notification icon, text and time.
				Notification not = new Notification(R.drawable.notification_icon, "Intafeen notifications", System.currentTimeMillis());
				not.number = -1;
				not.contentIntent = pendingIntent;
				// With FLAG_AUTO_CANCEL, tapping the notification removes it as the pending intent
				// opens NotificationActivity.
				not.flags |= Notification.FLAG_AUTO_CANCEL;
				
				// set the latest event information
				not.setLatestEventInfo(getApplicationContext(), "New Notification", "IntaFeen", pendingIntent);
				
				// trigger the notification
				mgr.notify(NOTIFICATION_ID, not);
			}
			notificationCount = notifications.size();
		}
	}
}
