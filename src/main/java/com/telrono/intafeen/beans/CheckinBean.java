/*
 * Holds what a user enters for a check-in: an optional shout message and three flags choosing
 * whether it is published to Facebook, to Twitter and to friends only.
 */
package com.telrono.intafeen.beans;

public class CheckinBean {
	/**
	 * The fields are package-private, so other classes in this package can read them directly
	 * without the getters.
	 */
	String shout;
	boolean publishFacebook;
	boolean publishTwitter;
	boolean publishFriendsOnly;
	
	public CheckinBean(String shout, boolean publishFacebook, 
	boolean publishTwitter, boolean publishFriendsOnly) {
		this.shout = shout;
		this.publishFacebook = publishFacebook;
		this.publishTwitter = publishTwitter;
		this.publishFriendsOnly = publishFriendsOnly;
	}

	public String getShout() {
		return shout;
	}

	public void setShout(String shout) {
		this.shout = shout;
	}

	public boolean isPublishFacebook() {
		return publishFacebook;
	}

	public void setPublishFacebook(boolean publishFacebook) {
		this.publishFacebook = publishFacebook;
	}

	public boolean isPublishTwitter() {
		return publishTwitter;
	}

	public void setPublishTwitter(boolean publishTwitter) {
		this.publishTwitter = publishTwitter;
	}

	/**
	 * Getter for publishFriendsOnly; its name drops the publish prefix that setPublishFriendsOnly
	 * keeps.
	 */
	public boolean isFriendsOnly() {
		return publishFriendsOnly;
	}

	public void setPublishFriendsOnly(boolean publishFriendsOnly) {
		this.publishFriendsOnly = publishFriendsOnly;
	}
}
