/*
 * Lists users with a name and picture. For UserBean rows it wires the friendship buttons through
 * FriendshipHandler and opens the user's profile on tap. The constructor's context is kept because
 * both steps need it: the handler reaches the API through the Activity's IntafeenApplication, and
 * the click starts ProfileInfoActivity.
 */
package com.telrono.intafeen.utils.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrono.intafeen.FriendshipHandler;
import com.telrono.intafeen.IntafeenApplication;
import com.telrono.intafeen.ProfileInfoActivity;
import com.telrono.intafeen.R;
import com.telrono.intafeen.beans.DrawableBean;
import com.telrono.intafeen.beans.UserBean;
import com.telrono.intafeen.utils.ArabicStyle;

import java.util.List;

public class UsersListAdapter extends EfficientListAdapter {
	private Context context;
	
	public UsersListAdapter(Context context,
			int resource, List<? extends DrawableBean> elements) {
		super(context, resource, elements);
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		View vLayout = convertView;
		if (vLayout == null) {
			vLayout = mInflater.inflate(resource, null);
			// The holder keeps the name, the icon, the friendship label, four friendship buttons
			// and the respond-buttons container. Its constructor sets typefaces on the name and
			// the label, so the layout needs item_title and text_friendship.
			holder = new ViewHolder((TextView) vLayout
					.findViewById(R.id.item_title), (ImageView) vLayout
					.findViewById(R.id.icon),
					(TextView) vLayout.findViewById(R.id.text_friendship),
					(Button) vLayout.findViewById(R.id.add_friend_button),
					(Button) vLayout.findViewById(R.id.reject_friend_button),
					(Button) vLayout.findViewById(R.id.accept_friend_button),
					(Button) vLayout.findViewById(R.id.remove_friend_button),
					(LinearLayout) vLayout.findViewById(R.id.respond_friendship_buttons));
			vLayout.setTag(holder);
		} else {
			holder = (ViewHolder) vLayout.getTag();
		}
		final DrawableBean element = (DrawableBean) getItem(position);
		holder.text.setText(element.getTitle());
		holder.icon.setTag(element);
		if (element instanceof UserBean) {
			// FriendshipHandler is built only when the context is an Activity, because the API is
			// taken from its application. It gets the row view and the user, and this adapter
			// keeps no reference to it.
			if(context instanceof Activity){
				Activity activityContext = (Activity) context;
				new FriendshipHandler(vLayout,(UserBean) element, false, ((IntafeenApplication) activityContext.getApplication()).getIntafeenAPI());
			}
			// A new listener is set each time a UserBean row is bound, replacing the one left on a
			// recycled row.
			vLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(UsersListAdapter.this.context,ProfileInfoActivity.class);
					// The profile screen receives the user's id under the "userId" extra.
					in.putExtra("userId", ((UserBean)element).getUserId());
					UsersListAdapter.this.context.startActivity(in);
				}
			});
		}
		imageLoader.displayImage(element, holder.icon);

		return vLayout;
	}

	protected static class ViewHolder {
		TextView text;
		ImageView icon;
		TextView textFriendship;
		Button btnAdd;
		Button btnDecline;
		Button btnAccept;
		Button btnRemove;
		LinearLayout layoutRespondFriendship;
		
		public ViewHolder(TextView text, ImageView icon,	TextView textFriendship, Button btnAdd, Button btnDecline, Button btnAccept, Button btnRemove,LinearLayout layoutRespondFriendship) {
			this.text = text;
			this.icon = icon;
			this.textFriendship = textFriendship;
			this.btnAdd = btnAdd;
			this.btnDecline = btnDecline;
			this.btnAccept = btnAccept;
			this.btnRemove = btnRemove;
			this.layoutRespondFriendship = layoutRespondFriendship;
			text.setTypeface(ArabicStyle.getTypeface());
			textFriendship.setTypeface(ArabicStyle.getTypeface());
		}

		
	}


}
