/*
 * Lists the coupons in the user's wallet, grouped into named sections, and opens a coupon's
 * details when it is tapped. Each resume and each call to refresh cancels any running WalletTask
 * and starts a new one, whose result is kept in dataToSave and drawn by showCoupons. The size of
 * the section whose title matches the available-coupons string decides which tapped rows are
 * marked redeemable. The list, adapter, progress dialog, current task and empty-state switch are
 * inherited from SimpleListActivity.
 */
package com.telrono.intafeen;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrono.intafeen.beans.CouponBean;
import com.telrono.intafeen.beans.SectionedListBean;
import com.telrono.intafeen.utils.adapters.EfficientListAdapter;
import com.telrono.intafeen.utils.adapters.NewsFeedListAdapter;
import com.telrono.intafeen.utils.adapters.SectionedListAdapter;

import java.util.List;

public class WalletActivity extends SimpleListActivity {
   
       /**
        * Number of coupons in the available section of the last drawn result. It is reset to 0 on
        * every redraw, so with no such section only row id 0 counts as redeemable.
        */
       private int validCouponListSize = 0;

       @Override
       protected void onCreate(Bundle savedInstanceState) 
       {
     		// The layout is set before super.onCreate, and emptyText is used only after that call.
     		setContentView(R.layout.simplelist);     		
	    	super.onCreate(savedInstanceState);
	        emptyText.setText(getString(R.string.empty_wallet_msg));
         
	        TextView title = (TextView) findViewById(R.id.screen_title);
    		title.setText(getString(R.string.wallet_title));
    		title.setVisibility(View.VISIBLE);
       }

       @Override
       protected void onResume() 
       {
  		   	// Loads on every resume, including the first one after onCreate, which starts no load
  		   	// of its own.
  		   	updateWalletList();
           	super.onResume();
       }
       
       @Override
       public boolean onPrepareOptionsMenu(Menu menu)
       {
       	  // Removes the search item each time the menu is prepared and keeps the rest of the
       	  // inherited menu.
       	  menu.removeItem(R.id.menu_item_search);
		  return super.onPrepareOptionsMenu(menu);
       }

       @Override
       public void onDestroy()
       {
        	super.onDestroy();
       }

       @Override
       protected void onPause() 
       {
        	super.onPause();
       }
   	
      /**
       * Public way to reload the list, taking the same path as onResume.
       */
      public void refresh()
      {
       	updateWalletList();
      }
      
   	private void updateWalletList()
   	{
   		Log.d("WalletActivity", "Update Wallet Coupon list");
		// A load still in flight is cancelled, so only the newest result is drawn.
		if (currentTask != null)
			currentTask.cancel(true);
		currentTask = new WalletTask().execute();	
   	}
   	
   	
   	/**
   	 * Builds one NewsFeedListAdapter per section inside a SectionedListAdapter. It shows the empty
   	 * state when the result is null or has no sections, and it closes the progress dialog at the
   	 * end.
   	 */
   	private void showCoupons(SectionedListBean result)
   	{
        validCouponListSize = 0;
        if (result != null)
        {
         	List<String> sections = result.getGroupName();
      		if (sections.size() > 0)
      		{
  	    		adapter = new SectionedListAdapter(this);
      			for (String section : sections)
      			{	
      				// Sections are matched by their displayed title against the
      				// available_coupons_title string.
      				if (section.equals(getString(R.string.available_coupons_title)))
      				{
      					validCouponListSize = result.getGroupList(section).size();
      				}
      				EfficientListAdapter section_adapter = new NewsFeedListAdapter(this, R.layout.simplelistitem, result.getGroupList(section));
                    ((SectionedListAdapter)adapter).addSection(section, section_adapter);
      			}

           		toggleDisplayData(false);
      		}
      		else
           		toggleDisplayData(true);  
      		list.setAdapter(adapter);

      		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      			// listener for the main list items
      			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      				// The item is looked up by the row id, not by the position.
      				CouponBean coupon = (CouponBean) ((Adapter) parent.getAdapter()).getItem((int) id);
      				// Rows without a coupon id do nothing when tapped.
      				if (coupon.getCouponId() != null)
      				{
      					Intent intent = new Intent(getBaseContext(), CouponDetailsActivity.class);	
      					intent.putExtra("id", coupon.getCouponId());
      					intent.putExtra("inWallet", true);
      					// True when the row id is at most validCouponListSize. With 3 available
      					// coupons, ids 0 to 3 give true and 4 onward give false.
      					intent.putExtra("redeemable", id <= validCouponListSize);

      					startActivity(intent);
      				}
      			}

      		});   			
        }
        else
       		toggleDisplayData(true);  
       		 			 
        if (progressDialog != null && progressDialog.isShowing())
        {
        	progressDialog.cancel();	
        }
         	
   	}
   

   	private class WalletTask extends AsyncTask<String, Void, SectionedListBean> {
      	
          @Override
          protected void onPreExecute()
          {
           	if (progressDialog != null)
           		progressDialog.cancel();
           	progressDialog = ProgressDialog.show(WalletActivity.this, getString(R.string.loading_title),
           			getString(R.string.loading_msg), true, false);
          }
		
          @Override
          public SectionedListBean doInBackground(String... params) 
          {
            return ((IntafeenApplication)getApplication()).getIntafeenAPI().getWalletCoupons();
          }

          @Override
          public void onPostExecute(SectionedListBean result) 
          {
          	 currentTask = null;
          	 if (progressDialog != null && progressDialog.isShowing())
          		 progressDialog.cancel();
	  	     // On a connection failure, the list and dataToSave are left as they were.
	  	     if (IntafeenApplication.connectionFailed)
			 {
	  	    	 Toast toast = Toast.makeText(getApplicationContext(),
			    				getString(R.string.connection_error_msg), Toast.LENGTH_SHORT);
			    	toast.show();
			 }
	  	    else
	  	    {
	  	    	// Kept in the inherited dataToSave field before drawing; a null result draws the
	  	    	// empty state.
	  	    	dataToSave = result;
	  	    	showCoupons(result);
	  	    }
          }
       }

}
