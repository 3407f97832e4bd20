/*
 * Venue search criteria: a keyword fixed when built, an optional geographic level set afterwards,
 * and a location that starts null and is set nowhere in this class.
 */
package com.telrono.intafeen.beans;

import android.location.Location;

public class SearchVenueBean {
	private String keyword;
	private Location location = null;
	private GeoLevelBean geolevel = null;

	public SearchVenueBean(String keyword) {
		this.keyword = keyword;
	}

	public String getKeyword() {
		return keyword;
	}

	public Location getLocation() {
		return location;
	}

	public GeoLevelBean getGeolevel() {
		return geolevel;
	}

	public void setGeolevel(GeoLevelBean geolevel) {
		this.geolevel = geolevel;
	}
}
