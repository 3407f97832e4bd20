/*
 * Named groups of drawable items: group keeps the names in insertion order and map finds each list
 * by name.
 */
package com.telrono.intafeen.beans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SectionedListBean {
	protected HashMap<String, List<? extends DrawableBean>> map;
	protected List<String> group;
	
	public SectionedListBean() {
		map = new HashMap<String, List<? extends DrawableBean>>();
		group = new ArrayList<String>();
	}
	
	/**
	 * Adding the same name twice lists it twice, but the map keeps only the later list.
	 */
	public void addGroup(String name, List<? extends DrawableBean> venues){
		group.add(name);
		map.put(name, venues);
     }

	public List<? extends DrawableBean> getGroupList(String name){
		return map.get(name);
	}

	public List<String> getGroupName(){
		return group;
	}
}
