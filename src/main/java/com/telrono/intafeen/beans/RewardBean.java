/*
 * Outcome of a check-in: an optional message, earned badges, a mayorship status code from the
 * three constants, and a flag for whether a coupon was granted.
 */
package com.telrono.intafeen.beans;

import java.util.List;

public class RewardBean {
	private static final long serialVersionUID = 8863432485967635466L;
	public static final int MAYORSHIP_NOCHANGE = 0;
	public static final int MAYORSHIP_NEW = 1;
	public static final int MAYORSHIP_TAKEN = 2;
	private String checkinMessage = null;
	private List<BadgeBean> badges = null;
	/**
	 * Null until set, so an absent status stays distinguishable from MAYORSHIP_NOCHANGE.
	 */
	private Integer mayorshipStatus = null;
	private boolean gotCoupon = false;
	
	RewardBean(){
	}
	
	/**
	 * Leaves the check-in message null and the coupon flag false until their setters run.
	 */
	public RewardBean(Integer mayorshipStatus, List<BadgeBean> badges) {
		setBadges(badges);
		setMayorshipStatus(mayorshipStatus);
	}
	
	public void setMayorshipStatus(Integer mayorshipStatus) {
		this.mayorshipStatus = mayorshipStatus;
	}
	
	public Integer getMayorshipStatus() {
		return mayorshipStatus;
	}
	public void setCheckinMessage(String checkinMessage) {
		this.checkinMessage = checkinMessage;
	}
	public String getCheckinMessage() {
		return checkinMessage;
	}
	public void setBadges(List<BadgeBean> badges) {
		this.badges = badges;
	}
	public List<BadgeBean> getBadges() {
		return badges;
	}
	
	public void setGotCoupon(boolean gotCoupon) {
		this.gotCoupon = gotCoupon;
	}
	
	public boolean getGotCoupon() {
		return gotCoupon;
	}
}
