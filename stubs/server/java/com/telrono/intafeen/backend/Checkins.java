/*
 * The backend stand-in's check-ins and what they earn, tips, coupons and the wallet. A check-in is stored
 * with its shout and share flags; the mayorship goes to the user with the most check-ins at the venue
 * (Store.mayor), "new" when the venue had no mayor, "taken" when the caller takes it from another user,
 * who gets a lostmayorship notification; the seeded badges are awarded once each by their rules over the
 * user's stored check-ins and tips; a coupon the venue offers is earned into the wallet. Each of these is
 * a news-feed event. Coupons on offer are seeded per category: each venue added in a category with an
 * offer gets its own offer coupon (offers), which check-ins there earn once per user.
 */
package com.telrono.intafeen.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Checkins {

	static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;
	/** how long an earned coupon can be redeemed, and how long an offer lasts */
	static final long REDEEM_MILLIS = 30 * DAY_MILLIS, OFFER_MILLIS = 365 * DAY_MILLIS;

	/** the seeded badges, in store.badges in this order: name, description, and the check-ins, different venues and tips each takes */
	private static final Object[][] BADGES = {
			{ "Newbie", "Your first check-in", 1, 1, 0 },
			{ "Explorer", "Check-ins at 3 different places", 3, 3, 0 },
			{ "Regular", "5 check-ins", 5, 1, 0 },
			{ "Adviser", "Your first tip", 0, 0, 1 } };

	/** the seeded offers: the category whose venues offer it, name, description, how to earn, how to redeem */
	private static final String[][] OFFERS = {
			{ "Restaurant", "Free dessert", "A dessert of your choice with any main course", "Check in at the restaurant",
					"Show the code to your waiter" },
			{ "Market", "10% off", "Ten percent off your shopping", "Check in at the market", "Show the code at the till" } };

	private static final String CODE_LETTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(final BackendServer server) {
		final Store store = server.store;
		for (Object[] rule : BADGES) {
			Store.Badge badge = new Store.Badge();
			badge.id = store.nextId();
			badge.name = (String) rule[0];
			badge.description = (String) rule[1];
			store.badges.add(badge);
		}

		// an unknown venue comes back without a reward, which the app reads as "nothing to show"
		server.route("POST", "checkin.json", true, request -> {
			Store.Venue venue = Places.venue(store, request.param("venueid"));
			if (venue == null) {
				return BackendServer.Reply.error("unknown_venue");
			}
			Store.User user = request.user, before = store.mayor(venue);
			Store.Checkin checkin = new Store.Checkin();
			checkin.id = store.nextId();
			checkin.user = user;
			checkin.venue = venue;
			checkin.shout = request.param("shout") == null || request.param("shout").isEmpty() ? null : request.param("shout");
			checkin.facebook = request.flag("facebook");
			checkin.twitter = request.flag("twitter");
			checkin.friendsOnly = request.flag("friendsonly");
			checkin.time = System.currentTimeMillis();
			store.checkins.add(checkin);
			Store.Event event = store.addEvent("checkin", user);
			event.venue = venue;
			event.text = checkin.shout;

			String mayorship = "no change";
			if (store.mayor(venue) == user && before != user) {
				mayorship = before == null ? "new" : "taken";
				store.addEvent("mayorship", user).venue = venue;
				if (before != null) {
					store.addNotification("lostmayorship", before, user).venue = venue;
				}
			}
			JSONArray coupons = new JSONArray();
			for (Store.Coupon offer : new ArrayList<Store.Coupon>(store.coupons.values())) {
				if (offer.offer == null && offer.vendor == venue && offer.rewardStart <= checkin.time
						&& checkin.time <= offer.rewardEnd && !earned(store, user, offer)) {
					Store.Coupon coupon = new Store.Coupon();
					coupon.id = store.nextId();
					coupon.offer = offer;
					coupon.owner = user;
					coupon.redeemStart = checkin.time;
					coupon.redeemEnd = checkin.time + REDEEM_MILLIS;
					store.coupons.put(coupon.id, coupon);
					store.addEvent("couponearned", user).coupon = coupon;
					coupons.put(Json.coupon(store, coupon));
				}
			}
			int mine = 0, mayors = 0;
			Store.User mayor = store.mayor(venue);
			for (Store.Checkin other : store.checkins) {
				mine += other.venue == venue && other.user == user ? 1 : 0;
				mayors += other.venue == venue && other.user == mayor ? 1 : 0;
			}
			String message = mayor == user ? "You are the mayor of " + venue.name + ". Your check-ins here: " + mine + "."
					: "Your check-ins here: " + mine + ". " + mayor.firstname + " " + mayor.lastname + ", the mayor, has " + mayors + ".";
			return BackendServer.Reply.json(new JSONObject().put("checkin", new JSONObject()
					.put("mayorship", new JSONObject().put("type", mayorship)).put("badges", badges(store, user))
					.put("coupons", coupons).put("message", message)));
		});

		server.route("GET", "venue/{id}/tips.json", true, request -> {
			Store.Venue venue = Places.venue(store, request.vars.get("id"));
			if (venue == null) {
				return BackendServer.Reply.status(404);
			}
			JSONArray tips = new JSONArray();
			for (int i = store.tips.size() - 1; i >= 0; i--) {
				Store.Tip tip = store.tips.get(i);
				if (tip.venue == venue) {
					tips.put(new JSONObject().put("id", String.valueOf(tip.id)).put("text", tip.text)
							.put("timeadded", String.valueOf(Json.secondsSince(tip.time))).put("user", Json.user(store, tip.user, request.user)));
				}
			}
			return BackendServer.Reply.json(new JSONObject().put("tips", tips));
		});

		// an empty tip is refused as a 200 without a reward: the app then only reloads the tips
		server.route("POST", "venue/{id}/addTip.json", true, request -> {
			Store.Venue venue = Places.venue(store, request.vars.get("id"));
			String text = request.param("text") == null ? "" : request.param("text").trim();
			if (venue == null) {
				return BackendServer.Reply.status(404);
			}
			if (text.isEmpty()) {
				return BackendServer.Reply.error("empty_tip");
			}
			Store.Tip tip = new Store.Tip();
			tip.id = store.nextId();
			tip.user = request.user;
			tip.venue = venue;
			tip.text = text;
			tip.time = System.currentTimeMillis();
			store.tips.add(tip);
			Store.Event event = store.addEvent("tip", request.user);
			event.venue = venue;
			event.text = text;
			return BackendServer.Reply.json(new JSONObject().put("tips", new JSONObject().put("badges", badges(store, request.user))));
		});

		server.route("GET", "coupon/{id}.json", true, request -> {
			Store.Coupon coupon = coupon(store, request.vars.get("id"));
			return coupon == null ? BackendServer.Reply.status(404)
					: BackendServer.Reply.json(new JSONObject().put("coupon", Json.coupon(store, coupon)));
		});

		server.route("POST", "coupon/{id}/redeem.json", true, request -> {
			Store.Coupon coupon = coupon(store, request.vars.get("id"));
			long now = System.currentTimeMillis();
			if (coupon == null || coupon.offer == null || coupon.owner != request.user) {
				return BackendServer.Reply.error(400, "not_in_wallet");
			}
			if (coupon.redeemed != 0) {
				return BackendServer.Reply.error(400, "already_redeemed");
			}
			if (now < coupon.redeemStart || now > coupon.redeemEnd) {
				return BackendServer.Reply.error(400, "expired");
			}
			StringBuilder code = new StringBuilder();
			for (int i = 0; i < 8; i++) {
				code.append(CODE_LETTERS.charAt(RANDOM.nextInt(CODE_LETTERS.length())));
			}
			coupon.code = code.toString();
			coupon.redeemed = now;
			store.addEvent("couponredeemed", request.user).coupon = coupon;
			return BackendServer.Reply.json(new JSONObject().put("redeem",
					new JSONObject().put("code", coupon.code).put("snippet", coupon.offer.redeeminstructions)));
		});

		server.route("GET", "wallet.json", true, request -> {
			JSONArray valid = new JSONArray(), expired = new JSONArray(), redeemed = new JSONArray();
			for (Store.Coupon coupon : store.coupons.values()) {
				if (coupon.offer != null && coupon.owner == request.user) {
					(coupon.redeemed != 0 ? redeemed : System.currentTimeMillis() > coupon.redeemEnd ? expired : valid)
							.put(Json.coupon(store, coupon));
				}
			}
			return BackendServer.Reply.json(new JSONObject().put("wallet", new JSONObject().put("validcoupons", valid)
					.put("expiredcoupons", expired).put("redeemedcoupons", redeemed)));
		});
	}

	/** Gives a venue just added the coupons that its category's seeded offers make it offer. */
	static void offers(Store store, Store.Venue venue) {
		for (String[] seeded : OFFERS) {
			if (venue.category != null && venue.category.name.equals(seeded[0])) {
				Store.Coupon offer = new Store.Coupon();
				offer.id = store.nextId();
				offer.vendor = venue;
				offer.name = seeded[1];
				offer.description = seeded[2];
				offer.howtoearn = seeded[3];
				offer.redeeminstructions = seeded[4];
				offer.rewardStart = offer.redeemStart = System.currentTimeMillis();
				offer.rewardEnd = offer.redeemEnd = offer.rewardStart + OFFER_MILLIS;
				store.coupons.put(offer.id, offer);
			}
		}
	}

	/** The badges whose rule the user's stored check-ins and tips now meet and which the user has not got yet, awarded. */
	private static JSONArray badges(Store store, Store.User user) throws JSONException {
		int checkins = 0, tips = 0;
		Set<Store.Venue> venues = new HashSet<Store.Venue>();
		for (Store.Checkin checkin : store.checkins) {
			if (checkin.user == user) {
				checkins++;
				venues.add(checkin.venue);
			}
		}
		for (Store.Tip tip : store.tips) {
			tips += tip.user == user ? 1 : 0;
		}
		List<Store.Badge> held = new ArrayList<Store.Badge>();
		for (Store.Event event : store.events) {
			if (event.user == user && "badge".equals(event.type)) {
				held.add(event.badge);
			}
		}
		JSONArray awarded = new JSONArray();
		for (int i = 0; i < BADGES.length; i++) {
			Store.Badge badge = store.badges.get(i);
			if (!held.contains(badge) && checkins >= (Integer) BADGES[i][2] && venues.size() >= (Integer) BADGES[i][3]
					&& tips >= (Integer) BADGES[i][4]) {
				store.addEvent("badge", user).badge = badge;
				awarded.put(Json.badge(store, badge));
			}
		}
		return awarded;
	}

	private static boolean earned(Store store, Store.User user, Store.Coupon offer) {
		for (Store.Coupon coupon : store.coupons.values()) {
			if (coupon.offer == offer && coupon.owner == user) {
				return true;
			}
		}
		return false;
	}

	private static Store.Coupon coupon(Store store, String id) {
		try {
			return store.coupons.get(Integer.valueOf(id));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
