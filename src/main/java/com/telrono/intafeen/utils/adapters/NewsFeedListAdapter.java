/*
 * Renders news-feed rows with a title, body text, secondary text and icon, or a single loading row
 * while showLoading is set. The two row kinds are told apart by the view tag: only normal rows
 * carry a ViewHolder. Each bean's image is loaded into the icon through the inherited imageLoader.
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

public class NewsFeedListAdapter extends EfficientListAdapter
{

	public NewsFeedListAdapter(Context context, int resource,List<? extends DrawableBean> elements) 
	{
		super(context,resource,elements);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{

		if (showLoading)
		{
			// Inflated afresh on every call, ignoring convertView. getCount is 1 in this mode, so
			// only one such row exists.
			convertView = mInflater.inflate(loading_resource, null);
		}
		else
		{
			ViewHolder holder;
			// a recycled loading row carries no holder
			if (convertView == null || convertView.getTag() == null) 
			{
				convertView = mInflater.inflate(resource, null);
				holder = new ViewHolder(
						(TextView) convertView.findViewById(R.id.item_title),
						(TextView) convertView.findViewById(R.id.itemtext), 
						(ImageView) convertView.findViewById(R.id.icon),
						(TextView) convertView.findViewById(R.id.secondary_text)
					);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DrawableBean element = (DrawableBean) getItem(position);

			if (holder.text != null) {

				// Null or empty text hides the view, so a recycled row never keeps showing the
				// previous item's text.
				if (element.getText() != null&& !element.getText().equals("")) {
					holder.text.setText(element.getText());
					holder.text.setVisibility(View.VISIBLE);
				} else {
					holder.text.setVisibility(View.GONE);
				}
			}
			
			if (holder.text2 != null) {

				if (element.getSecondaryText() != null && !element.getSecondaryText().equals("")) {
					holder.text2.setText(element.getSecondaryText());
					holder.text2.setVisibility(View.VISIBLE);
				} else {
					holder.text2.setVisibility(View.GONE);
				}
			}

			if (holder.title != null) {
				// The title is set even when it is null, and its visibility is never toggled.
				holder.title.setText(element.getTitle());
			}

			// Unlike CategoryListAdapter, the icon is always loaded, with no check for an image
			// URL and no hiding.
			holder.icon.setTag(element);
			imageLoader.displayImage(element, holder.icon);
		}

		return convertView;
	}

	protected static class ViewHolder {
		TextView title;
		TextView text;
		ImageView icon;
		TextView text2;

		public ViewHolder(TextView title, TextView text, ImageView icon,TextView text2) {
			this.title = title;
			this.text = text;
			this.icon = icon;
			this.text2 = text2;
			// The title gets the default Arabic typeface and both text fields get the
			// getTypeface(false) variant. Each is applied only when that view exists in the
			// layout.
			if (this.title != null) 
			{
				this.title.setTypeface(ArabicStyle.getTypeface());
			}
			if (this.text != null) {
				this.text.setTypeface(ArabicStyle.getTypeface(false));
			}
			if (this.text2 != null) {
				this.text2.setTypeface(ArabicStyle.getTypeface(false));
			}
		}
	}
}
