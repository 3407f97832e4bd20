/*
 * User identity with id, first and last name and photo URL, plus an optional friendship state
 * coded by the four constants; as a DrawableBean it shows the full name as title and the photo as
 * a USER_PHOTO image.
 */
package com.telrono.intafeen.beans;

public class UserBean implements DrawableBean{
	public static final short FRIEND = 0;
	public static final short REQUESTED_RECEIVED = 1;
	public static final short NONE = 2;
	public static final short REQUEST_SEND = 3;

	protected String userId;
	protected String firstname;
	protected String lastname;
	protected String photoUrl;
		
	/**
	 * Marked transient, so Java serialization and other serializers that honor the modifier leave
	 * it out of the stored form.
	 */
	protected transient Short friendship = null;
	public Short getFriendship() {
		return friendship;
	}
	public void setFriendship(Short friendship) {
		this.friendship = friendship;
	}


	/**
	 * Protected no-arg constructor for subclasses; it leaves every field null.
	 */
	protected UserBean() {
	}
	public UserBean(String userId, String firstName, String lastName, String photoUrl) {
		this.userId = userId;
		this.firstname = firstName;
		this.lastname = lastName;
		this.photoUrl = photoUrl;
	}
	/**
	 * Chains to the four-argument constructor, then adds the friendship code, for example
	 * REQUEST_SEND for 3.
	 */
	public UserBean(String userId, String firstName, String lastName, String photoUrl, Short friendship) {
		this(userId, firstName, lastName, photoUrl);
		this.friendship = friendship;
	}
	
	
	
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getFirstName() {
		return firstname;
	}
	public void setFirstName(String firstName) {
		this.firstname = firstName;
	}
	public String getLastName() {
		return lastname;
	}
	public void setLastName(String lastName) {
		this.lastname = lastName;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	
	@Override
	public String getText() {
		return null;
	}
	@Override
	public String getImageUrl() {
		return this.photoUrl;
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
		// Concatenation turns a missing name part into the text null rather than skipping it.
		return firstname +" "+ lastname;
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
