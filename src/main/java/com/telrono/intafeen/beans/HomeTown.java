/*
 * Plain holder for a home-town location as a country plus geoLevel1 and geoLevel2 strings, each
 * with a getter and setter; it carries no behavior beyond storing them.
 */
package com.telrono.intafeen.beans;

public class HomeTown {
	private String country;
	private String geoLevel1;
	private String geoLevel2;

	public HomeTown(String country, String geoLevel1, String geoLevel2) {
		this.country = country;
		this.geoLevel1 = geoLevel1;
		this.geoLevel2 = geoLevel2;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getGeoLevel1() {
		return geoLevel1;
	}

	public void setGeoLevel1(String geoLevel1) {
		this.geoLevel1 = geoLevel1;
	}

	public String getGeoLevel2() {
		return geoLevel2;
	}

	public void setGeoLevel2(String geoLevel2) {
		this.geoLevel2 = geoLevel2;
	}
}
