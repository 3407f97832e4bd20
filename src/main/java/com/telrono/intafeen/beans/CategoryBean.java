/*
 * Node of a category tree that carries an id, its own name, the full path name and an icon URL,
 * with child nodes kept in a list that starts empty and is filled through addSubcategory or
 * addSubcategories; as a DrawableBean it shows the node name as title and the full path as text.
 */
package com.telrono.intafeen.beans;

import java.util.ArrayList;
import java.util.List;

public class CategoryBean implements DrawableBean {
	private Integer id;
	private String fullPathName;
	private String nodeName;
	private String iconUrl;
	private List<CategoryBean> subcategories;

	public CategoryBean(Integer id, String fullPathName, String nodeName, String iconUrl) {
		this.id = id;
		this.fullPathName = fullPathName;
		this.nodeName = nodeName;
		this.iconUrl = iconUrl;
		this.subcategories = new ArrayList<CategoryBean>();
	}

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getFullPathName() {
		return fullPathName;
	}
	public void setFullPathName(String fullPathName) {
		this.fullPathName = fullPathName;
	}
	public String getNodeName() {
		return nodeName;
	}
	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	/**
	 * Returns the live list, so changes made by the caller change this node's children.
	 */
	public List<CategoryBean> getSubcategories() {
		return subcategories;
	}

	public void addSubcategory(CategoryBean categoryBean) {
		this.subcategories.add(categoryBean);
	}

	public void addSubcategories(List<CategoryBean> list){
		subcategories.addAll(list);
	}

	@Override
	public String getTitle() {
		return nodeName;
	}
	
	@Override
	public String getText() {
		// Falls back to the node name when no full path was given, so a node without a path still
		// shows text.
		return fullPathName == null? nodeName : fullPathName;
	}
	
	@Override
	public String getSecondaryText() {
		return null;
	}
	
	@Override
	public String getImageUrl() {
		return iconUrl;
	}
	
	@Override
	public int getImageType() {
		return CATEGORY_IMAGE;
	}

	@Override
	public int getImageResource() {
		return 0;
	}
	@Override
	public String getImageSize() {
		return null;
	}
}
