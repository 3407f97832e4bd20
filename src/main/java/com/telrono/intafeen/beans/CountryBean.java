/*
 * A GeoLevelBean, id and name, that also holds a country code.
 */
package com.telrono.intafeen.beans;

public class CountryBean extends GeoLevelBean {
	private String code;

	public CountryBean(Integer id, String name, String code) {
		super(id, name);
		this.code = code;
	}
}
