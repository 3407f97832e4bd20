/*
 * Shows a user's history list in which every row's icon is the same picture, from the image URL
 * given to the constructor, while the row text comes from each element. It reuses the inflater,
 * row layout and loading flag of NewsFeedListAdapter.
 */
package com.telrono.intafeen.utils.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrono.intafeen.R;
import com.telrono.intafeen.beans.DrawableBean;
import com.telrono.intafeen.beans.UserBean;

import java.util.List;

public class UserHistoryListAdapter extends NewsFeedListAdapter {
	UserBean bean;

	public UserHistoryListAdapter(Context context, int resource,
			List<? extends DrawableBean> elements, String imgUrl) {
		super(context, resource, elements);
		// Only the image URL matters here; the three empty strings fill the other UserBean
		// arguments. This one bean is shared by every row.
		bean = new UserBean("", "", "", imgUrl);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// While showLoading is set, each position returns a freshly inflated loading row and
		// convertView is ignored.
		if (showLoading) {
			view = mInflater.inflate(loading_resource, null);
		} else {
			ViewHolder holder;
			View vLayout = convertView;
			if (vLayout == null) {
				vLayout = mInflater.inflate(resource, null);
				holder = new ViewHolder(
						(TextView) vLayout.findViewById(R.id.item_title),
						(TextView) vLayout.findViewById(R.id.itemtext),
						(ImageView) vLayout.findViewById(R.id.icon),
						(TextView) vLayout.findViewById(R.id.secondary_text));
				vLayout.setTag(holder);
			} else {
				holder = (ViewHolder) vLayout.getTag();
			}
			DrawableBean element = (DrawableBean) getItem(position);
			if (holder.text != null) {
				if (element.getText() != null
						&& (!element.getText().equals("")))
					{
						holder.text.setText(element.getText());
						holder.text.setVisibility(View.VISIBLE);
					}
				else
					holder.text.setVisibility(View.GONE);
			}
			if (holder.text2 != null) {
				if (element.getSecondaryText() != null
						&& (!element.getSecondaryText().equals("")))
				{
					holder.text2.setText(element.getSecondaryText());
					holder.text2.setVisibility(View.VISIBLE);
				}
				else {
					holder.text2.setVisibility(View.GONE);
				}
			}
			// The title view is always hidden, so history rows show only the main and secondary
			// text.
			if (holder.title != null) {
				holder.title.setVisibility(View.GONE);
			}
			holder.icon.setTag(bean);
			imageLoader.displayImage(bean, holder.icon);
			view = vLayout;
		}
		return view;
	}

}
