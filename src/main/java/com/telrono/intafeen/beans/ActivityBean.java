/*
 * Base for feed entries that pair a user with a time and render through DrawableBean, showing the
 * user's photo, full name and a pretty-printed time; subclasses supply the body text and a type
 * string.
 */
package com.telrono.intafeen.beans;

import android.content.Context;

import com.telrono.intafeen.R;
import com.telrono.intafeen.utils.Formatter;

public abstract class ActivityBean implements DrawableBean{
	public static Context context;
	protected UserBean user;
	protected Integer time;

	/**
	 * Set this before getTitle runs on any bean with a null user, since that branch reads its
	 * fallback string through this static Context.
	 */
	public static void setContext(Context context) {
		ActivityBean.context = context;
 	}
	public UserBean getUser() {
		return user;
	}
	public Integer getTime() {
		return time;
	}

	@Override
	public String getImageUrl() {
		return user == null? null : user.getPhotoUrl(); 
	}

	@Override
	public int getImageType() {
		return USER_PHOTO;
	}

	@Override
	public String getText() {
		return this.getActivityText();
	}

	@Override
	public String getTitle() {
		String title = "";
		if(user != null){
			title += user.getFirstName() +  " " + user.getLastName();
		}else{
			title +=context.getString(R.string.your_friend_title);
		}
		return title;
	}

	@Override
	public String getSecondaryText() {
		return time == null? null : Formatter.prettyDate(time);
	}
	
	public abstract String getActivityText();
	public abstract String getType();
	
	@Override
	public int getImageResource() {
		return 0;
	}
	@Override
	public String getImageSize() {
		return null;
	}

	protected ActivityBean() {
	}

}
