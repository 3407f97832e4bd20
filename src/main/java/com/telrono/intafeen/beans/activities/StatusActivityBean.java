/*
 * Feed entry for a user's status message. The text inserts the message into the status resource,
 * or uses a default resource when the message is null.
 */
package com.telrono.intafeen.beans.activities;

import com.telrono.intafeen.R;
import com.telrono.intafeen.beans.ActivityBean;
import com.telrono.intafeen.beans.UserBean;

public class StatusActivityBean extends ActivityBean {

	private String statusmsg = null;

	StatusActivityBean() {
		super();
	}

	public StatusActivityBean(UserBean user, String statusmsg, Integer time) {
		super();
		this.user = user;
		this.statusmsg = statusmsg;
		this.time = time;
	}

 
	/**
	 * Returns the raw message, without the formatting that getActivityText applies.
	 */
	public String getStatus() {
		return statusmsg;
	}

	@Override
	public String getType(){
		return "status";
	}

	@Override
	public String getActivityText() {
		String text = "";
		if(statusmsg != null){
			text += String.format(context.getString(R.string.status_activity_text), statusmsg);
		}
		else {
			text += context.getString(R.string.status_activity_default_text);
		}
		return text;
	}

}
