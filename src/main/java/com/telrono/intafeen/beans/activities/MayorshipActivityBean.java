/*
 * Feed entry for a user becoming mayor of a venue. The text fills the mayorship resource with the
 * venue's name, or uses a default resource when the venue is null.
 */
package com.telrono.intafeen.beans.activities;

import com.telrono.intafeen.R;
import com.telrono.intafeen.beans.ActivityBean;
import com.telrono.intafeen.beans.UserBean;
import com.telrono.intafeen.beans.VenueBean;

public class MayorshipActivityBean extends ActivityBean {

	private VenueBean venue = null;

	MayorshipActivityBean() {
		super();
	}

	/**
	 * Sets the inherited user and time fields directly, because only the no-argument super
	 * constructor is called.
	 */
	public MayorshipActivityBean(UserBean user, VenueBean venue, Integer time) {
		super();
		this.user = user;
		this.venue = venue;
		this.time = time;
	}

	public VenueBean getVenue() {
		return venue;
	}

	@Override
	public String getType(){
		return "mayorship";
	}

	@Override
	public String getActivityText() {
		String text = "";
		if(venue != null){
			text += String.format(context.getString(R.string.mayorship_activity_text), venue.getName());
		}
		else {
			text += context.getString(R.string.mayorship_activity_default_text);
		}
		return text;
	}
}
