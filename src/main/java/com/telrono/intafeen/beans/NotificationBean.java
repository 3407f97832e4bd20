/*
 * Notification about a friendship event or a lost mayorship, built from a type string that the
 * constructor and setType map to a short code through getNotificationType. The same string drives
 * display: friend types take title and image from the user, the lost-mayorship type takes them
 * from the venue, and the text is a fixed English phrase. A read flag starts false and is set by
 * markAsRead.
 */
package com.telrono.intafeen.beans;

import com.telrono.intafeen.utils.Formatter;

public class NotificationBean implements DrawableBean {
	public static final short NOTIFICATION_TYPE_MAYORSHIP_UNKOWN = 0;
	public static final short NOTIFICATION_TYPE_FRIENDSHIP_ACCEPT = 1;
	public static final short NOTIFICATION_TYPE_FRIENDSHIP_REQUEST = 2;
	public static final short NOTIFICATION_TYPE_MAYORSHIP_LOST = 3;

	private Integer id;
	private UserBean user;
	private String data;
	private String type;
	private Integer time;
	private VenueBean venue;
	private short notificationType;

	private boolean read = false;

	public NotificationBean(Integer id, UserBean user, String data, String type, Integer time, VenueBean venue) {
		this.id = id;
		this.user = user;
		this.data = data;
		this.type = type;
		this.time = time;
		this.venue = venue;
		// The code is derived here and again in setType so it stays in step with the type string;
		// type must be non-null, since getNotificationType calls equalsIgnoreCase on it.
		this.notificationType = NotificationBean.getNotificationType(type);
	}

	public void markAsRead(){
		read = true;
	}

	public boolean isRead(){
		return read;
	}

	public short getNotificationType() {
		return notificationType;
	}

	public VenueBean getVenue() {
		return venue;
	}

	public void setVenue(VenueBean venue) {
		this.venue = venue;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public UserBean getUser() {
		return user;
	}

	public void setUser(UserBean user) {
		this.user = user;
	}

	public String getMsg() {
		return data;
	}

	public void setMsg(String msg) {
		this.data = msg;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
		this.notificationType = NotificationBean.getNotificationType(type);
	}

	public Integer getTime() {
		return time;
	}

	public void setTime(Integer time) {
		this.time = time;
	}

	@Override
	public int getImageType() {
		int type = 0;
		// The mayorship test ignores case but contains is case-sensitive, so friendrequest and
		// friendaccepted both take the user branch; any other type, or a missing venue or user,
		// leaves 0.
		if(this.type.equalsIgnoreCase("lostmayorship")){
			if(venue != null)
				type = venue.getImageType();
		} else if(this.type.contains("friend")){
			if(user != null)
				type = user.getImageType();
		}
		return type;
	}

	@Override
	public String getImageUrl() {
		String url = null;
		// Checks the friend case first, unlike getImageType; a string equal to lostmayorship in
		// any case never contains friend, so the order does not change the result.
		if(this.type.contains("friend")){
			if(user != null)
				url = user.getImageUrl();
		} else if(this.type.equalsIgnoreCase("lostmayorship")){
			if(venue != null)
				url = venue.getImageUrl();
		}
		return url;
	}

	@Override
	public String getSecondaryText() {
		return Formatter.prettyDate(time);
	}

	@Override
	public String getText() {
		String text = "";
		if (type.equalsIgnoreCase("friendaccepted"))
			text = "accepted you as a friend";

		if (type.equalsIgnoreCase("friendrequest"))
			text = "wants to be your friend";

		if (type.equalsIgnoreCase("lostmayorship"))
			text = "lost the mayourship";
		return text;
	}

	public static short getNotificationType(String type){
		if (type.equalsIgnoreCase("friendaccepted"))
			return NOTIFICATION_TYPE_FRIENDSHIP_ACCEPT;

		if (type.equalsIgnoreCase("friendrequest"))
			return NOTIFICATION_TYPE_FRIENDSHIP_REQUEST;

		if (type.equalsIgnoreCase("lostmayorship"))
			return NOTIFICATION_TYPE_MAYORSHIP_LOST;
		
		return NOTIFICATION_TYPE_MAYORSHIP_UNKOWN;
	}

	@Override
	public String getTitle() {
		String text = "";
		if (type.equalsIgnoreCase("friendaccepted"))
			text = user.getFirstName() + " " + user.getLastName();

		if (type.equalsIgnoreCase("friendrequest"))
			text = user.getFirstName() + " " + user.getLastName();

		if (type.equalsIgnoreCase("lostmayorship"))
			text = venue.getName();

		return text;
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
