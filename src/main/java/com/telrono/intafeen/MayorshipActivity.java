/*
 * Lists the venues where a user holds a mayorship and opens the venue screen when one is tapped.
 * When the UserProfileBean passed through the application already carries mayorships, that list is
 * shown directly. Otherwise a MayorshipsTask fetches the profile over the network, for the user id
 * in the intent extras or, when there is none, through the parameterless profile call. Only one
 * fetch is tracked at a time: a new request cancels currentTask, and the task clears the field
 * when it finishes. refresh() simply reruns the fetch.
 */
package com.telrono.intafeen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrono.intafeen.beans.VenueBean;
import com.telrono.intafeen.beans.activities.UserProfileBean;
import com.telrono.intafeen.utils.adapters.NewsFeedListAdapter;

import java.util.List;

/** Get the mayorships for a user
 */
public class MayorshipActivity extends SimpleListActivity {
	String userId;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.simplelist);
        super.onCreate(savedInstanceState);


        TextView title = (TextView)this.findViewById(R.id.screen_title);
        title.setText(getString(R.string.mayorships_label));
        title.setVisibility(View.VISIBLE);
        
        emptyText.setText(getString(R.string.empty_mayorships_msg));
        
        UserProfileBean userBean = (UserProfileBean)((IntafeenApplication)getApplication()).getPassedObject();
        
        // The passed profile is used only if its mayorship list is non-null. An empty list still
        // goes to showUserMayorships and shows the empty-state text, while a null list triggers the
        // network fetch.
        if (userBean != null && userBean.getMayorships() != null){
        	showUserMayorships(userBean.getMayorships());
        }
        else {
	        Bundle extras = this.getIntent().getExtras();
	        if (extras!=null) {
	        	// userId stays null when there are no extras, which makes the task call
	        	// getUserProfile() with no id.
	        	userId = extras.getString("id");
	        }
	        getUserMayorships();
        }

    }

    /**
     * This removes the search and refresh buttons from the menu
     */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.removeItem(R.id.menu_item_search);
		menu.removeItem(R.id.menu_item_refresh);
		return super.onPrepareOptionsMenu(menu);
	}
	
    
    /**
     * Show the list of mayorship
     * @param result
     */
    private void showUserMayorships(List<VenueBean> result){
    	// A null or empty list shows the empty-state view instead of the list.
    	if (result != null && result.size()>0){
			list = (ListView) this.findViewById(R.id.itemfeed);
			adapter = new NewsFeedListAdapter(this, R.layout.placeslistitem, result);
			list.setAdapter(adapter);
	
	        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        	public void onItemClick(AdapterView<?> parent, View v, int position,long id) 
	            {
	        		// The row's VenueBean is read back from the adapter, so the click maps to the
	        		// venue at that position.
	        		VenueBean venue = (VenueBean) parent.getAdapter().getItem(position);
	        		
	            	Intent i = new Intent(getBaseContext(), VenueTabActivity.class);
	            	// The venue screen receives only the id and name from here; no coordinates are
	            	// passed.
	            	i.putExtra("id", venue.getVenueId());
	                i.putExtra("name", venue.getName());
	                
	            	startActivity(i);
	            }  
	        });
			adapter.notifyDataSetChanged();
			toggleDisplayData(false);
    	}
    	else{
			toggleDisplayData(true);
    	}
    }

    /**
     * Get the mayorships
     */
    private void getUserMayorships()
    {
		// AsyncTask.cancel stops a pending task from reaching onPostExecute, so an older response
		// cannot overwrite a newer one.
		if (currentTask != null)
        	currentTask.cancel(true);
        
        currentTask = new MayorshipsTask().execute();
    }
    
    
    @Override
    public void refresh()
    {
    	getUserMayorships();
    }
    
	/** 
	 * AsyncTask to get the mayorships for a user from the api
	 * 
	 */
	private class MayorshipsTask extends AsyncTask<String, Void, List<VenueBean> > {

        @Override
        protected void onPreExecute()
        {
        	// show a progress dialog to the user
        	if(progressDialog != null)
        	{
        		progressDialog.cancel();
        	}
        	
        	// Indeterminate and not cancelable by the user, so it stays up until onPostExecute
        	// closes it.
        	progressDialog = ProgressDialog.show(MayorshipActivity.this, getString(R.string.loading_title), getString(R.string.loading_msg),true, false);            	
        }
        
        @Override
        protected List<VenueBean> doInBackground(String... params)
        {
        	UserProfileBean user;
        	
        	// do the network call here in the background
        	
        	if (userId == null)
            	user = intafeenAPI.getUserProfile();
        	else 
        		user = intafeenAPI.getUserProfile(userId); 
        	
        	// A failed profile lookup yields null, which onPostExecute stores but does not
        	// display.
        	return (user == null) ? null : user.getMayorships();
        }

        @Override
        public void onPostExecute(List<VenueBean> result)
        {
        	// the results of the network query are in result
        	currentTask = null;
        	
        	// if the connection failed, then show a toast
        	if(IntafeenApplication.connectionFailed)
        	{
        		Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.connection_error_msg), Toast.LENGTH_SHORT);
        		toast.show();
        	}
        	else		// otherwise, show the results returned by the query
        	{
        		// dataToSave holds the latest result, even a null one, in the field shared with
        		// the parent class.
        		dataToSave = result;
        		
        		if (result != null)
        			showUserMayorships(result);
        	}
            	
        	// cancel the progress dialog, unless it has already been cancelled
        	if(progressDialog != null && progressDialog.isShowing())
        		progressDialog.cancel();
        }
    }
}
