/*
 * Shows a user's badges in a list built on SimpleListActivity's shared fields. A profile passed
 * through the application object is used directly when it carries badges. Otherwise the optional
 * "id" extra selects whose profile BadgesTask fetches, or the current user's when it is absent.
 * showUserBadges either fills the list or switches to the empty state, and refresh reruns the
 * fetch.
 */
package com.telrono.intafeen;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrono.intafeen.beans.BadgeBean;
import com.telrono.intafeen.beans.activities.UserProfileBean;
import com.telrono.intafeen.utils.adapters.NewsFeedListAdapter;

import java.util.List;

public class BadgesActivity extends SimpleListActivity{
	
	String userId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

    	
        // The layout is set before calling super.onCreate, and emptyText is used right after it.
        setContentView(R.layout.simplelist);
        
        super.onCreate(savedInstanceState);
        
        emptyText.setText(getString(R.string.empty_badges_msg));
        
        TextView title = (TextView) findViewById(R.id.screen_title);
        title.setText(getString(R.string.badges_title));
		title.setVisibility(View.VISIBLE);
        
        UserProfileBean profile = null;
		// A failed cast or any other exception leaves profile null, which falls through to the
		// network path.
		try{
			profile = (UserProfileBean) ((IntafeenApplication) getApplication()).getPassedObject();
     	}catch(Exception ex){
     		
     	}

		//if userprofile is already loaded show badges
		if(profile != null && profile.getBadges() != null){
           showUserBadges(profile.getBadges());
		}else {
			//user id passed in the intent
	    	Bundle extras = getIntent().getExtras();
	    	if(extras != null){
	    		userId = extras.getString("id");
			}

	    	getUserBadges();
		}
    }

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Search and refresh are removed before the parent prepares the menu.
		menu.removeItem(R.id.menu_item_search);
		menu.removeItem(R.id.menu_item_refresh);

		return super.onPrepareOptionsMenu(menu);
	}
    
	private void showUserBadges(List<BadgeBean> result){
		
		// A null list and an empty list both switch to the empty-state display.
		if(result != null && result.size() > 0){
			// find the listview
            list = (ListView)findViewById(R.id.itemfeed);
            adapter = new NewsFeedListAdapter(BadgesActivity.this, R.layout.badgeslistitem, result);
            list.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            
            toggleDisplayData(false);
		}else{
			
			//no badges to display
			toggleDisplayData(true);				
		}
	}
	
	//get user badges
	private void getUserBadges(){
		
		// Any earlier load is cancelled first, so repeated refreshes leave only the latest task
		// running.
		if(currentTask != null){
            currentTask.cancel(true);
        }
        currentTask = new BadgesTask().execute();
		
	}
	
	@Override
	public void refresh(){
		getUserBadges();
	}
	
	
	//network calling on another thread
    private class BadgesTask extends AsyncTask<String, Void, List<BadgeBean>> {

        @Override
        protected void onPreExecute() {

            if(progressDialog != null){
                progressDialog.cancel();
            }

            progressDialog = ProgressDialog.show(BadgesActivity.this, getString(R.string.loading_title),
                    getString(R.string.loading_msg), true, false);
        }


        @Override
        protected List<BadgeBean> doInBackground(String... params) {
        	UserProfileBean result;
        	
        	// With no id extra the no-argument call is used, which loads the current user's
        	// profile.
        	if(userId == null){
        		result = intafeenAPI.getUserProfile();
        	}else{
        		result = intafeenAPI.getUserProfile(userId);
        	}
        	
        	// A missing profile yields null badges, which onPostExecute skips without showing the
        	// empty state.
        	if(result == null){
        		return null;
        	}
        	
            return result.getBadges();
        }

        @Override
        public void onPostExecute(List<BadgeBean> result) {

        	currentTask = null;
            
            if(IntafeenApplication.connectionFailed){
                Toast toast;
                toast = Toast.makeText(getApplicationContext(),
                        getString(R.string.connection_error_msg),
                        Toast.LENGTH_SHORT);

                toast.show();
            }else{
            	
            	// dataToSave is assigned even when the result is null.
            	dataToSave = result;
            	
            	if(result != null){
                    showUserBadges(result);
                }
            }

            // The dialog is closed last, and any exception while cancelling is only logged.
            try{
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.cancel();
                }
            }catch(Exception ex){
                Log.e("ProgressDialogCancel", "Exception on cancel progress", ex);
            }

        }
    }
}
