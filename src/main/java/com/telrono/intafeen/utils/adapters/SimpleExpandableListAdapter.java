/*
 * Binds DrawableBean groups and children into an expandable list, reusing each inflated row
 * through a holder object stored in the row's tag. Group rows fill a title and an optional
 * secondary line. Child rows fill up to three text views, hide any whose value is missing, and
 * pass the icon to the inherited image loader. Both view methods depend on the superclass's
 * mInflater, groupResource, childResource, getGroup and getChild.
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

import java.util.HashMap;
import java.util.List;

public class SimpleExpandableListAdapter extends EfficientExpandableListAdapter {
	public SimpleExpandableListAdapter(int groupResource, int childResource,
			List<? extends DrawableBean> parents,
			HashMap<? extends DrawableBean,List<? extends DrawableBean>> children, Context context) {
		super(groupResource,childResource, parents, children, context);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ParentViewHolder holder;
		// A null convertView gets a newly inflated row with its holder stored in the tag.
		// Otherwise the holder from the earlier inflation is reused, so a recycled view must come
		// from this adapter's group layout or the cast fails.
		if (convertView == null) {
			convertView = mInflater.inflate(groupResource, null);
			holder = new ParentViewHolder();
			holder.text = (TextView) convertView.findViewById(R.id.title_text);
			holder.text2 = (TextView) convertView.findViewById(R.id.secondary_text);
			convertView.setTag(holder);
		} else {
			holder = (ParentViewHolder) convertView.getTag();
		}
		DrawableBean element = (DrawableBean) getGroup(groupPosition);
		holder.text.setText(element.getText());
		// text2 is null when the group layout has no secondary_text view. A null or empty
		// secondary text sets GONE, so a recycled row does not keep showing an earlier group's
		// line.
		if (holder.text2 != null) {
			if (element.getSecondaryText() != null
					&& !element.getSecondaryText().equals("")) {
				holder.text2.setText(element.getSecondaryText());
				holder.text2.setVisibility(View.VISIBLE);
			} else
				holder.text2.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(childResource, null);
			// The ChildViewHolder constructor sets a typeface on title, text and text2, so the
			// child layout needs item_title, itemtext and secondary_text views.
			holder = new ChildViewHolder(
					(TextView) convertView.findViewById(R.id.item_title),
					(TextView) convertView.findViewById(R.id.itemtext),
					(ImageView) convertView.findViewById(R.id.icon),
					(TextView) convertView.findViewById(R.id.secondary_text));
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		DrawableBean element = (DrawableBean) getChild(groupPosition, childPosition);
		// Text and title are hidden only when null; an empty string still leaves the view visible.
		// The secondary line is also hidden when empty.
		if (holder.text != null) {
			if (element.getText() != null) {
				holder.text.setText(element.getText());
				holder.text.setVisibility(View.VISIBLE);
			} else
				holder.text.setVisibility(View.GONE);
		}
		if (holder.title != null) {
			if (element.getTitle() != null) {
				holder.title.setText(element.getTitle());
				holder.title.setVisibility(View.VISIBLE);
			} else
				holder.title.setVisibility(View.GONE);
		}
		if (holder.text2 != null) {
			if (element.getSecondaryText() != null
					&& !element.getSecondaryText().equals("")) {
				holder.text2.setText(element.getSecondaryText());
				holder.text2.setVisibility(View.VISIBLE);
			} else
				holder.text2.setVisibility(View.GONE);
		}
		holder.icon.setTag(element);
		imageLoader.displayImage(element, holder.icon);
		return convertView;
	}

	protected static class ChildViewHolder {
		TextView title;
		TextView text;
		ImageView icon;
		TextView text2;

		public ChildViewHolder(TextView title, TextView text,
				ImageView icon, TextView text2) {
			this.title = title;
			this.text = text;
			this.icon = icon;
			this.text2 = text2;
			title.setTypeface(ArabicStyle.getTypeface());
			text.setTypeface(ArabicStyle.getTypeface());
			text2.setTypeface(ArabicStyle.getTypeface());
		}

	}

	protected static class ParentViewHolder {
		TextView text;
		ImageView icon;
		TextView text2;
	}
}
