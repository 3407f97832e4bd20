/*
 * Contract met by every list-displayable bean: an image type code chosen from the constants below,
 * an image URL or local resource id, an optional size string, and up to three lines of text.
 */
package com.telrono.intafeen.beans;

public interface DrawableBean {
	public static final int USER_PHOTO = 1;
	public static final int LOCAL_IMG = 5;
	public static final int PROFILE_PHOTO = 4;
	public static final int BADGE_ICON = 3;
	public static final int CATEGORY_IMAGE = 2;
	public static final int COUPON_ICON = 6;
	public static final int VENUE_SMALL_PHOTO = 7;
	public static final int VENUE_lARGE_PHOTO = 8;
	
	public int getImageType();
	public String getImageUrl();
	public int getImageResource();

	public String getTitle();
	public String getText();
	public String getSecondaryText();
	public String getImageSize();
}
