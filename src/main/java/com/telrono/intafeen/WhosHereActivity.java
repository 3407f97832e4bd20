/*
 * Shows a sectioned list of users for the venue whose id arrives in the launching intent's "id"
 * extra, and opens a profile when a user row is tapped. onCreate and refresh both turn on the
 * parent activity's progress spinner and call updateWhosHereList. That method cancels any running
 * fetch and starts a new WhosHereTask. The task calls getVenueStats off the UI thread. On
 * completion it shows a toast on connection failure, or else stores the result in dataToSave and
 * builds the list. currentTask, adapter, list, dataToSave, emptyText and progressDialog are
 * inherited fields shared with SimpleListActivity.
 */
package com.telrono.intafeen;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.telrono.intafeen.api.IIntafeenAPI;
import com.telrono.intafeen.beans.SectionedListBean;
import com.telrono.intafeen.beans.UserBean;
import com.telrono.intafeen.utils.adapters.EfficientListAdapter;
import com.telrono.intafeen.utils.adapters.NewsFeedListAdapter;
import com.telrono.intafeen.utils.adapters.SectionedListAdapter;

import java.util.List;

public class WhosHereActivity extends SimpleListActivity {
	
	private String venueId;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.simplelist);
		super.onCreate(savedInstanceState);
        
        emptyText.setText(getString(R.string.empty_here_msg));
        
        // venueId has to be read before the fetch starts, because the background task reads it.
        loadIntentBundle();
        
        getParent().setProgressBarIndeterminateVisibility(true);
        updateWhosHereList();
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The search item is removed each time the menu is prepared, so it never shows on this
		// screen even when the superclass menu adds it.
		menu.removeItem(R.id.menu_item_search);
		return super.onPrepareOptionsMenu(menu);
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void loadIntentBundle() {
        Bundle extras = this.getIntent().getExtras();
        // With no extras, venueId stays null and is passed as null to getVenueStats.
        if (extras != null) {
        	this.venueId = extras.getString("id");
        }
    }
	
	/*
	 * Handle refresh command
	 */
	@Override
	public void refresh() {
		getParent().setProgressBarIndeterminateVisibility(true);
		updateWhosHereList();
	}
	
	/**
     * Update the who's here list.
     */
    private void updateWhosHereList() {
    	Log.d("WhosHereActivity", "Update who's here list");
    	// A cancelled AsyncTask goes to onCancelled instead of onPostExecute, so only the newest
    	// request builds the list.
    	if (currentTask != null) {
			currentTask.cancel(true);
		}
        currentTask = new WhosHereTask().execute();
    }
    
    private class WhosHereTask extends AsyncTask<String, Void, SectionedListBean> {
    	
        @Override
        protected SectionedListBean doInBackground(String... params) {
        	// This runs on a worker thread, so it only fetches and leaves all view work to
        	// onPostExecute.
        	IIntafeenAPI api = ((IntafeenApplication)getApplication()).getIntafeenAPI();
        	return api.getVenueStats(venueId);
        }
        
        @Override
		public void onPostExecute(SectionedListBean result) {
        	// Cleared first, so the next refresh does not try to cancel a task that has already
        	// finished.
        	currentTask = null;
        	// The static flag on the application is checked, not the result. On failure the
        	// spinner stops, the current list is left as it is, and dataToSave is not updated.
        	if (IntafeenApplication.connectionFailed) {
        	     getParent().setProgressBarIndeterminateVisibility(false);
        	     Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.connection_error_msg), Toast.LENGTH_SHORT);
        	     toast.show();
        	 }
        	else {
        		dataToSave = result;
        		showWhosHere(result);
        	}
		}
    }
    
    private void showWhosHere(SectionedListBean result) {
    	// A null result skips list building and goes to the empty display.
    	if (result != null) {
    		List<String> sections = result.getGroupName();
    		// Each group name becomes one section, whose rows come from getGroupList for that
    		// name.
    		if (sections.size() > 0) {
    	    	adapter = new SectionedListAdapter(this);
    	    	for (String section : sections) {
    	    		EfficientListAdapter section_adapter = new NewsFeedListAdapter(this, R.layout.simplelistitem, result.getGroupList(section));
    	    		((SectionedListAdapter)adapter).addSection(section, section_adapter);
    	    	}	
    	      	toggleDisplayData(false);
    	    }
    	    else {
    	    	// With no sections the adapter is not rebuilt, so setAdapter below reattaches
    	    	// whatever adapter the field already holds.
    	    	toggleDisplayData(true);
    	    }
    		
    		list.setAdapter(adapter);
    		 
          	 // List item click listener 
          	list.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
          		@Override
          		public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
          			ListView p = (ListView)parent;
          			
      				// The row id, narrowed to int, is used as the adapter index. The item is cast
      				// to UserBean, and only users with a non-null id open ProfileInfoActivity.
      				UserBean user = (UserBean)p.getAdapter().getItem((int)id);
      				if (user.getUserId() != null) {
      					// Intent to profile Info activity
      		    		Intent intent = new Intent(getBaseContext(), ProfileInfoActivity.class);
      		    		intent.putExtra("userId", user.getUserId());
      		    		startActivity(intent);
      				}
          		} 
          	});
    	}
    	else {
    		toggleDisplayData(true);
    	}
   	
    	// The spinner and any showing progress dialog are closed on every path through this
    	// method, including a null result.
    	getParent().setProgressBarIndeterminateVisibility(false);
    	
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.cancel();
		}
    }
}
