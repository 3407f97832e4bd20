/*
 * Sectioned venue list, keyed by group name through SectionedListBean, that also carries three
 * GeoLevelBean values for country, geoLevel1 and geoLevel2, each set and read independently.
 */
package com.telrono.intafeen.beans;

public class NearbyVenuesBean extends SectionedListBean{
	private GeoLevelBean geoLevel1;
	private GeoLevelBean geoLevel2;
	private GeoLevelBean country;
	
	public GeoLevelBean getGeoLevel1() {
		return geoLevel1;
	}
	
	public void setGeoLevel1(GeoLevelBean geoLevel1) {
		this.geoLevel1 = geoLevel1;
	}
	
	public GeoLevelBean getGeoLevel2() {
		return geoLevel2;
	}
	
	public void setGeoLevel2(GeoLevelBean geoLevel2) {
		this.geoLevel2 = geoLevel2;
	}
	
	public GeoLevelBean getCountry() {
		return country;
	}
	
	public void setCountry(GeoLevelBean country) {
		this.country = country;
	}
}
