/*
 * Extends a user with profile data: last check-in, badges, mayorship venues, status message,
 * hometown and social link flags. The copying constructor takes only id, names, photo URL and
 * friendship from an existing user. Every profile field starts null or false until its setter is
 * called. getText builds the display text from the hometown and the status message.
 */
package com.telrono.intafeen.beans.activities;

import com.telrono.intafeen.beans.BadgeBean;
import com.telrono.intafeen.beans.HomeTown;
import com.telrono.intafeen.beans.UserBean;
import com.telrono.intafeen.beans.VenueBean;

import java.util.List;

public class UserProfileBean extends UserBean
{

	private CheckinActivityBean lastCheckin = null;
	private List<BadgeBean> badges = null;
	private List<VenueBean> mayorships = null;

	private String statusMsg;
	private HomeTown homeTown;
	private boolean linkedFacebook = false;
	private boolean linkedTwitter = false;
	
	public UserProfileBean(){super();}
	/**
	 * The given user must be non-null, since its getters are called directly.
	 */
	public UserProfileBean(UserBean user){
		super();
		this.userId = user.getUserId();
		this.firstname = user.getFirstName();
		this.lastname = user.getLastName();
		this.photoUrl = user.getPhotoUrl();
		this.friendship = user.getFriendship();
	}
	
	public HomeTown getHomeTown() {
		return homeTown;
	}
	public void setHomeTown(HomeTown homeTown) {
		this.homeTown = homeTown;
	}
	public String getStatusMsg() {
		return statusMsg;
	}
	public void setStatusMsg(String statusMsg) {
		this.statusMsg = statusMsg;
	}
	public CheckinActivityBean getCheckin() {
		return lastCheckin;
	}
	public void setCheckin(CheckinActivityBean lastCheckin) {
		this.lastCheckin = lastCheckin;
	}
	public List<BadgeBean> getBadges() {
		return badges;
	}
	public void setBadges(List<BadgeBean> badges) {
		this.badges = badges;
	}
	public List<VenueBean> getMayorships() {
		return mayorships;
	}
	public void setMayorships(List<VenueBean> mayorships) {
		this.mayorships = mayorships;
	}

	
	@Override
	public int getImageType() {
		return PROFILE_PHOTO;
	}

	@Override
	public String getText() {
		HomeTown hometown = getHomeTown();
		
		String text = "";
		String location = null;

		// The location appears only if the hometown has a second geo level; "Paris",
		// "Ile-de-France" and country "France" give "Paris, Ile-de-France, France".
		if(hometown != null && hometown.getGeoLevel2() != null )
		{
			location = hometown.getGeoLevel2() +", ";
			
			if(hometown.getGeoLevel1() != null)
				location += hometown.getGeoLevel1() +", ";
			
			if(hometown.getCountry() != null)
				location += hometown.getCountry() ;
		}
		
		// The location goes on its own line and the status after a blank line, giving
		// "\nPlace\n\nStatus"; when neither is present the text is empty.
		text += (location != null ? "\n" + location : "");
		text += (statusMsg != null  ? "\n\n" + statusMsg : "");
		
		return text;
	}
	
	
	public void setLinkedFacebook(boolean linked) {
		this.linkedFacebook = linked;
	}
	public boolean isLinkedFacebook() {
		return linkedFacebook;
	}
	public void setLinkedTwitter(boolean linked) {
		this.linkedTwitter = linked;
	}
	public boolean isLinkedTwitter() {
		return linkedTwitter;
	}
}
