/*
 * Coupon offered by a venue, with texts for earning and redeeming it and reward and redeem windows
 * kept as plain strings; as a DrawableBean it shows the name as title, the description as text,
 * the redeem end time as an expiration line, and an icon URL with an optional size string.
 */
package com.telrono.intafeen.beans;

public class CouponBean implements DrawableBean {
	private String imageSize = null;
	private String couponId = null;
	private String name = null;
	private String description = null;
	private String howToEarn = null;
	private String redeemInstructions = null;
	private String imageUrl = null;
	private VenueBean vendor = null;
	/**
	 * The four window times start as empty strings rather than null, so they concatenate without a
	 * null check; with no end time set, getSecondaryText yields just the Expiration prefix.
	 */
	private String rewardStartTime = "";
	private String rewardEndTime = "";
	private String redeemStartTime = "";
	private String redeemEndTime = "";

	/**
	 * Leaves every field at its default so the values can be filled in afterwards through the
	 * setters.
	 */
	public CouponBean() {
	}

	/**
	 * Sets only the id, the texts, the image and the vendor; earn and redeem details and the four
	 * times keep their defaults until their setters run.
	 */
	public CouponBean(String couponId, String name, String description,
			String imageUrl, VenueBean vendor) {
		this.couponId = couponId;
		this.name = name;
		this.description = description;
		this.imageUrl = imageUrl;
		this.vendor = vendor;
	}

	public String getCouponId() {
		return couponId;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getHowToEarn() {
		return howToEarn;
	}

	public void setHowToEarn(String howToEarn) {
		this.howToEarn = howToEarn;
	}

	public String getRedeemInstructions() {
		return redeemInstructions;
	}

	public void setRedeemInstructions(String redeemInstructions) {
		this.redeemInstructions = redeemInstructions;
	}

	public String getRewardStartTime() {
		return rewardStartTime;
	}

	public void setRewardStartTime(String rewardStartTime) {
		this.rewardStartTime = rewardStartTime;
	}

	public String getRewardEndTime() {
		return rewardEndTime;
	}

	public void setRewardEndTime(String rewardEndTime) {
		this.rewardEndTime = rewardEndTime;
	}

	public String getRedeemStartTime() {
		return redeemStartTime;
	}

	public void setRedeemStartTime(String redeemStartTime) {
		this.redeemStartTime = redeemStartTime;
	}

	public String getRedeemEndTime() {
		return redeemEndTime;
	}

	public void setRedeemEndTime(String redeemEndTime) {
		this.redeemEndTime = redeemEndTime;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	@Override
	public int getImageResource() {
		return 0;
	}
	
	@Override
	public int getImageType() {
		return COUPON_ICON;
	}
	
	@Override
	public String getImageUrl() {
		return imageUrl;
	}
	
	@Override
	public String getSecondaryText() {
		// The end time is appended exactly as stored, with no parsing or formatting.
		return "Expiration: "+redeemEndTime;
	}
	
	@Override
	public String getText() {
		return description;
	}
	
	@Override
	public String getTitle() {
		return name;
	}
	
	public void setVendor(VenueBean vendor) {
		this.vendor = vendor;
	}
	
	public VenueBean getVendor() {
		return vendor;
	}

	@Override
	public String getImageSize() {
		return imageSize;
	}

	public void setImageSize(String imageSize) {
		this.imageSize = imageSize;
	}

}
