/*
 * Marks every cached notification as read on the server, then removes the status-bar notification
 * that NotificationService posted. It works from the list NotificationService stored in Cache
 * under "notifications", so it does nothing until that service has cached a non-empty poll.
 */
package com.telrono.intafeen.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telrono.intafeen.IntafeenApplication;
import com.telrono.intafeen.api.IIntafeenAPI;
import com.telrono.intafeen.beans.NotificationBean;
import com.telrono.intafeen.utils.Cache;

import java.util.List;

public class MarkNotificationsReadService extends IntentService {
	
	public MarkNotificationsReadService()  {
		super("MarkNotificationReadService");
	}
	
	public MarkNotificationsReadService(String name) {
		super(name);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		// get the notifications beans
		List<NotificationBean> notifications = (List<NotificationBean>) Cache.readFromCache("notifications");
		
		if(notifications != null){
			
			IIntafeenAPI api = ((IntafeenApplication) getApplication()).getIntafeenAPI();
			
			// loop through the notifications
			boolean cleared = true;
			// The status-bar notification is cancelled unless the API refuses to mark an unread
			// entry. Entries already read, and friend requests (type 2, read once answered), are
			// skipped.
			for(NotificationBean n: notifications){
				// mark the notification as read
				if(!n.isRead() && n.getNotificationType() != NotificationBean.NOTIFICATION_TYPE_FRIENDSHIP_REQUEST){
					// call the intafeen api to mark the notification as read
					if(api.markNotificationRead(n.getId().toString())){
						n.markAsRead();
					} else {
						cleared = false;
					}
				}
			}
			
			if(cleared){
				// cancel the notification
				// get notification manager
				NotificationManager mgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				mgr.cancel(NotificationService.NOTIFICATION_ID);			
			}
		}
	}
	
	

}
