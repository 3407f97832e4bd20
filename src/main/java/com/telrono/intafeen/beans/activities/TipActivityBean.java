/*
 * Feed entry for a user leaving a tip at a venue. The text is built from two independent halves, a
 * tip phrase and a venue phrase. Each half falls back to its own default resource when its value
 * is null, and the halves are joined with one space.
 */
package com.telrono.intafeen.beans.activities;

import com.telrono.intafeen.R;
import com.telrono.intafeen.beans.ActivityBean;
import com.telrono.intafeen.beans.UserBean;
import com.telrono.intafeen.beans.VenueBean;

public class TipActivityBean extends ActivityBean {

	private String tip = null;
	private VenueBean venue = null;
	
	
	TipActivityBean() {
		super();
	}

	public TipActivityBean(UserBean user, VenueBean venue, String tip, Integer time) {
		super();
		this.user = user;
		this.venue = venue;
		this.tip = tip;
		this.time = time;
	}

	public VenueBean getVenue() {
		return venue;
	}

	public String getTip() {
		return tip;
	}
	
	@Override
	public String getType(){
		return "tip";
	}

	@Override
	public String getActivityText() {
		
		String tipText= null;
			
		if(tip != null){
			tipText = String.format(context.getString(R.string.tip_activity_text), tip);
		}
		else {
			tipText = context.getString(R.string.tip_activity_default_text);
		}
		
		String venueText = null;
		if(venue != null){
			venueText = String.format(context.getString(R.string.tip_venue_activity_text), venue.getName());
		}
		else {
			venueText = context.getString(R.string.tip_venue_activity_default_text);
		}
		
		// Each half is chosen on its own, so a missing venue still keeps the tip phrase, and a
		// missing tip still keeps the venue phrase.
		return String.format("%1$s %2$s", tipText, venueText);
	}

}
