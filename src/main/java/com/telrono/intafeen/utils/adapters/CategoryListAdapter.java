/*
 * Binds DrawableBean items to rows of the inflated layout resource. Each row's ViewHolder is kept
 * in the view tag, so findViewById runs only once per row. Title and text come from the bean, and
 * the icon is filled through the inherited imageLoader.
 */
package com.telrono.intafeen.utils.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrono.intafeen.R;
import com.telrono.intafeen.beans.DrawableBean;
import com.telrono.intafeen.utils.ArabicStyle;

import java.util.List;

public class CategoryListAdapter extends EfficientListAdapter
{
	public CategoryListAdapter(Context context, int resource, List<? extends DrawableBean> elements)
	{
		super(context, resource, elements);
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		
		if (showLoading)
			return mInflater.inflate(loading_resource, null);
		// a recycled loading row carries no holder
		if (convertView == null || convertView.getTag() == null)
		{
			convertView = mInflater.inflate(resource, null);
	
			ImageView icon=(ImageView)convertView.findViewById(R.id.icon);
			// The int has a zero alpha byte, so this sets a fully transparent background.
			icon.setBackgroundColor(0xFFFFFF);
			
			holder = new ViewHolder(
							(TextView) convertView.findViewById(R.id.item_title),
							(TextView) convertView.findViewById(R.id.itemtext), 
							(ImageView) convertView.findViewById(R.id.icon) );

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		DrawableBean element = (DrawableBean) getItem(position);
	
		// Text is hidden only when it is null; an empty string still leaves the view visible.
		if (holder.text != null)
		{
			if (element.getText()!= null)
			{
				holder.text.setText(element.getText());
				holder.text.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.text.setVisibility(View.GONE);
			}
		}
		
		if (holder.title != null)
		{
			holder.title.setText(element.getTitle());
		}

		// The icon's tag is set to the current bean before displayImage is called. Rows without an
		// image URL hide the icon entirely.
		if (element.getImageUrl() != null )
		{
			holder.icon.setTag(element);
			imageLoader.displayImage(element, holder.icon);
			holder.icon.setVisibility(View.VISIBLE);	
		}
		else
		{
			holder.icon.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}

	
	protected static class ViewHolder
	{
		TextView title;
		TextView text;
		ImageView icon;
		
		
		/**
		 * Sets the shared Arabic typeface on both text views without null checks, so the layout
		 * must contain both item_title and itemtext.
		 */
		public ViewHolder(TextView title, TextView text,ImageView icon)
		{
			this.title = title;
			this.text = text;
			this.icon = icon;
			
			this.title.setTypeface(ArabicStyle.getTypeface());
			this.text.setTypeface(ArabicStyle.getTypeface());
		}	
	}
}
