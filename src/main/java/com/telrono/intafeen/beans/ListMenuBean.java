/*
 * Menu entry drawn from a local drawable: it carries only a title and a resource id, reports
 * LOCAL_IMG as its image type, and returns null for the URL, the size and both text lines.
 */
package com.telrono.intafeen.beans;

public class ListMenuBean implements DrawableBean {
	private String title;
	private int resource;
	
	public ListMenuBean(String title, int resource) {
		super();
		this.title = title;
		this.resource = resource;
	}
	
	@Override
	public int getImageResource() {
		return resource;
	}
	
	@Override
	public int getImageType() {
		return LOCAL_IMG;
	}
	
	@Override
	public String getImageUrl() {
		return null;
	}
	
	@Override
	public String getSecondaryText() {
		return null;
	}
	
	@Override
	public String getText() {
		return null;
	}
	
	@Override
	public String getTitle() {
		return title;
	}
	@Override
	public String getImageSize() {
		return null;
	}

}
