/*
 * Holds one venue's data for display through the DrawableBean interface: identity, category, two
 * geo levels, coordinates, address, occupancy counts, mayor, distance and coupons. Coordinates and
 * counts can be filled from strings, and a failed parse leaves the value null or unchanged instead
 * of throwing. The DrawableBean methods derive their values from these fields: the title from the
 * name, the image from the category's icon and the secondary text from the distance.
 */
package com.telrono.intafeen.beans;

import java.util.List;

public class VenueBean implements DrawableBean{

	private  String venueId = null; 

	private  String name = null;
	private  CategoryBean category = null;

	private  String geoLevel1 = null;
	private  String geoLevel2 = null;

	/**
	 * Boxed so that null can mean the coordinate is unknown, which the string setters produce
	 * after a parse failure.
	 */
	private Double latitude = null;
	private Double longitude = null;

	private  String address = null;

	/**
	 * Created lazily by the first successful count setter, so both count getters return null until
	 * one of those setters has parsed a number.
	 */
	private Stats stats;

	private UserBean mayor = null;

	private String distance = null;
	
	private List<CouponBean> coupons = null;

	public VenueBean() {
		super();
	}

	public VenueBean(String venueId, String name, CategoryBean category) {
		super();
		this.venueId = venueId;
		this.name = name;
		this.category = category;
	}

	public String getVenueId() {
		return venueId;
	}

	public void setVenueId(String venueId) {
		this.venueId = venueId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public CategoryBean getCategory() {
		return category;
	}

	public void setCategory(CategoryBean category) {
		this.category = category;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLatitude() {
		return this.latitude;
	}

	/**
	 * Any parse failure, including a null or non-numeric string, clears the latitude to null
	 * rather than keeping the old value; "45.5" stores 45.5 and "abc" stores null.
	 */
	public void setLatitudeFromString(String latitudeStr) {
		try {
			this.latitude = Double.parseDouble(latitudeStr);
		}
		catch(Exception ex) {
			this.latitude = null;
		}
	}

	public void setLongitudeFromString(String longitudeStr) {
		try {
			this.longitude = Double.parseDouble(longitudeStr);
		}
		catch(Exception ex) {
			this.longitude = null;
		}
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLongitude() {
		return this.longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Integer getUsersHere() {
		return this.stats != null ? this.stats.usershere : null;
	}
	public Integer getFriendsHere() {
		return this.stats != null ? this.stats.friendshere : null;
	}
	/**
	 * Unlike the coordinate setters, a string that fails to parse leaves the stored count
	 * untouched and does not create the Stats holder; "12" stores 12, while "" changes nothing.
	 */
	public void setUsersHere(String usersHere) {
		try{
			Integer i = Integer.parseInt(usersHere);
			if(stats == null)stats = new Stats();
			stats.usershere = i;
		}
		catch(Exception ex){}
	}
	public void setFriendsHere(String friendsHere) {
		try{
			Integer i = Integer.parseInt(friendsHere);
			if(stats == null)stats = new Stats();
			stats.friendshere = i;
		}
		catch(Exception ex){}
	}

	public UserBean getMayor() {
		return mayor;
	}

	public void setMayor(UserBean mayor) {
		this.mayor = mayor;
	}
	
	
	public void setCoupons(List<CouponBean> coupons) {
		this.coupons = coupons;
		
	}
	
	public List<CouponBean> getCoupons() {
		return coupons;
	}

	@Override
	public String getText() {
		return null;
	}

	@Override
	public String getImageUrl() {
		// With no category there is no icon, so the image URL is null.
		return this.getCategory() == null ? null : this.getCategory().getIconUrl();
	}

	@Override
	public int getImageType() {
		return CATEGORY_IMAGE;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	@Override
	public String getSecondaryText() {
		// Appends the unit to the stored distance text as it is, so "120" becomes "120 m"; a null
		// distance gives null.
		return distance != null ? distance + " m" : null;
	}

	@Override
	public String getTitle() {
		return this.getName();
	}

	@Override
	public int getImageResource() {
		return 0;
	}

	public void setGeoLevel1(String geoLevel1) {
		this.geoLevel1 = geoLevel1;
	}

	public String getGeoLevel1() {
		return this.geoLevel1;
	}

	public void setGeoLevel2(String geoLevel2) {
		this.geoLevel2 = geoLevel2;
	}

	public String getGeoLevel2() {
		return this.geoLevel2;
	}
	
	public String getFormattedGeolevel(){
		// Puts the second level first, so geoLevel2 "Paris" and geoLevel1 "Ile-de-France" give
		// "Paris, Ile-de-France".
		return this.geoLevel2+", "+this.geoLevel1;
	}

	@Override
	public String getImageSize() {
		return null;
	}


	/**
	 * Non-static inner class, so each Stats instance belongs to an enclosing venue; its
	 * package-private fields are read by the count getters.
	 */
	public class Stats{
		Integer usershere;
		Integer friendshere;
	}

	

}
