/*
 * Photo attached to a venue and a user, identified by photoId, which alone defines ordering,
 * equality and hash code so photos can be sorted and deduplicated in sets. It displays as an image
 * only, with no text lines.
 */
package com.telrono.intafeen.beans;

import com.telrono.intafeen.R;

public class PhotoBean implements DrawableBean, Comparable<PhotoBean> {
	/**
	 * Defaults to the small venue photo type; setType can switch it, for example to
	 * VENUE_lARGE_PHOTO.
	 */
	private int type = DrawableBean.VENUE_SMALL_PHOTO;
	private String photoId;
	private String userId;
	private String url;
	private String caption;
	/**
	 * Returned by getImageSize and replaceable through setImageSize; it is independent of type, so
	 * changing one leaves the other as it was.
	 */
	private String imageSize = ".128px";
	private VenueBean venue;

	public PhotoBean(String photoId, String userId, String url, String caption, VenueBean venueBean) {
		super();
		this.photoId = photoId;
		this.userId = userId;
		this.url = url;
		this.caption = caption;
		this.venue = venueBean;
	}

	public String getPhotoId() {
		return photoId;
	}

	public void setPhotoId(String photoId) {
		this.photoId = photoId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}
	
	public void setImageSize(String imageSize) {
		this.imageSize = imageSize;
	}
	
	public VenueBean getVenue() {
		return venue;
	}

	public void setVenue(VenueBean venue) {
		this.venue = venue;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public String getText() {
		return null;
	}

	@Override
	public String getSecondaryText() {
		return null;
	}

	@Override
	public String getImageUrl() {
		return url;
	}

	@Override
	public int getImageType() {
		return type;
	}

	@Override
	public int getImageResource() {
		return R.id.icon;
	}
	
	@Override
	public String getImageSize() {
		return imageSize;
	}
	
	@Override	
	public int compareTo(PhotoBean another) {
		// photoId must be non-null on both sides; two photos with the same id compare as 0 and are
		// also equal, keeping compareTo consistent with equals.
		return photoId.compareTo(another.photoId);
	}

	@Override
	public boolean equals(Object o) {
		return o != null && (o instanceof PhotoBean) && photoId.equals(((PhotoBean)o).photoId);
	}
	
	@Override
	public int hashCode() {
		return photoId.hashCode();
	}

}
