/*
 * Shows a fixed four-row summary of one venue: the mayor, a friend count, a tips row and a map
 * row. getCount returns 0 until setVenue gives a non-null venue and 4 after that. getItem returns
 * that same venue for every position, and getView picks the content from the position alone.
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
import com.telrono.intafeen.beans.VenueBean;
import com.telrono.intafeen.utils.ArabicStyle;

import java.util.List;

public class VenueListAdapter extends EfficientListAdapter {
	private VenueBean venue = null;
	private Context context;

	public VenueListAdapter(Context context, int resource,
			List<? extends DrawableBean> elements) {
		super(context, resource, elements);
		this.context = context;
	}

	public void setVenue(VenueBean venue) {
		this.venue = venue;
	}

	@Override
	public int getCount() {
		return venue == null ? 0 : 4;
	}
	
	@Override
	public Object getItem(int position) {
		return venue;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View vLayout = convertView;
		if (vLayout == null) {
			vLayout = mInflater.inflate(resource, null);
			holder = new ViewHolder((TextView) vLayout
					.findViewById(R.id.itemtext), (ImageView) vLayout
					.findViewById(R.id.icon));
			vLayout.setTag(holder);
		} else {
			holder = (ViewHolder) vLayout.getTag();
		}

		switch (position) {
		case 0:
			// Position 0 shows the no_mayor string and hides the icon when there is no mayor.
			// Otherwise it shows the mayor's text followed by mayor_msg and loads the mayor's
			// picture. The icon is set VISIBLE again because a recycled row may have hidden it.
			UserBean mayor = venue.getMayor();
			if (mayor == null) {
				holder.text.setText(context.getString(R.string.no_mayor));
				holder.icon.setVisibility(View.GONE);
			} else {
				holder.text.setText(mayor.getText()
						+ context.getString(R.string.mayor_msg));
				holder.icon.setTag(mayor);
				holder.icon.setVisibility(View.VISIBLE);
				imageLoader.displayImage(mayor, holder.icon);
			}
			break;
		case 1:
			// A null users-here count is shown as 0, giving "0 friends here."
			int usersHere = venue.getUsersHere() != null ? venue
					.getUsersHere() : 0;
			holder.text.setText(usersHere + " friends here.");
			// Positions 1 to 3 have no picture, so each hides the icon a reused row may still
			// show.
			holder.icon.setVisibility(View.GONE);
			break;
		case 2:
			holder.text.setText("See tips for this place.");
			holder.icon.setVisibility(View.GONE);
			break;
		case 3:
			holder.text.setText("See the map.");
			holder.icon.setVisibility(View.GONE);
			break;
		}

		return vLayout;
	}

	static class ViewHolder {
		TextView text;
		ImageView icon;

		public ViewHolder(TextView text, ImageView icon) {
			this.text = text;
			this.icon = icon;
			text.setTypeface(ArabicStyle.getTypeface());
		}
	}
}
