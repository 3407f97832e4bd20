/*
 * Feed entry for a user earning a badge. Its text fills the got_badge string resource with the
 * badge's name, and falls back to a default resource when no badge is set.
 */
package com.telrono.intafeen.beans.activities;

import com.telrono.intafeen.R;
import com.telrono.intafeen.beans.ActivityBean;
import com.telrono.intafeen.beans.BadgeBean;
import com.telrono.intafeen.beans.UserBean;

public class BadgeActivityBean extends ActivityBean {

	private BadgeBean badge = null;

	BadgeActivityBean() {
		super();
	}

	public BadgeActivityBean(UserBean user, BadgeBean badge, Integer time) {
		super();
		this.user = user;
		this.badge = badge;
		this.time = time;
	}

 
	public BadgeBean getBadge() {
		return badge;
	}

	@Override
	public String getType(){
		return "badge";
	}

	@Override
	public String getActivityText() {
		
		String text = "";
		// A null badge selects the default text, so no name is read or formatted.
		if(badge != null){
			text += String.format(context.getString(R.string.got_badge), badge.getName());
		}
		else {
			text += context.getString(R.string.got_badge_default);
		}
		return text;
	}

}
