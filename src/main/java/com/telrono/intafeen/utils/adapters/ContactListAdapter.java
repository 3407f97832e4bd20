/*
 * Shows each ContactBean's text in a row of the given layout, caching the text view and checkbox
 * in a ViewHolder kept as the row's tag. The element list is held by reference. setData and
 * removeElement change it without notifying, so callers must call notifyDataSetChanged afterwards
 * for the list to redraw.
 */
package com.telrono.intafeen.utils.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telrono.intafeen.R;
import com.telrono.intafeen.beans.ContactBean;
import com.telrono.intafeen.utils.ArabicStyle;

import java.util.List;

public class ContactListAdapter extends BaseAdapter {
	public ContactListAdapter(Context context,int res,List<? extends ContactBean> elements) {
		mInflater = LayoutInflater.from(context);
		this.elements = elements;
		resource=res;
	}
	
	public void setData(List<? extends ContactBean> elements) {
		this.elements = elements;
	}
	
	public List<? extends ContactBean> getData()
	{
		return elements;
	}
	
	public int getCount() {
		// A null list counts as empty rather than failing.
		return (elements == null) ? 0 : elements.size();
	}
	
	
	public Object getItem(int position) {
		return (elements == null) ? null : elements.get(position);
	}
	
	
	public long getItemId(int position) {
		return position;
	}
	
	
	/**
	 * Checking contains first means a missing element or a null list returns false. The removal
	 * matches by equals, so only the first matching bean is dropped.
	 */
	public boolean removeElement(ContactBean element) {
		if (elements != null && elements.contains(element)) 
		{
			return elements.remove(element);
		} 
		else 
		{
			return false;
		}
	}
	
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		
		if (convertView == null) {
			
			convertView = mInflater.inflate(resource, null);
			holder = new ViewHolder(
					(TextView) convertView.findViewById(R.id.itemtext),
					(CheckBox) convertView.findViewById(R.id.checkbox)
					);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ContactBean element = (ContactBean) getItem(position);
	
		if (holder.text != null) {
			
			// Null and empty text both hide the view, so a row never shows a blank text line.
			if (element.getText()!= null && !element.getText().equals("") ) {
				holder.text.setText(element.getText());
				holder.text.setVisibility(View.VISIBLE);
			} else {
				holder.text.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	
	protected static class ViewHolder {
		TextView text;
		CheckBox checkBox;
		
		public ViewHolder(TextView text,CheckBox checkBox)
		{
			this.text = text;
			this.checkBox = checkBox;
			// The typeface is applied only if the layout supplied an itemtext view.
			if(this.text != null){
				this.text.setTypeface(ArabicStyle.getTypeface());
			}
		}
	}
	

	protected LayoutInflater mInflater;
	protected List<? extends ContactBean> elements;
	protected int resource;
}
