/*
 * Shows one venue's details and lets the user check in there or upload a photo of it. The venue id
 * comes from the launching intent. A cached copy is shown at once if there is one, then
 * GetVenueDetailsTask fetches fresh details, caches them and redraws through displayVenueData. The
 * upload dialog stores its caption and sharing choices in fields and starts the camera or the
 * gallery; onActivityResult then hands the chosen file to UploadPhoto, which reads those fields in
 * the background. Location updates are registered on resume and released on pause, and the latest
 * fix is sent with the check-in request.
 */
package com.telrono.intafeen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.telrono.intafeen.beans.RewardBean;
import com.telrono.intafeen.beans.VenueBean;
import com.telrono.intafeen.utils.ArabicStyle;
import com.telrono.intafeen.utils.Cache;
import com.telrono.intafeen.utils.ILocationManager;
import com.telrono.intafeen.utils.ImageLoader;
import com.telrono.intafeen.utils.IntafeenLocationManager;

import java.io.File;

public class VenueInfoActivity extends TrackedActivity implements IntafeenLocationManager.IntafeenLocationListener {
	private VenueBean venueBean;
	private static final int CAMERA_CAPTURE_REQUEST = 1;
	private static final int SELECT_IMAGE_REQUEST = 2;
	
	private ImageLoader imgLoader;
	/**
	 * Venue id from the intent extra "id". It is the cache key suffix, the check-in extra and the
	 * argument of both server calls, and it stays null if the intent carried no extras.
	 */
	private String id = null;
	private EditText captionEditText;
	private CheckBox fbPublish;
	private CheckBox twPublish;
	// What the upload dialog held when the photo was asked for; kept across a recreation of the screen.
	private String caption = "";
	/**
	 * Sharing choices read from the dialog checkboxes when Post is pressed; UploadPhoto sends them
	 * with the photo, and onSaveInstanceState keeps them.
	 */
	private boolean publishToFacebook, publishToTwitter;
	/**
	 * While true, every onResume fetches the venue again; inside this class only a successful
	 * GetVenueDetailsTask clears it. Being static, it is shared by every instance of this screen.
	 */
	public static boolean refresh = false;
	
	
	/**
	 * The last task started from this screen, set back to null in each task's onPostExecute, so
	 * onDestroy can cancel whichever one is still running.
	 */
	private AsyncTask<?,?,?> currentTask = null;
	protected ILocationManager locationManager = null;
    /**
     * Seeded from the manager's last known location in registerLocationListener and replaced by
     * onUpdateLocation; it may still be null when Check in is pressed, and is then sent as a null
     * extra.
     */
    private Location lastKnownLocation = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.venue_info);
		// Restores the upload choices when the screen was recreated, for example while the camera
		// app was in front, so UploadPhoto still sends the caption typed before leaving.
		if (savedInstanceState != null) {
			caption = savedInstanceState.getString("caption");
			publishToFacebook = savedInstanceState.getBoolean("publishToFacebook");
			publishToTwitter = savedInstanceState.getBoolean("publishToTwitter");
		}
		
		// Must run before the fetch below is started, since it sets id, which GetVenueDetailsTask
		// reads.
		loadIntentBundle();
		Button checkin = (Button) findViewById(R.id.checkin);
		checkin.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				Intent i = new Intent(VenueInfoActivity.this, CheckinActivity.class);
				i.putExtra("location", lastKnownLocation);
		    	i.putExtra("venueId", id);
		    	// The name is added only once venueBean is filled, by a cached copy or a finished
		    	// fetch.
		    	if (venueBean != null)
		    		i.putExtra("venueName", venueBean.getName());
		    	
			     startActivity(i);
			}
			
		});
		
		Button uploadPhoto = (Button) findViewById(R.id.upload_photo);
		uploadPhoto.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {	
				final Dialog dialog = new Dialog(VenueInfoActivity.this);
				dialog.setContentView(R.layout.upload_photo_dialog);
				dialog.setTitle(getString(R.string.upload_pic));
				dialog.setOwnerActivity(VenueInfoActivity.this);
				
				
				// Kept in fields, not locals, because the Post listener reads them; each click on
				// the upload button replaces them with the new dialog's views.
				captionEditText = (EditText) dialog.findViewById(R.id.caption_text);
				fbPublish = (CheckBox) dialog.findViewById(R.id.publish_facebook);
				twPublish = (CheckBox) dialog.findViewById(R.id.publish_twitter);
				
				final Button btnPost = (Button) dialog.findViewById(R.id.submit_button);
				final RadioGroup rg= (RadioGroup) dialog.findViewById(R.id.upload_pic_group);
				rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

					// Only relabels the submit button; the source itself is read again from the
					// group when Post is pressed.
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.from_camera)
							btnPost.setText(getString(R.string.take_photo_button_string));
						else
							btnPost.setText(getString(R.string.select_photo_button_string));
						Log.d("radio button", "id: " + checkedId);
					}
			    	
			    });
				
				btnPost.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						// Copied into fields before leaving, because the dialog is dismissed and
						// the photo returns later through onActivityResult, where UploadPhoto
						// reads these fields.
						caption = captionEditText.getText().toString();
						publishToFacebook = fbPublish.isChecked();
						publishToTwitter = twPublish.isChecked();
						if (rg.getCheckedRadioButtonId() == R.id.from_camera)
						{
							// The camera writes to this fixed path on external storage, and
							// onActivityResult rebuilds the same string to find the photo, so both
							// places must change together.
							String filePath = Environment.getExternalStorageDirectory() + "/intafeen/venue_pic.jpg";
							File file = new File(filePath);
							Uri outputFileUri = Uri.fromFile(file);
	
							Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							i.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
							startActivityForResult(i, CAMERA_CAPTURE_REQUEST);
						}		
						else
						{
							// Gallery pick; the content URI that comes back is turned into a file
							// path in onActivityResult.
							Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							i.setType("image/*");
							startActivityForResult(i, SELECT_IMAGE_REQUEST);
						}
						dialog.dismiss();
					}							
				});
		
				dialog.show();
			}
		});

		
		currentTask = new GetVenueDetailsTask().execute();
	}
	
	/**
	 * Fills the header views from result, but the mayor and coupon parts read venueBean; both
	 * callers set venueBean to that same object first, so the two agree. A null result leaves the
	 * screen unchanged.
	 */
	private void displayVenueData(VenueBean result) 
	{
		if (result != null)
		{
			// Created once and reused for the venue picture and the mayor picture on later
			// redraws.
			if (imgLoader == null)
				imgLoader = new ImageLoader(this);
			
			ImageView venueImage = (ImageView)findViewById(R.id.venue_image);
			venueImage.setTag(result);
			imgLoader.displayImage(result, venueImage);
			
			TextView venueName = (TextView)findViewById(R.id.venue_name);
			venueName.setTypeface(ArabicStyle.getTypeface());
			venueName.setText(result.getName());
			
			TextView venueCategory = (TextView)findViewById(R.id.venue_category);
			venueCategory.setTypeface(ArabicStyle.getTypeface());
			if (result.getCategory() != null)
				venueCategory.setText(result.getCategory().getNodeName());
			
			// With no mayor, the mayor row is left as the layout or an earlier redraw set it.
			if (venueBean.getMayor() != null)
			{
				View mayor_entry = findViewById(R.id.mayor_entry);
				mayor_entry.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v) {
						Intent intent = new Intent(getBaseContext(), ProfileInfoActivity.class);	
						intent.putExtra("userId", venueBean.getMayor().getUserId());
						
						startActivity(intent);
					}
				});
				ImageView mayorImage = (ImageView)findViewById(R.id.mayor_pic);
				mayorImage.setTag(venueBean.getMayor());
				imgLoader.displayImage(venueBean.getMayor(), mayorImage);
				
				TextView mayorName = (TextView)findViewById(R.id.mayor_name);
				mayorName.setTypeface(ArabicStyle.getTypeface());
				// Shown as first name, a space, last name, then the mayor_msg string appended
				// directly.
				mayorName.setText(venueBean.getMayor().getFirstName()+" "+venueBean.getMayor().getLastName() + getString(R.string.mayor_msg));
			}
			
			View coupons_entry = findViewById(R.id.coupons_entry);
			// The coupons row is shown only when the venue has a coupon object and is hidden
			// otherwise, so a redraw without coupons also hides it.
			if (venueBean.getCoupons() != null)
			{	
				coupons_entry.setVisibility(View.VISIBLE);
				coupons_entry.setOnClickListener(new View.OnClickListener()
				{
	
					public void onClick(View v) {
						// The coupons travel through the application's passed-object slot rather
						// than the intent; onDestroy clears that slot.
						Intent intent = new Intent(getBaseContext(), CouponsActivity.class);
						((IntafeenApplication) getApplication()).setPassedObject(venueBean.getCoupons());
						
						startActivity(intent);
					}
				});
			}
			else
				coupons_entry.setVisibility(View.GONE);
				
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);

        // The returned data is not read. The photo is expected at the path given as EXTRA_OUTPUT,
        // so the same path is rebuilt and uploaded, and a cancelled capture uploads nothing.
        if (requestCode == CAMERA_CAPTURE_REQUEST)
        {
            if (resultCode == RESULT_OK) 
            {
            	String filePath = Environment.getExternalStorageDirectory() + "/intafeen/venue_pic.jpg";
            	currentTask = new UploadPhoto().execute(filePath);
            }
        }
        else if (requestCode == SELECT_IMAGE_REQUEST)
        {
        	// Stays empty when the URI or the cursor is null; the upload is started with whatever
        	// path results.
        	String imageFilePath = "";
        	if (resultCode == RESULT_OK) 
        	{	        	
        		Uri uri = data.getData();
                String[] projection = { MediaStore.Images.Media.DATA };
                   
                if (uri != null)
                {
	                // Looks up the picked image's file path in the MediaStore DATA column of the
	                // first row; managedQuery leaves the cursor's lifetime to the activity.
	                Cursor cursor = managedQuery(uri, projection, null, null, null);
	                if (cursor != null) 
	                {                          
	                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);                          
	                    cursor.moveToFirst();
	                    imageFilePath = cursor.getString(column_index);
	                }
                }
                
                Log.d("select image", imageFilePath);
                 currentTask = new UploadPhoto().execute(imageFilePath);
        	}
        }
    }
    
	/**
	 * A reward dialog appears when the mayorship status is MAYORSHIP_NEW or MAYORSHIP_TAKEN, or
	 * when at least one badge was earned; otherwise a plain success message appears. For example,
	 * any other status with an empty badge list gives the plain message, and a null result shows
	 * nothing.
	 */
	public void doneCheckin(final RewardBean result)
	{
	   	if (result != null)
	   	{
	   	    boolean showRewardPopup = false;
	   	 	Integer mayorshipStatus = result.getMayorshipStatus();
	   	 	if (mayorshipStatus != null && (mayorshipStatus == RewardBean.MAYORSHIP_NEW || mayorshipStatus == RewardBean.MAYORSHIP_TAKEN))
	   	 		showRewardPopup = true;
	   	 	else if (result.getBadges() != null && result.getBadges().size() > 0)
	   	 		showRewardPopup = true;
	   	 		
	   	 	
	       // Created in both cases but used only in the plain-message branch.
	       AlertDialog.Builder builder = new AlertDialog.Builder(this);
		   if (showRewardPopup)
		   {
		   		final Dialog rewardDialog = new Dialog(this);
		   		rewardDialog.setContentView(R.layout.reward_dialog);
		   		rewardDialog.setOwnerActivity(VenueInfoActivity.this);
		   		rewardDialog.setTitle(getString(R.string.successful_checkin_msg));
			
		   		Button btnShowReward = (Button) rewardDialog.findViewById(R.id.view_reward_button);
			 	btnShowReward.setOnClickListener(new View.OnClickListener() {
			 	
					public void onClick(View v) {
						// Dismissal is guarded and any exception ignored, so the reward screen
						// still opens.
						try {
					    	if (rewardDialog != null && rewardDialog.isShowing())
					    	{
					    		rewardDialog.dismiss();
					    	}
				    	} catch (Exception e) {
				    		
				    	}
						Intent intent = new Intent(getBaseContext(), RewardActivity.class);
						// The reward and the venue go through Cache under these keys, and only the
						// keys are put in the intent. The venue key is "venue"+id, separate from
						// the "venue_"+id entry the details fetch writes.
						Cache.addToCache("venueActivityReward", result);
						Cache.addToCache("venue"+id, venueBean);
						intent.putExtra("rewardKey", "venueActivityReward");
						intent.putExtra("venueKey", "venue"+id);
						startActivity(intent);
					}

				});
			 
			 	Button btnCancel = (Button) rewardDialog.findViewById(R.id.cancel_view_reward_button);
			 	btnCancel.setOnClickListener(new View.OnClickListener() {
			 	
					public void onClick(View v) {
						try {
					    	if (rewardDialog != null && rewardDialog.isShowing())
					    	{
					    		rewardDialog.dismiss();
					    	}
				    	} catch (Exception e) {
				    		
				    	}
				    }
				});
			 
				
					   		
				rewardDialog.show();
		   }
		   else
		   {
			   builder.setMessage(getString(R.string.successful_checkin_msg));
			   builder.show();
		   }
	   }
	}
	
	
	/**
	 * Reads the venue id and shows a copy cached under "venue_"+id at once, so the screen has
	 * content before the fetch returns.
	 */
	private void loadIntentBundle()
	{
	     Bundle extras = getIntent().getExtras();
	     if (extras!= null)
	     {
	    	 id = extras.getString("id");
	    	 venueBean = (VenueBean)Cache.readFromCache("venue_"+id);	    	
	    	 if (venueBean != null)
	    	 {
	    		 displayVenueData(venueBean);
	    	 }
	     }
	}
    
    /**
     * Takes the shared location manager from the application, seeds lastKnownLocation from it and
     * asks it for updates to this listener with the argument 30. A null reply from getLocation
     * shows the cannot-read-location alert; any other value is only logged.
     */
    protected void registerLocationListener () 
    {
    	  locationManager = ((IntafeenApplication)getApplication()).getLocationManager();
    	  lastKnownLocation = locationManager.getLastKnownLocation();
          Integer result = locationManager.getLocation(this, 30);
          if (result != null)
          {
        		Log.d("VenueInfoActivity", "Location Manager "+ result);
          }
          else
          {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	     	
                builder.setMessage(getString(R.string.error_cannot_read_location));
                builder.show();
          }
    	  
    }
    
  
    @Override
    protected void onResume() 
    {
    	 // Registers again on every resume because onPause releases the listener.
    	 registerLocationListener();
    	 super.onResume();
    	 // Only when refresh is set does resume fetch again; onCreate already starts the first
    	 // fetch.
    	 if (refresh)
    	 {
    		 currentTask = new GetVenueDetailsTask().execute();
    	 }
    }
    
    @Override
    protected void onDestroy()
    {
        // Teardown releases location updates, cancels a running task and clears the application's
        // passed-object slot, which this screen fills with the venue or its coupons.
        if (locationManager != null)
        {
        	locationManager.releaseListener(this);
        	locationManager = null;
        }
    	// Only a running task is cancelled; cancel(true) may interrupt the network call in
    	// doInBackground.
    	if (currentTask != null && currentTask.getStatus() == AsyncTask.Status.RUNNING)
    	{
    		currentTask.cancel(true);
    	}
    	((IntafeenApplication)getApplication()).setPassedObject(null);
    	super.onDestroy();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	// Only the upload choices are saved; the venue itself is read from cache or fetched again.
    	super.onSaveInstanceState(outState);
    	outState.putString("caption", caption);
    	outState.putBoolean("publishToFacebook", publishToFacebook);
    	outState.putBoolean("publishToTwitter", publishToTwitter);
    }
    
    @Override
    protected void onPause() 
    {
    	if (locationManager != null)
    		locationManager.releaseListener(this);
    	super.onPause();
    }
    
	/**
	 * Fetches the venue by id off the main thread while a progress dialog is shown.
	 */
	private class GetVenueDetailsTask extends AsyncTask<Void, Void, VenueBean> {
    	ProgressDialog dialog;
		
		@Override
         protected void onPreExecute()
		{
          	if (dialog != null)
          		dialog.cancel();
          	// Indeterminate and not cancellable by the user, so it stays until onPostExecute
          	// closes it.
          	dialog = ProgressDialog.show(VenueInfoActivity.this, getResources().getString(R.string.loading_title),
          			getResources().getString(R.string.loading_msg), true, false);
        }
		
	@Override
         public VenueBean doInBackground(Void... params) 
	{
           return ((IntafeenApplication)getApplication()).getIntafeenAPI().getVenueDetails(id);
         }

        @Override
		public void onPostExecute(VenueBean result) 
	{
			currentTask = null;
			
	   	    if (dialog != null)
	    	{
	    		dialog.cancel();
	    		dialog = null;
	    	}
			// The connection flag is checked before the result. A null result without that flag
			// shows nothing and leaves refresh set.
			if (IntafeenApplication.connectionFailed)
			{
				Toast toast = Toast.makeText(getApplicationContext(), 
						getString(R.string.connection_error_msg), Toast.LENGTH_SHORT);
		    	toast.show();
			}
			else if (result != null)
	   		{
	   			// Cached under the id the server returned, so reopening this venue shows it at
	   			// once through loadIntentBundle.
	   			Cache.addToCache("venue_" + result.getVenueId(), result);
	   		    venueBean = result;
	   			((IntafeenApplication) getApplication()).setPassedObject(result);
	   			displayVenueData(venueBean);
	   			refresh = false;
	   		}
       }
   }	
	
	/**
	 * Uploads the photo at the given path; a null reply counts as failure, as does a connection
	 * failure.
	 */
	private class UploadPhoto extends AsyncTask<String,Void,String> {
    	ProgressDialog dialog;
    	
		@Override
        protected void onPreExecute()
		{
         	if (dialog != null)
         		dialog.cancel();
            dialog = ProgressDialog.show(VenueInfoActivity.this, getString(R.string.upload_photo_loading_title),
         			getString(R.string.loading_msg), true, false);
        }

    	String filePath;
        @Override
        protected String doInBackground(String... params) 
        {
    		filePath = params[0];
    		Log.d("image filepath:", filePath);
    		// Caption and both flags are read from the activity fields at run time, so they are
    		// the values stored when Post was pressed or restored after recreation.
    		return ((IntafeenApplication)getApplication()).getIntafeenAPI().uploadVenuePhoto(id, filePath, caption, publishToFacebook, publishToTwitter);
        }
        
        @Override
		protected void onPostExecute(String result) 
		{
			currentTask = null;
			if (dialog != null)
				dialog.cancel();
			if (IntafeenApplication.connectionFailed || result == null)
			{
				Toast toast = Toast.makeText(getApplicationContext(), 
						getString(R.string.connection_error_msg), Toast.LENGTH_SHORT);
		    	toast.show();
			}
			else 
			{
				Toast toast = Toast.makeText(getApplicationContext(), 
						getString(R.string.upload_photo_success_msg), Toast.LENGTH_SHORT);
		    	toast.show();
		    	// Raises PhotosActivity's static refreshPhotos flag only after a successful
		    	// upload.
		    	PhotosActivity.refreshPhotos = true;
		    	Log.d("image uploaded url:", result);
			}
       }
    }

	public void onUpdateLocation(Location location) {
		lastKnownLocation = location;
		
	}
	
}
