/*
 * Turns server JSON into coupon beans: single coupons, a wallet grouped into valid, expired and
 * redeemed sections, plain coupon arrays, and the result of a redeem request. Every coupon path
 * goes through getCouponFromJsonObject, which formats the reward and redeem windows with
 * getTimeFromJsonObject. Section titles and the AM, PM and "on" words come from string resources
 * read through the static ActivityBean.context, so that context must be set before wallet or time
 * parsing runs. JSON failures are swallowed and reported as null, or as an empty string for a
 * time.
 */
package com.telrono.intafeen.api.parsers;

import com.telrono.intafeen.R;
import com.telrono.intafeen.beans.ActivityBean;
import com.telrono.intafeen.beans.CouponBean;
import com.telrono.intafeen.beans.RedeemBean;
import com.telrono.intafeen.beans.SectionedListBean;
import com.telrono.intafeen.beans.VenueBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponParser {
	/**
	 * Keys of the three optional arrays inside the wallet object; each becomes one titled group
	 * only when it yields at least one coupon.
	 */
	public static final String JSON_EXPIRED = "expiredcoupons";
	public static final String JSON_VALID = "validcoupons";
	public static final String JSON_REDEEMED = "redeemedcoupons";

	public static final String JSON_COUPONS = "coupons";
	public static final String JSON_COUPON = "coupon";
	public static final String JSON_ERROR = "error";

	public static final String JSON_WALLET = "wallet";
	public static final String JSON_REDEEM = "redeem";
	public static final String JSON_CODE = "code";
	public static final String JSON_SNIPPET = "snippet";
	public static final String JSON_ID = "id";
	public static final String JSON_REWARD_TIME = "rewardtime";
	public static final String JSON_REDEEM_TIME = "redeemtime";
	public static final String JSON_START_TIME = "starttime";
	public static final String JSON_END_TIME = "endtime";
	public static final String JSON_DAY = "day";
	public static final String JSON_MONTH = "month";
	public static final String JSON_YEAR = "year";
	public static final String JSON_HOUR = "hour";
	public static final String JSON_MINUTE = "minute";

	public static final String JSON_NAME = "name";
	public static final String JSON_ALL = "all";
	public static final String JSON_DESCRIPTION = "description";
	public static final String JSON_ICON = "icon";
	public static final String JSON_TZ_OFFSET = "tzoffset";
	public static final String JSON_HOWTO_EARN = "howtoearn";
	public static final String JSON_REDEEM_INST = "redeeminstructions";
	public static final String JSON_VENDOR = "vendor";

	/**
	 * Expects the coupon nested under the "coupon" key of the given object, which is how the news
	 * feed passes a coupon activity in.
	 */
	public static CouponBean parseCoupon(JSONObject json) {
		return parseCoupon(json, JSON_COUPON);
	}

	/**
	 * A null rootName gives null at once, so there is no way here to read coupon fields directly
	 * from json itself. A missing or non-object root, or a coupon that getCouponFromJsonObject
	 * rejects, also gives null.
	 */
	public static CouponBean parseCoupon(JSONObject json, String rootName) {
		if (rootName == null) {
			return null;
		}
		try {
			JSONObject jCoupon = json.getJSONObject(rootName);
			return getCouponFromJsonObject(jCoupon);
		} catch (JSONException j) {

		}
		return null;
	}

	/**
	 * Builds up to three groups in a fixed order: available, expired, then redeemed. A missing
	 * key, a null list from a malformed array, or an empty list leaves that group out, so a wallet
	 * with no coupons gives an empty bean rather than null. Null comes back only when the wallet
	 * object is missing or an exception escapes, since the catch takes any Exception.
	 */
	public static SectionedListBean parseCouponWallet(JSONObject json) {
		try {
			JSONObject wallet = json.getJSONObject(JSON_WALLET);
			SectionedListBean mWallet = new SectionedListBean();
			// The has check keeps an absent section from failing the whole wallet, but a present
			// key whose value is not an array still throws and turns the whole result into null.
			if (wallet.has(JSON_VALID)) {
				List<CouponBean> mCoupons = parseCouponFromArrayObject(wallet
						.getJSONArray(JSON_VALID));
				if (mCoupons != null && mCoupons.size() > 0)
					mWallet.addGroup(ActivityBean.context
							.getString(R.string.available_coupons_title),
							mCoupons);
			}
			if (wallet.has(JSON_EXPIRED)) {
				List<CouponBean> mCoupons = parseCouponFromArrayObject(wallet
						.getJSONArray(JSON_EXPIRED));
				if (mCoupons != null && mCoupons.size() > 0)
					mWallet.addGroup(ActivityBean.context
							.getString(R.string.expired_coupons_title),
							mCoupons);
			}
			if (wallet.has(JSON_REDEEMED)) {
				List<CouponBean> mCoupons = parseCouponFromArrayObject(wallet
						.getJSONArray(JSON_REDEEMED));
				if (mCoupons != null && mCoupons.size() > 0)
					mWallet.addGroup(ActivityBean.context
							.getString(R.string.redeemed_coupons_title),
							mCoupons);
			}
			return mWallet;
		} catch (Exception j) {

		}

		return null;
	}

	/**
	 * Coupons that getCouponFromJsonObject rejects are dropped quietly, but an element that is not
	 * a JSON object aborts the loop and the whole call returns null. For example, three elements
	 * where the second lacks a vendor give a list of two.
	 */
	public static List<CouponBean> parseCouponFromArrayObject(
			JSONArray jCoupons) {
		try {
			List<CouponBean> mCoupons = new ArrayList<CouponBean>();
			for (int i = 0; i < jCoupons.length(); i++) {
				JSONObject jCoupon = jCoupons.getJSONObject(i);
				CouponBean mCoupon = getCouponFromJsonObject(jCoupon);
				if (mCoupon != null)
					mCoupons.add(mCoupon);
			}
			return mCoupons;
		} catch (JSONException j) {

		}
		return null;
	}

	/**
	 * Formats a time object as hour:minute, the AM or PM string, a space, the "on" string, a space
	 * and day/month/year, on a 12-hour clock. Any missing or non-integer field gives an empty
	 * string instead of failing the coupon.
	 */
	private static String getTimeFromJsonObject(JSONObject jTime) {
		try {
			int day = jTime.getInt(JSON_DAY);
			int month = jTime.getInt(JSON_MONTH);
			int year = jTime.getInt(JSON_YEAR);
			int hour = jTime.getInt(JSON_HOUR);
			int min = jTime.getInt(JSON_MINUTE);
			
			String amPm;
			// AM or PM is chosen from the 24-hour value before it is converted below, so this
			// order matters: hour 12 is PM and hour 0 is AM.
			if(hour<12) amPm = ActivityBean.context.getString(R.string.AM);
			else amPm = ActivityBean.context.getString(R.string.PM); 
			
			// Maps 0 to 12 and 13 to 23 onto 1 to 11, while 12 stays 12. Minutes are zero-padded
			// but hours are not: hour 13, minute 5, day 3, month 4 gives "1:05", the PM string,
			// then the "on" string and "3/4/" followed by the year.
			if(hour==0) hour += 12;
			else if(hour>12) hour -= 12;
			return hour+":"+String.format("%02d",min)+amPm+" "
					+ActivityBean.context.getString(R.string.on)+" "+day+"/"+month+"/"+year;
		} catch (JSONException j) {

		}
		return "";
	}

	/**
	 * Id, name, description and the vendor object with its own id and name are required, and any
	 * one missing gives null; icon is optional. The vendor becomes a VenueBean with null as its
	 * third argument.
	 */
	private static CouponBean getCouponFromJsonObject(JSONObject jCoupon) {
		try {
			String sId = jCoupon.getString(JSON_ID);
			String sName = jCoupon.getString(JSON_NAME);
			String sDesc = jCoupon.getString(JSON_DESCRIPTION);
			String sIcon = null;
			if (jCoupon.has(JSON_ICON))
				sIcon = jCoupon.getString(JSON_ICON);
			JSONObject jVendor = jCoupon.getJSONObject(JSON_VENDOR);
			String mVendorId = jVendor.getString(JSON_ID);
			String mVendorName = jVendor.getString(JSON_NAME);
			VenueBean mVendor = new VenueBean(mVendorId, mVendorName, null);
			CouponBean mCoupon = new CouponBean(sId, sName, sDesc, sIcon,
					mVendor);

			// The presence of howtoearn switches to the detailed form. Redeem instructions and
			// both the rewardtime and redeemtime objects, each with starttime and endtime, then
			// become required, and if any of them is absent the whole coupon is discarded rather
			// than returned without details.
			if (jCoupon.has(JSON_HOWTO_EARN)) {
				String sHowToEarn = jCoupon.getString(JSON_HOWTO_EARN);
				String sRedeemInstructions = jCoupon
						.getString(JSON_REDEEM_INST);
				JSONObject jRewardTime = jCoupon.getJSONObject(JSON_REWARD_TIME);
				JSONObject jRewardStartTime = jRewardTime
						.getJSONObject(JSON_START_TIME);
				String sRewardStartTime = getTimeFromJsonObject(jRewardStartTime);
				JSONObject jRewardEndTime = jRewardTime
						.getJSONObject(JSON_END_TIME);
				String sRewardEndTime = getTimeFromJsonObject(jRewardEndTime);
				JSONObject jRedeemTime = jCoupon.getJSONObject(JSON_REDEEM_TIME);
				JSONObject jRedeemStartTime = jRedeemTime
						.getJSONObject(JSON_START_TIME);
				String sRedeemStartTime = getTimeFromJsonObject(jRedeemStartTime);
				JSONObject jRedeemEndTime = jRedeemTime
						.getJSONObject(JSON_END_TIME);
				String sRedeemEndTime = getTimeFromJsonObject(jRedeemEndTime);
				// The setters run only after every detail has been read, so a coupon is returned
				// either with all six details or with none.
				mCoupon.setHowToEarn(sHowToEarn);
				mCoupon.setRedeemInstructions(sRedeemInstructions);
				mCoupon.setRewardStartTime(sRewardStartTime);
				mCoupon.setRewardEndTime(sRewardEndTime);
				mCoupon.setRedeemStartTime(sRedeemStartTime);
				mCoupon.setRedeemEndTime(sRedeemEndTime);
			}

			return mCoupon;
		} catch (JSONException j) {
		}
		return null;
	}

	/**
	 * Returns a bean with code and snippet when a redeem object is present, or with the error flag
	 * and error string when only error is present; redeem wins if both keys appear. A response
	 * with neither key, or with a value of the wrong type, gives null. Code and snippet are each
	 * optional, so a bean with neither set is possible.
	 */
	public static RedeemBean parseRedeemResponse(JSONObject jRedeem) {
		try {
			RedeemBean mRedeem = new RedeemBean();
			if (jRedeem.has(JSON_REDEEM)) {
				JSONObject jMRedeem = jRedeem.getJSONObject(JSON_REDEEM);
				if (jMRedeem.has(JSON_CODE)) {
					mRedeem.setCode(jMRedeem.getString(JSON_CODE));
				}
				if(jMRedeem.has(JSON_SNIPPET)) {
					mRedeem.setSnippet(jMRedeem.getString(JSON_SNIPPET));
				}
			} else if (jRedeem.has(JSON_ERROR)) {
				mRedeem.setError(true);
				mRedeem.setErrorCode(jRedeem.getString(JSON_ERROR));
			} else return null;
			
			return mRedeem;
		} catch (JSONException j) {

		}
		return null;
	}
}
