/*
 * The backend stand-in's state, in memory: what the app's requests stored (accounts, venues, check-ins,
 * tips, photos, friendships, notifications, coupons earned, events for the news feed) and the fixed
 * reference data that the areas seed (categories, countries and areas, badges, coupons on offer).
 */
package com.telrono.intafeen.backend;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Store {

	public static class User {
		public int id;
		public String firstname, lastname, email, password, gender, birthdate, locale, statusmsg;
		public byte[] photo;
		/** linked services by alias type (facebook, twitter): the alias, then its tokens */
		public final Map<String, String[]> aliases = new LinkedHashMap<String, String[]>();
	}

	public static class Category {
		public int id;
		public String name;
		public Category parent;
		public final List<Category> subcategories = new ArrayList<Category>();
	}

	/** A country (level 0), or an area in it (level 1 and 2), around a centre. */
	public static class Area {
		public int id, level;
		public String name, code;
		public Area parent;
		public double latitude, longitude;
	}

	public static class Venue {
		public int id;
		public String name, address;
		public double latitude, longitude;
		public Category category;
		public Area area;
		public User addedBy;
	}

	public static class Checkin {
		public int id;
		public User user;
		public Venue venue;
		public String shout;
		public boolean facebook, twitter, friendsOnly;
		public long time;
	}

	public static class Tip {
		public int id;
		public User user;
		public Venue venue;
		public String text;
		public long time;
	}

	public static class Photo {
		public int id;
		public User user;
		public Venue venue;
		public String caption;
		public byte[] bytes;
		public long time;
		public final List<Integer> reports = new ArrayList<Integer>();
	}

	public static class Badge {
		public int id;
		public String name, description;
	}

	/** A coupon on offer, or one earned into a user's wallet (with the offer it came from). */
	public static class Coupon {
		public int id;
		public String name, description, howtoearn, redeeminstructions, code;
		public Venue vendor;
		public Coupon offer;
		public User owner;
		public long rewardStart, rewardEnd, redeemStart, redeemEnd, redeemed;
	}

	public static class Notification {
		public int id;
		public User user, from;
		public String type, msg;
		public Venue venue;
		public long time;
		public boolean read;
	}

	/** Something a user did, as the news feed and the history show it. */
	public static class Event {
		public int id;
		public String type;
		public User user, friend;
		public long time;
		public Venue venue;
		public String text;
		public Photo photo;
		public Badge badge;
		public Coupon coupon;
	}

	public final String base;
	private int lastId = 0;
	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	public final List<Category> categories = new ArrayList<Category>();
	public final List<Area> areas = new ArrayList<Area>();
	public final Map<Integer, Venue> venues = new LinkedHashMap<Integer, Venue>();
	public final List<Checkin> checkins = new ArrayList<Checkin>();
	public final List<Tip> tips = new ArrayList<Tip>();
	public final Map<Integer, Photo> photos = new LinkedHashMap<Integer, Photo>();
	public final List<Badge> badges = new ArrayList<Badge>();
	public final Map<Integer, Coupon> coupons = new LinkedHashMap<Integer, Coupon>();
	public final List<Notification> notifications = new ArrayList<Notification>();
	public final List<Event> events = new ArrayList<Event>();
	/** friendship requests, "from:to"; friends, both ways */
	public final Set<String> requests = new HashSet<String>();
	public final Set<String> friendships = new HashSet<String>();
	public final List<String> invitations = new ArrayList<String>();
	public final List<String> passwordResets = new ArrayList<String>();

	public Store(String base) {
		this.base = base;
	}

	public synchronized int nextId() {
		return ++lastId;
	}

	/** The image URL base of a thing: the app appends a size and an extension (ImageLoader). */
	public String imageUrl(String kind, int id) {
		return base + "/img/" + kind + "/" + id;
	}

	public User userByEmail(String email) {
		for (User user : users.values()) {
			if (user.email != null && user.email.equalsIgnoreCase(email)) {
				return user;
			}
		}
		return null;
	}

	public User login(String email, String password) {
		User user = userByEmail(email);
		return user != null && user.password.equals(password) ? user : null;
	}

	public boolean areFriends(User a, User b) {
		return friendships.contains(a.id + ":" + b.id);
	}

	public List<User> friendsOf(User user) {
		List<User> friends = new ArrayList<User>();
		for (User other : users.values()) {
			if (areFriends(user, other)) {
				friends.add(other);
			}
		}
		return friends;
	}

	/** The friendship state of other as viewer sees it, in the words of the API. */
	public String friendship(User viewer, User other) {
		if (areFriends(viewer, other)) {
			return "friend";
		}
		if (requests.contains(other.id + ":" + viewer.id)) {
			return "requestreceived";
		}
		return requests.contains(viewer.id + ":" + other.id) ? "requestsent" : "none";
	}

	public Event addEvent(String type, User user) {
		Event event = new Event();
		event.id = nextId();
		event.type = type;
		event.user = user;
		event.time = System.currentTimeMillis();
		events.add(event);
		return event;
	}

	/** A notification for user about what from did. */
	public Notification addNotification(String type, User user, User from) {
		Notification notification = new Notification();
		notification.id = nextId();
		notification.type = type;
		notification.user = user;
		notification.from = from;
		notification.time = System.currentTimeMillis();
		notifications.add(notification);
		return notification;
	}

	/** The user's latest check-in, or null. */
	public Checkin lastCheckin(User user) {
		for (int i = checkins.size() - 1; i >= 0; i--) {
			if (checkins.get(i).user == user) {
				return checkins.get(i);
			}
		}
		return null;
	}

	/** The user with the most check-ins at the venue, the earliest to reach that count on a tie. */
	public User mayor(Venue venue) {
		Map<User, Integer> counts = new LinkedHashMap<User, Integer>();
		User mayor = null;
		for (Checkin checkin : checkins) {
			if (checkin.venue == venue) {
				int count = counts.merge(checkin.user, 1, Integer::sum);
				if (mayor == null || count > counts.get(mayor)) {
					mayor = checkin.user;
				}
			}
		}
		return mayor;
	}
}
