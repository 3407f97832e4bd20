/*
 * Wraps a user with a status message and the venue of their last check-in, displaying the user's
 * name as title and the status as text beside the user's photo.
 */
package com.telrono.intafeen.beans;

public class FriendBean implements DrawableBean {
	private UserBean user = null;
	private String status = null;
	private VenueBean lastCheckin = null;

	/**
	 * Package-private no-arg constructor that leaves all three fields null, so getTitle returns
	 * null.
	 */
	FriendBean() {
	}
	
	public FriendBean(UserBean user, VenueBean lastCheckin, String status) {
		this.user = user;
		this.status = status;
		this.lastCheckin = lastCheckin;
	}

	public UserBean getUser() {
		return user;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public VenueBean getLastCheckin() {
		return lastCheckin;
	}

	public void setLastCheckin(VenueBean lastCheckin) {
		this.lastCheckin = lastCheckin;
	}
	
	@Override
	public String getText() {
		return status;
	}
	
	@Override
	public String getImageUrl() {
		return user.getImageUrl();
	}
	
	@Override
	public int getImageType() {
		return USER_PHOTO;
	}

	@Override
	public String getSecondaryText() {
		return null;
	}

	@Override
	public String getTitle() {
		// Delegates to UserBean.getTitle, which joins the first and last name with a space.
		return user != null? user.getTitle() : null;
	}
	@Override
	public int getImageResource() {
		return 0;
	}
	@Override
	public String getImageSize() {
		return null;
	}

}
