/*
 * Base for two-level lists. Groups come from the parents list, and each group's children are
 * looked up in the children map keyed by that parent bean, so the map's keys must equal the beans
 * in parents. Subclasses build the group and child views from the stored layout ids, the inflater
 * and the shared imageLoader. setData swaps both structures but does not notify observers.
 */
package com.telrono.intafeen.utils.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.telrono.intafeen.beans.DrawableBean;
import com.telrono.intafeen.utils.ImageLoader;

import java.util.HashMap;
import java.util.List;

public abstract class EfficientExpandableListAdapter extends BaseExpandableListAdapter {
	
	protected Context context;
	protected int groupResource,childResource;
	protected LayoutInflater mInflater;
	protected List<? extends DrawableBean> parents;
	protected HashMap<? extends DrawableBean,List<? extends DrawableBean> > children;
	public ImageLoader imageLoader; 
	
	
	public EfficientExpandableListAdapter(
			int groupRes,int childRes,
			List<? extends DrawableBean> parents,
			HashMap<? extends DrawableBean,List<? extends DrawableBean> > children,
			Context context) 
	{
		this.groupResource = groupRes;
		this.childResource = childRes;
		this.parents = parents;
		this.children = children;
		this.context = context;
		mInflater = LayoutInflater.from(context);
		imageLoader=new ImageLoader(context);
	}
	
	
	public Object getChild(int groupPosition, int childPosition) {
		// The group bean is fetched by position. A null parent, or a parent with no map entry,
		// yields a null child instead of an exception.
		DrawableBean parent = (DrawableBean) parents.get(groupPosition);
		DrawableBean child=null;
		if(parent != null)
		{
			List<? extends DrawableBean> list = children.get(parent);
			if(list != null)
				child=(DrawableBean) list.get(childPosition);
		}
		return child;
	}

	
	/**
	 * Every id is 0 and hasStableIds returns false, so the view cannot use ids to track rows
	 * across data changes.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	
	public int getChildrenCount(int groupPosition) {
		DrawableBean parent = (DrawableBean) parents.get(groupPosition);
		List<? extends DrawableBean> list=null;
		if(parent != null)
		{
			list = children.get(parent);
		}
		// A group without a children entry reports 0, so a parent missing from the map simply
		// shows as having no children.
		return (list != null) ?  list.size() : 0;
	}

	
	public abstract View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) ;

	
	public Object getGroup(int groupPosition) {
		// Unlike the child lookups, these two tolerate a null parents list.
		return (parents != null)? parents.get(groupPosition) : null;
	}

	
	public int getGroupCount() {
		return (parents != null)? parents.size() : 0;
	}

	
	public long getGroupId(int groupPosition) {
		return 0;
	}

	
	public abstract View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) ;

	
	public boolean hasStableIds() {
		return false;
	}

	
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


	public void setData(List<? extends DrawableBean> parents,
			HashMap<DrawableBean, List<? extends DrawableBean> > children) {
		this.parents = parents;
		this.children = children;
	}
}
