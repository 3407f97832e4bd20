/*
 * Id and display name of one geographic level; toString gives only the name, wherever the object
 * is shown as a string.
 */
package com.telrono.intafeen.beans;

public class GeoLevelBean {
	protected Integer id;
	protected String name;

	public GeoLevelBean(Integer id, String name) {
		this.id = id;
		this.name = name;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public String toString() {
		return name;
	}
}
