/*
 * Feed entry for a user befriending another user. The text fills the friendship resource with the
 * friend's first and last name, or uses a default resource when no friend is set.
 */
package com.telrono.intafeen.beans.activities;

import com.telrono.intafeen.R;
import com.telrono.intafeen.beans.ActivityBean;
import com.telrono.intafeen.beans.UserBean;

public class FriendshipActivityBean extends ActivityBean{


	private UserBean friend = null;


	FriendshipActivityBean() {
		super();
	}

	public FriendshipActivityBean(UserBean user, UserBean friend, Integer time) {
		super();
		this.user = user;
		this.friend = friend;
		this.time = time;
	}

	public UserBean getFriend() {
		return friend;
	}

	@Override
	public String getType(){
		return "friendship";
	}

	@Override
	public String getActivityText() {
		String text = "";
		if(friend != null){
			// The first name is format argument 1 and the last name argument 2.
			text += String.format(context.getString(R.string.friendship_activity_text), friend.getFirstName(), friend.getLastName());
		}
		else {
			text += context.getString(R.string.friendship_activity_default_text);
		}
		return text;
	}
}
