/*
 * Tip left by a user, displayed with the author's photo and name, the tip text and the
 * pretty-printed time.
 */
package com.telrono.intafeen.beans;

import com.telrono.intafeen.utils.Formatter;

public class TipBean implements DrawableBean {
	private String id = null;
	private String tip = null;
	private Integer time = null;
	private UserBean author = null;

	public TipBean(String id, String tip, Integer time, UserBean author) {
		this.id = id;
		this.tip = tip;
		this.time = time;
		this.author = author;
	}


	@Override
	public int getImageType() {
		return DrawableBean.USER_PHOTO;
	}

	@Override
	public String getImageUrl() {
		return author == null? null : author.getImageUrl();
	}

	@Override
	public String getSecondaryText() {
		// Absent values fall back to an empty time line and to a single space for text and title,
		// so getText and getTitle never return null.
		return time == null? "":Formatter.prettyDate(time);
	}

	@Override
	public String getText() {
		return tip == null? " ":tip;
	}

	@Override
	public String getTitle() {
		return author == null? " ": author.getFirstName()+" "+author.getLastName();
	}
	
	public String getId() {
		return id;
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
