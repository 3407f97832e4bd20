/*
 * Feed entry about a coupon, where entryType holds one of the three constants and selects the verb
 * phrase. With a user attached, the text names the user, the action and the coupon's vendor, and
 * the title is the coupon's title. With no user, the text is the coupon title at the vendor, and
 * the title is the coupon_available resource.
 */
package com.telrono.intafeen.beans.activities;

import com.telrono.intafeen.R;
import com.telrono.intafeen.beans.ActivityBean;
import com.telrono.intafeen.beans.CouponBean;
import com.telrono.intafeen.beans.UserBean;

public class CouponActivityBean extends ActivityBean{
	
	public static final int NEW_COUPON = 0;
	public static final int REDEEMED_COUPON = 1;
	public static final int EARNED_COUPON = 2;
	
	private CouponBean coupon = null;
	/**
	 * Starts at -1, which matches none of the constants, but the constructor always overwrites it
	 * with the caller's type.
	 */
	private int entryType = -1;
	
	public CouponActivityBean(UserBean user, CouponBean coupon, Integer time, int type){
		this.user = user;
		this.coupon = coupon;
		this.time = time;
		this.entryType =type;
	}
	
	
	
	@Override
	public String getActivityText() {
		String text = "";
		
		String enrtyTypeText;
		
		if(user != null){
			// NEW_COUPON, EARNED_COUPON and any unknown value all map to got_new_coupon; only
			// REDEEMED_COUPON gives different text.
			switch (entryType) {
			case REDEEMED_COUPON:
				enrtyTypeText = context.getString(R.string.redeemed_coupon);
				break;
			case EARNED_COUPON:
				enrtyTypeText = context.getString(R.string.got_new_coupon);
				break;

			default:
				enrtyTypeText = context.getString(R.string.got_new_coupon);
				break;
			}
			
			// Produces "First Last action @Vendor" from the user's names, the chosen phrase and
			// the vendor's name.
			text = String.format("%1$s %2$s %3$s @%4$s", user.getFirstName(), user.getLastName(),enrtyTypeText,  coupon.getVendor().getName() );
		}
		else{
			text = String.format("%1$s @%2$s", coupon.getTitle(), coupon.getVendor().getName());
		}
		
		return text;
	}
	
	@Override
	public String getTitle() {
		String text = "";
		
		if(user!=null){
			text += coupon.getTitle();
		}
		else{
			text += context.getString(R.string.coupon_available);
		}
		return text;
	}
	
	@Override
	public int getImageType() {
		return COUPON_ICON;
	}
	
	@Override
	public String getType(){
		return "coupon";
	}
	
	@Override
	public String getImageUrl() {
		return coupon == null ? null : coupon.getImageUrl();
	}

	public CouponBean getCoupon() {
		return coupon;
	}

	public void setCoupon(CouponBean coupon) {
		this.coupon = coupon;
	}

}
