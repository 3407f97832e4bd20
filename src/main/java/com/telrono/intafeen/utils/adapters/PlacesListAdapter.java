/*
 * Reuses NewsFeedListAdapter's constructor and data handling but replaces its getView with a
 * simpler row. The row shows the title, the icon and a distance line from
 * VenueBean.getFormattedGeolevel. Its own ViewHolder hides the parent's, and getView reads items
 * directly, without the parent's showLoading branch.
 */
package com.telrono.intafeen.utils.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrono.intafeen.R;
import com.telrono.intafeen.beans.DrawableBean;
import com.telrono.intafeen.beans.VenueBean;
import com.telrono.intafeen.utils.ArabicStyle;

import java.util.List;

public class PlacesListAdapter extends NewsFeedListAdapter
{

	public PlacesListAdapter(Context context, int resource,List<? extends DrawableBean> elements) 
	{
		super(context,resource,elements);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{

		ViewHolder holder;
		if (convertView == null) 
		{
			convertView = mInflater.inflate(resource, null);
			holder = new ViewHolder(
					(TextView) convertView.findViewById(R.id.item_title),
					(ImageView) convertView.findViewById(R.id.icon),
					(TextView) convertView.findViewById(R.id.secondary_text)
			);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		DrawableBean element = (DrawableBean) getItem(position);

		holder.text.setText(element.getTitle());
	
		holder.icon.setTag(element);
		// Every element must be a VenueBean, or this cast fails.
		holder.dist.setText(((VenueBean)element).getFormattedGeolevel());
		imageLoader.displayImage(element, holder.icon);

		return convertView;
	}
	
	protected static class ViewHolder {
		TextView text,dist;
		ImageView icon;
		
		/**
		 * Only the title view gets the typeface; the distance text keeps the layout's font.
		 */
		public ViewHolder(TextView text,ImageView icon,TextView dist) {
			this.text = text;
			this.icon = icon;
			this.dist = dist;
			this.text.setTypeface(ArabicStyle.getTypeface());
		}
	}
}
