/*
 * Checks the user in at a venue whose location, id and name come from the intent extras. The
 * checkin button packs the shout text and three publishing flags into a CheckinBean, and
 * CheckinTask sends them in the background before passing the RewardBean to doneCheckin. A reward
 * (new or taken mayorship, at least one badge, or a coupon) opens a dialog whose buttons cache the
 * reward and open the wallet or badges screen. Otherwise a server message appears in an alert, or
 * a success toast is shown, and either path finishes the activity.
 */
package com.telrono.intafeen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.telrono.intafeen.beans.CheckinBean;
import com.telrono.intafeen.beans.RewardBean;
import com.telrono.intafeen.utils.Cache;

public class CheckinActivity extends TrackedActivity{

	Location myLocation = null;
	AsyncTask<?, ?, ?> currentTask;
	/**
	 * These default to empty strings, but a bundle without "venueId" replaces venueId with null;
	 * venueName is reset to "" in that case.
	 */
	String venueId = "";
	String venueName = "";
	
	//activity lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {        
    	
        // The content view is set before super.onCreate, as in BadgesActivity.
        setContentView(R.layout.checkin_screen);
        
        super.onCreate(savedInstanceState);
        
        loadIntentBundle();
        
        // publishing options
        final CheckBox fbPublish = (CheckBox) findViewById(R.id.publish_facebook);
        final CheckBox twPublish = (CheckBox) findViewById(R.id.publish_twitter);
        final CheckBox friendsOnlyPublish = (CheckBox) findViewById(R.id.friends_only_checkin);
        
        // The checkbox listeners only show a toast; their checked state is read when the checkin
        // button is tapped.
        fbPublish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    Toast.makeText(CheckinActivity.this, getString(R.string.facebook_publish_msg), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(CheckinActivity.this, getString(R.string.facebook_no_publish_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });

        twPublish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    Toast.makeText(CheckinActivity.this, getString(R.string.twitter_publish_msg), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(CheckinActivity.this, getString(R.string.twitter_no_publish_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });

        friendsOnlyPublish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    Toast.makeText(CheckinActivity.this, getString(R.string.friends_only_publish_msg), Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(CheckinActivity.this, getString(R.string.everyone_publish_msg), Toast.LENGTH_SHORT).show();
                }
            }
        });

        final EditText shoutEditText = (EditText) findViewById(R.id.shout_edit_text);
        Button checkin = (Button) findViewById(R.id.checkin_button);
        checkin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The shout stays null when the edit text or its text is missing.
                String shout = null;
                if(shoutEditText != null && shoutEditText.getText() != null){
                    shout = shoutEditText.getText().toString();
                }

                // Each tap builds a new CheckinBean from the checkboxes' current state and starts
                // a CheckinTask.
                CheckinBean myCheckin = new CheckinBean(shout,fbPublish.isChecked(),twPublish.isChecked(),friendsOnlyPublish.isChecked());
                currentTask = new CheckinTask().execute(myCheckin);
            }
        });
    }
    
    private void loadIntentBundle(){
    	// get intent values
    	Bundle extras = getIntent().getExtras();
    	if(extras != null){
    		myLocation = extras.getParcelable("location");
            venueId = extras.getString("venueId");
            venueName = extras.getString("venueName");
            if(venueName == null){
                venueName = "";
            }
    	}
    }
	
	//results after doing checkin
	public void doneCheckin(final RewardBean result){
		
		// A reward is any of: a NEW or TAKEN mayorship status, a non-empty badge list, or a
		// coupon. For example, status NOCHANGE, no badges and no coupon gives no reward.
		boolean gotReward = false;
		
		//check results for reward
    	if(result != null){
    		
    		Integer mayorshipStatus = result.getMayorshipStatus();
    		
    		if((mayorshipStatus != null && (mayorshipStatus == RewardBean.MAYORSHIP_NEW || mayorshipStatus == RewardBean.MAYORSHIP_TAKEN)) ||
				(result.getBadges() != null && result.getBadges().size() > 0) ||
					result.getGotCoupon()){
    			
    			gotReward = true;
    			
    			//if mayor refresh check on return
    			if(mayorshipStatus != null && (mayorshipStatus == RewardBean.MAYORSHIP_NEW || mayorshipStatus == RewardBean.MAYORSHIP_TAKEN)){
        			VenueInfoActivity.refresh = true;
        			Log.d("mayor", "new mayor refresh set");
        		}
    			
    		}
    	}
		
		//got reward
		if(gotReward){
    		
    		final Dialog rewardDialog = new Dialog(this);
			
    		rewardDialog.setContentView(R.layout.reward_dialog);
			rewardDialog.setOwnerActivity(this);
			rewardDialog.setTitle(R.string.successful_checkin_msg);
			
			Button btnShowReward=(Button)rewardDialog.findViewById(R.id.view_reward_button);
			Button btnShowWallet=(Button)rewardDialog.findViewById(R.id.view_coupon_button);
			
			Integer mayorshipStatus = result.getMayorshipStatus();
			//we have mayor
			if(mayorshipStatus != null && mayorshipStatus != RewardBean.MAYORSHIP_NOCHANGE){
				rewardDialog.findViewById(R.id.mayorship_reward).setVisibility(View.VISIBLE);
			}
			
			//we have badges
			if(result.getBadges() != null && result.getBadges().size() > 0){
				rewardDialog.findViewById(R.id.badge_reward).setVisibility(View.VISIBLE);
				// The view-reward button is made visible only when badges arrived, and the wallet
				// button only when a coupon did.
				btnShowReward.setVisibility(View.VISIBLE);
			}
			
			//got coupon
			if(result.getGotCoupon()){
				rewardDialog.findViewById(R.id.coupon_reward).setVisibility(View.VISIBLE);
				btnShowWallet.setVisibility(View.VISIBLE);
			}
			
			btnShowWallet.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	try{
			    		if(rewardDialog != null && rewardDialog.isShowing()){
							rewardDialog.dismiss();
						}
						// finish runs before the reward is cached and the next screen starts;
						// exceptions from dismiss or finish are swallowed, so caching and
						// navigation still happen.
						finish();
			    	}catch(Exception ex){

			    	}
			    	//save reward into cache
					Cache.addToCache("venueActivityReward", result);
					Intent intent = new Intent(getApplicationContext(), WalletActivity.class);
		            startActivity(intent);
			    	
			    }
			});
			
			
			btnShowReward.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	try{
			    		if(rewardDialog != null && rewardDialog.isShowing()){
							rewardDialog.dismiss();
						}
						finish();
			    	}catch(Exception ex){

			    	}
			    	
			    	//save reward into cache
					Cache.addToCache("venueActivityReward", result);
			    	
					Intent intent = new Intent(getApplicationContext(), BadgesActivity.class);
					// BadgesActivity reads this as its "id" extra when no passed profile with
					// badges is available.
					String id = ((IntafeenApplication)getApplication()).getCurrentUserId();
                    intent.putExtra("id",id);
                    CheckinActivity.this.startActivity(intent);
			    	
			    }
			});
			
			Button btnCancel=(Button)rewardDialog.findViewById(R.id.cancel_view_reward_button);
			btnCancel.setOnClickListener(new View.OnClickListener() {
			    public void onClick(View v) {
			    	try{
			    		if(rewardDialog != null && rewardDialog.isShowing()){
							rewardDialog.dismiss();
						}
						finish();
			    	}catch(Exception ex){

			    	}
			    }
			});
			
			rewardDialog.show();
    	
    	}else if(result != null){
    		if (result.getCheckinMessage() != null) {
    			new AlertDialog.Builder(this)
    			.setMessage(result.getCheckinMessage())
    			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					CheckinActivity.this.finish();
    				}
    			})
    			.show();
    		} else {
    			String msg = getString(R.string.successful_checkin_msg);
    			Toast t = Toast.makeText(getApplicationContext(), msg,
    					Toast.LENGTH_SHORT);
    			// Centred horizontally and vertically, shifted 50 pixels down.
    			t.setGravity(Gravity.CENTER, 0, 50);
    			t.show();
    			finish();
    		}
    	}
	}
	
    private class CheckinTask extends AsyncTask<CheckinBean, Void, RewardBean>{
        
    	ProgressDialog progress;
    	
        @Override
        protected void onPreExecute() {
        	if(progress != null){
        		progress.cancel();
        	}
            // The general loading title is reused as the message text under the check-in title.
            progress = ProgressDialog.show(CheckinActivity.this, getString(R.string.checkin_loading_title),
                    getString(R.string.loading_title), true, false);
        }


        @Override
        public RewardBean doInBackground(CheckinBean ... params) {
        	
        	CheckinBean myCheckin = null;
        	if(params != null){
        		// Only the first CheckinBean passed to execute is used.
        		myCheckin = params[0];
        	}
        	
            return ((IntafeenApplication)getApplication()).getIntafeenAPI().checkin(venueId, myLocation, myCheckin.getShout(),
            		myCheckin.isPublishFacebook(), myCheckin.isPublishTwitter(), 
            		myCheckin.isFriendsOnly());
        }

        
        @Override
        public void onPostExecute(RewardBean result) {

        	// Cleared before the outcome is handled, whether the call succeeded or failed.
        	currentTask = null;
        	
        	if(progress != null){
        		progress.cancel();
        		progress = null;
        	}
        	
        	
            // On a connection failure only a toast is shown and the screen stays open, so the user
            // can tap checkin again.
            if(IntafeenApplication.connectionFailed){
            	Toast toast;
                toast = Toast.makeText(getApplicationContext(),
                		getString(R.string.connection_error_msg),
                        Toast.LENGTH_SHORT);

                toast.show();	
            }else{
            	doneCheckin(result);
            }
        }

    }

}
