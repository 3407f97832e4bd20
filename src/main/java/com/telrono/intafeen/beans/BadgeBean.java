/*
 * Adapts a badge's id, name, description and icon URL to DrawableBean: the name serves as both
 * getName and getTitle, and the description as the text.
 */
package com.telrono.intafeen.beans;

public class BadgeBean implements DrawableBean {
	private Integer id;
	private String name;
	private String description;
	private String icon;

	public BadgeBean(Integer id, String name, String description, String icon) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	@Override
	public String getTitle() {
		return name;
	}

	@Override
	public String getText() {
		return description;
	}

	@Override
	public String getSecondaryText() {
		return null;
	}

	@Override
	public String getImageUrl() {
		return icon;
	}

	@Override
	public int getImageType() {
		return BADGE_ICON;
	}

	/**
	 * No local drawable, secondary text or image size is supplied, so the badge's picture comes
	 * only from the icon URL, marked as a BADGE_ICON image.
	 */
	@Override
	public int getImageResource() {
		return 0;
	}

	@Override
	public String getImageSize() {
		return null;
	}
}
