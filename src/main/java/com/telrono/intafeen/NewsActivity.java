/*
 * Shows the news feed of activities and opens the matching detail screen when an entry is tapped.
 * updateNewsFeed starts a NewsTask, cancelling any earlier one, and that task fetches the feed in
 * the background. onPostExecute then shows the feed or a connection-error toast and stops the
 * spinner and the loading dialog. The click handler maps each activity type to a target screen and
 * to the user, venue or coupon it needs, then adds the matching extras. refresh() shows the
 * spinner and a dialog before fetching again.
 */
package com.telrono.intafeen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.telrono.intafeen.beans.ActivityBean;
import com.telrono.intafeen.beans.CouponBean;
import com.telrono.intafeen.beans.UserBean;
import com.telrono.intafeen.beans.VenueBean;
import com.telrono.intafeen.beans.activities.CheckinActivityBean;
import com.telrono.intafeen.beans.activities.CouponActivityBean;
import com.telrono.intafeen.beans.activities.FriendshipActivityBean;
import com.telrono.intafeen.beans.activities.MayorshipActivityBean;
import com.telrono.intafeen.beans.activities.PhotoActivityBean;
import com.telrono.intafeen.beans.activities.StatusActivityBean;
import com.telrono.intafeen.beans.activities.TipActivityBean;
import com.telrono.intafeen.utils.adapters.NewsFeedListAdapter;

import java.util.List;

public class NewsActivity extends SimpleListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.simplelist);
		super.onCreate(savedInstanceState);
			
		emptyText.setText(getString(R.string.empty_activities_msg));
		
		// Shows the parent's spinner for the first load; NewsTask.onPostExecute turns it off.
		getParent().setProgressBarIndeterminateVisibility(true);
		updateNewsFeed();
	}

	@Override
	protected void onResume(){
		super.onResume();
	}
	
	public void updateNewsFeed() {
		// A pending request is cancelled, so only the latest fetch reaches onPostExecute and
		// updates the list.
		if (currentTask != null)
        	currentTask.cancel(true);
        
        currentTask = new NewsTask().execute();		
	}

    private class NewsTask extends AsyncTask<String, Void, List<ActivityBean> > {

        @Override
        protected List<ActivityBean> doInBackground(String... params)
        {	
        	return ((IntafeenApplication)getApplication()).getIntafeenAPI().getNewsFeed();
        }

        @Override
        public void onPostExecute(List<ActivityBean> result)
        {
        	currentTask = null;
        	
        	// if the connection failed, then show a toast
        	if(IntafeenApplication.connectionFailed)
        	{
        		Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.connection_error_msg), Toast.LENGTH_SHORT);
        		toast.show();
        	}
        	else		// otherwise, show the results returned by the query
    		{
    			// dataToSave holds the latest feed in the field shared with the parent class.
    			dataToSave = result;
    			// A null or empty feed still builds an adapter, and the empty view is shown.
    			showNewsFeed(result);
    		}
        	
        	// Wrapped in try because the parent, or the dialog's window, may be gone by the time
        	// the task finishes.
        	try {
        		getParent().setProgressBarIndeterminateVisibility(false);
	        	
	        	if(progressDialog != null && progressDialog.isShowing())
	        		progressDialog.cancel();
        	}
        	catch (Exception ex) {
        		// just in case of window leak or anything
        		Log.e("ProgressDialogCancel","Exception on cancel progress",ex);
        	}
        }
    }
    
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.removeItem(R.id.menu_item_search);
    	
		return super.onPrepareOptionsMenu(menu);
	}	
	
	public void showNewsFeed(List<ActivityBean> data) {
    	// A new adapter is built on every load rather than the old one being updated in place.
    	adapter = new NewsFeedListAdapter(this, R.layout.simplelistitem, data);
    	
    	if (data != null && data.size()>0)
			toggleDisplayData(false);
    	else
			toggleDisplayData(true);

    	list.setAdapter(adapter);
    	adapter.notifyDataSetChanged();
    	
    	list.setItemsCanFocus(true);
    	
    	list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position,long id) 
            {
            	ActivityBean child = (ActivityBean) parent.getAdapter().getItem(position);
            	
            	Class<? extends Activity> activity = null;
            	
            	UserBean user = null;
            	VenueBean venue = null;
            	CouponBean coupon = null;
            	
            	// Extras are collected in a Bundle so the photo branch can add photo_id before the
            	// venue fields are added.
            	Bundle extras = new Bundle();
            	
            	// Statuses and friendships open a profile. Tips, check-ins, mayorships and photos
            	// open the venue, and coupons open the coupon details. Any other type leaves
            	// activity null, and the tap does nothing.
            	if (child instanceof StatusActivityBean){
            		StatusActivityBean statusBean = (StatusActivityBean) child;
            		user = statusBean.getUser();
            		activity = ProfileInfoActivity.class;
            	}
            	else {
            		if (child instanceof TipActivityBean){
            			TipActivityBean tipBean = (TipActivityBean) child;
            			activity = VenueTabActivity.class;
            			venue = tipBean.getVenue();
            		}
                	else if (child instanceof CheckinActivityBean){
                		CheckinActivityBean checkinBean = (CheckinActivityBean) child;           		
                		activity = VenueTabActivity.class;
                		venue = checkinBean.getVenue();
                	}
                	else if (child instanceof FriendshipActivityBean){
                		FriendshipActivityBean friendBean = (FriendshipActivityBean) child;
                		activity = ProfileInfoActivity.class;
                		
                		// check if friend is the current user
                		// if so we should use the user instead
                		if (!friendBean.getFriend().getUserId().equalsIgnoreCase(((IntafeenApplication)getApplication()).getCurrentUserId())){
                			user = friendBean.getFriend();
                		}
                		else{ 
                			user = friendBean.getUser();
                		}
                	}
                	else if (child instanceof MayorshipActivityBean){
                		MayorshipActivityBean mayorshipBean = (MayorshipActivityBean) child;
                		activity = VenueTabActivity.class;
                		venue = mayorshipBean.getVenue();
                	}
                	else if (child instanceof CouponActivityBean){
                		CouponActivityBean couponBean = (CouponActivityBean) child;
                		activity = CouponDetailsActivity.class;
                		coupon = couponBean.getCoupon();
                	}
                	else if (child instanceof PhotoActivityBean){
                		PhotoActivityBean photoBean = (PhotoActivityBean) child;
                		activity = VenueTabActivity.class;
                		venue = photoBean.getVenue();
                		// The photo id goes into the same Bundle as the venue fields.
                		extras.putString("photo_id", photoBean.getPhoto().getPhotoId());
                	}
            	}
            	
            	if (activity != null){
            		Intent i = new Intent(NewsActivity.this, activity);
            		
                	// Only the venue target uses the Bundle; the profile and coupon targets each
                	// get a single extra.
                	if (activity == VenueTabActivity.class)
                	{
                    	extras.putString("id", venue.getVenueId());
                        extras.putString("name", venue.getName());
                        // Coordinates are added only when both exist, which matches the check on
                        // both keys in MapsActivity.onCreate.
                        if (venue.getLatitude()!=null && venue.getLongitude()!=null) {
                        	extras.putDouble("latitude", venue.getLatitude());
	                        extras.putDouble("longitude", venue.getLongitude());
                        }
                        
                        i.putExtras(extras);
                    }
                    else if (activity == ProfileInfoActivity.class)
                    	i.putExtra("userId", user.getUserId()); 
                    else if (activity == CouponDetailsActivity.class)
                    	i.putExtra("id", coupon.getCouponId());
                	
                    startActivity(i);
            	}
            	
            }        
        });    	
    }
	
	@Override
	public void refresh()
	{
		// show the spinner
		getParent().setProgressBarIndeterminateVisibility(true);
		
		// The previous dialog is cancelled first, so at most one is on screen.
		if(progressDialog != null)
    	{
    		progressDialog.cancel();
    	}
    	
		// A non-cancelable dialog that NewsTask.onPostExecute closes when the fetch ends.
		progressDialog = ProgressDialog.show(this, getResources().getString(R.string.loading_title), getString(R.string.loading_msg), true, false); 
		
		// recall the method to populate the data from the server
		updateNewsFeed();
	}	
	
}
