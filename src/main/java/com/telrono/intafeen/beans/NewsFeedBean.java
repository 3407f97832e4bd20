/*
 * Activity subtype with no body text: getActivityText returns null, so the inherited getText does
 * too.
 */
package com.telrono.intafeen.beans;

public class NewsFeedBean extends ActivityBean {
	private String type;

	private NewsFeedBean() {
	}

	@Override
	public String getActivityText() {
		return null;
	}

	@Override
	public String getType() {
		return type;
	}
}
