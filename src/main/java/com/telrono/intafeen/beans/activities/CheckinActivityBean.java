/*
 * Feed entry for a user checking in at a venue, optionally with a shout. Its text joins a venue
 * phrase with either the shout or an exclamation mark. Its image comes from the user or the venue
 * depending on the image type, which is 1 until it is set.
 */
package com.telrono.intafeen.beans.activities;

import com.telrono.intafeen.R;
import com.telrono.intafeen.beans.ActivityBean;
import com.telrono.intafeen.beans.UserBean;
import com.telrono.intafeen.beans.VenueBean;

public class CheckinActivityBean extends ActivityBean {

	private VenueBean venue = null;
	private String shout = null;
	private Integer imageType = null;

	CheckinActivityBean() {
		super();
	}

	public CheckinActivityBean(UserBean user, VenueBean venue, Integer time, String shout) {
		super();
		this.user = user;
		this.venue = venue;
		this.time = time;
		this.shout = shout;
	}

	public VenueBean getVenue() {
		return venue;
	}

	public String getShout() {
		return shout;
	}

	@Override
	public String getType(){
		return "checkin";
	}

	@Override
	public String getActivityText() {
		String text = "";
		if(venue != null){
			text += String.format(context.getString(R.string.checkedin), venue.getName());
		}
		else {
			text += context.getString(R.string.checkedin_default); 
		}

		// With a shout of "hi" the text ends in ", hi"; without a shout it ends in "!".
		if(shout  != null){
			text += String.format(", %1$s", shout);
		}
		else {
			text += "!";
		}
		return text;
	}

	@Override
	public String getImageUrl() {
		 
		String s = null; 
		// Type 2 takes the venue's image URL, while 1 and any other value use the user's; a
		// missing user or venue gives null.
		switch (getImageType())
		{
		case USER_PHOTO:
			s = user != null ? user.getImageUrl() : null ;
			break;
		case CATEGORY_IMAGE:
			s = venue != null ? venue.getImageUrl() : null ;
			break;
		default:
			s = user != null ? user.getImageUrl() : null ;
			break;
		}
		
		return s;
	}

	@Override
	public int getImageType() {
		return imageType != null ? imageType : USER_PHOTO ;
	}
	
	public void setImageType(int imageType) {
		this.imageType = imageType;
	}
	
	
}
