/*
 * Shows and drives the friend-relation controls on a profile view. The user's friendship state
 * picks which single control is visible: the add button, the accept/decline pair, the pending text
 * or the remove button. Each button hides itself (or its pair) and starts a FriendRequestTask with
 * the user id and an action word. The task calls the matching API method, then either shows the
 * control for the new state or, on failure, shows the tapped control again. The view lookups, user
 * and api are fields shared by init and the task.
 */
package com.telrono.intafeen;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrono.intafeen.api.IIntafeenAPI;
import com.telrono.intafeen.beans.UserBean;

public class FriendshipHandler {
	
	
	// relations keys =>
	// 0: friend
	// 1: pending my approval
	// 2: no relation
	// 3: pending approval
	
	
	private View friendshipView = null;
	private UserBean user = null;
	private IIntafeenAPI api;
	private boolean isMyProfile = false;
	private Button btnAdd;
	private Button btnAccept;
	private Button btnDecline;
	private Button btnRemove;
	private TextView textFriendship;
	private LinearLayout layoutRespondFriendship;
	
	public FriendshipHandler(View view, UserBean userBean, boolean isMyProfile, IIntafeenAPI api)
	{
		this.friendshipView = view;
		this.user = userBean;
		this.api = api;
		this.isMyProfile = isMyProfile;
		// init runs only when both view and user are present; otherwise every control field stays
		// null and no listener is attached.
		if(view != null && userBean != null)
			this.init();
	}
	
	private void init() {
		btnAdd = (Button) friendshipView.findViewById(R.id.add_friend_button);
		btnAccept = (Button) friendshipView.findViewById(R.id.accept_friend_button);
		btnDecline = (Button) friendshipView.findViewById(R.id.reject_friend_button);
		textFriendship = (TextView) friendshipView.findViewById(R.id.text_friendship);
		layoutRespondFriendship = (LinearLayout) friendshipView.findViewById(R.id.respond_friendship_buttons);
		btnRemove = (Button) friendshipView.findViewById(R.id.remove_friend_button);
		// Every control starts hidden, so at most one ends up visible; on the user's own profile,
		// with a null friendship or with a value matching no case, all stay hidden.
		int btnAddVisible = View.GONE, respondLayoutVisible = View.GONE, txtPendingVisible = View.GONE, btnRemoveVisible = View.GONE;
		if(user.getFriendship()!= null && !isMyProfile)
		{
			switch(user.getFriendship()){
			case UserBean.FRIEND:
				btnRemoveVisible = View.VISIBLE;
				break;
			case UserBean.REQUESTED_RECEIVED:
				respondLayoutVisible = View.VISIBLE;
				break;
			case UserBean.NONE:
				btnAddVisible = View.VISIBLE;
				break;
			case UserBean.REQUEST_SEND:
				txtPendingVisible = View.VISIBLE;
				break;
			}
		}
		if(btnAdd != null){
			// The user id is kept as the view tag so each click handler can read it back with
			// getTag().toString() and pass it as the task's friend id.
			btnAdd.setTag(user.getUserId());
			btnAdd.setVisibility(btnAddVisible);
			btnAdd.setOnClickListener(new OnClickListener(){

				public void onClick(View v) {
					// Hiding the tapped button first keeps it from being tapped again while the
					// request runs; onPostExecute shows it again if the request fails.
					v.setVisibility(View.GONE);
					new FriendRequestTask().execute(v.getTag().toString(), "add");
				}
				
			});
		}
		if(btnDecline != null){
			// Accept and decline get no visibility of their own; they appear and disappear with
			// their parent response layout.
			btnDecline.setTag(user.getUserId());
			btnDecline.setOnClickListener(new OnClickListener(){

				public void onClick(View v) {
					// Both response buttons hide the whole layout, and a failed accept or reject
					// falls through to the layout in onPostExecute, which brings it back.
					if(layoutRespondFriendship != null)
						layoutRespondFriendship.setVisibility(View.GONE);
					new FriendRequestTask().execute(v.getTag().toString(), "reject");	
				}
				
			});
		}
		if(btnAccept != null){
			btnAccept.setTag(user.getUserId());
			btnAccept.setOnClickListener(new OnClickListener(){

				public void onClick(View v) {
					if(layoutRespondFriendship != null)
						layoutRespondFriendship.setVisibility(View.GONE);
					new FriendRequestTask().execute(v.getTag().toString(), "accept");	
				}
				
			});
		}
		if(textFriendship != null)
			textFriendship.setVisibility(txtPendingVisible);
		if(layoutRespondFriendship != null){
			layoutRespondFriendship.setVisibility(respondLayoutVisible);
		}
		if(btnRemove != null){
			btnRemove.setVisibility(btnRemoveVisible);
			btnRemove.setTag(user.getUserId());
			btnRemove.setOnClickListener(new OnClickListener(){

				public void onClick(View v) {
					v.setVisibility(View.GONE);
					new FriendRequestTask().execute(v.getTag().toString(), "remove");	
				}
				
			});
		}
		
	}
	
	private class FriendRequestTask extends AsyncTask<String, Void, Boolean> {
		
		/**
		 * The action word stored here in doInBackground is read again in onPostExecute to choose
		 * the new visible control.
		 */
		private String task;
		
		public FriendRequestTask(){
			
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// success stays null when the action or api is null or the word matches none of the
			// four actions, and any exception makes it false; onPostExecute treats both as
			// failure.
			Boolean success = null;
			try{
				String friendId = params[0];
				task = params[1];
				if(task != null && api != null){
					if(task.equalsIgnoreCase("add")){
						success = api.requestFriendship(friendId);
					} else if(task.equalsIgnoreCase("reject")){
						success = api.rejectFriendship(friendId);
					} else if(task.equalsIgnoreCase("accept")){
						success = api.acceptFriendship(friendId);
					} else if(task.equalsIgnoreCase("remove")){
						success = api.removeFriend(friendId);
					}
				}
			}catch(Exception e){
				success = false;
			}
			return success;
		}
		
	    @Override
	    protected void onPostExecute(Boolean result) {
	    	// On success all four controls are reset to hidden and only the one for the new state
	    	// is shown: "add" shows the pending text, "reject" and "remove" show the add button,
	    	// and "accept" shows the remove button.
	    	if(result != null && result){
	    		int btnAddVisible = View.GONE, layoutRespondFriendshipVisible = View.GONE, txtFriendshipVisible = View.GONE, btnRemoveVisible = View.GONE;
	    		try{
	    			if(task != null)
		    		{
		    			Log.d("After Api", "task = " + task);
		    			if(task.equalsIgnoreCase("add")){
		    				txtFriendshipVisible = View.VISIBLE;
		    			}
		    			else if(task.equalsIgnoreCase("reject")){
		    				btnAddVisible = View.VISIBLE;
		    			} else if(task.equalsIgnoreCase("remove")){
		    				btnAddVisible = View.VISIBLE;
		    				// The static refresh flag on FriendsActivity is set only for actions
		    				// that change the friend list itself, here remove and accept.
		    				FriendsActivity.refresh = true;
		    			} 
		    			else if(task.equalsIgnoreCase("accept")){
		    				btnRemoveVisible = View.VISIBLE;
		    				FriendsActivity.refresh = true;
		    			}
		    		}	    		
		    		if(btnAdd != null)
		    			btnAdd.setVisibility(btnAddVisible);
		    		if(textFriendship != null)
		    			textFriendship.setVisibility(txtFriendshipVisible);
		    		if(layoutRespondFriendship != null)
		    			layoutRespondFriendship.setVisibility(layoutRespondFriendshipVisible);
		    		if(btnRemove != null)
		    			btnRemove.setVisibility(btnRemoveVisible);		    		
	    			}catch(Exception e)
		    		{
	    				Log.d("exception", e.toString() + " " + e.getMessage());
	    			}
		    } else if(task != null){
		    	// On failure the control hidden by the click is restored: "add" maps to the add
		    	// button, "remove" to the remove button, and any other action (accept, reject) to
		    	// the response layout.
		    	View tapped = task.equalsIgnoreCase("add") ? btnAdd : task.equalsIgnoreCase("remove") ? btnRemove : layoutRespondFriendship;
		    	if(tapped != null)
		    		tapped.setVisibility(View.VISIBLE);
		    }

	    }
	}

}
