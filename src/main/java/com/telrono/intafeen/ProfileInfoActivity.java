package com.telrono.intafeen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.telrono.intafeen.api.IIntafeenAPI;
import com.telrono.intafeen.beans.UserBean;
import com.telrono.intafeen.beans.activities.UserProfileBean;
import com.telrono.intafeen.utils.ArabicStyle;
import com.telrono.intafeen.utils.Cache;
import com.telrono.intafeen.utils.ImageLoader;

import java.io.FileOutputStream;

/**
 * This class provides the main profile screen of any user.
 * It allows him to view profile profile information and allows 
 * the user to update it.
 * The allowed actions changes based on who is viewing the profile.
 * whether a friend of the user , a non friend or the user himself.
 *
 */
public class ProfileInfoActivity extends TrackedActivity{
	
	//	the user profile object populated from query to the offline service.
	private UserProfileBean userProfileBean;
	
	//	the user ID
	private String userId;
	
	//	flag saying that this is my profile.
	private boolean myProfile = false;
	//	saying we are friends.
	private boolean isFriend = false;
	//	saying that that this profile has initiated request to me.
	private boolean isPendingAction = false;
	//	saying that I have initiated friendship request to this profile.
	private boolean isPendingResponse = false;
	
	/**
	 * The task performing asynchronous work on the activity UI.
	 * used to store the currently working thread.
	 */
	private AsyncTask<?, ?, ?> currentTask;
	
	//	private object for loading images.
	private ImageLoader imgLoader;
	
	//	UI elements.
	TextView statusMsg;
	View photos;
	View friends;
	View history;
	View badges;
	View mayorships;
	View wallet;
	View notifications;
	View screenTitle;
	LinearLayout friendResponse;
	Button acceptFriendship;
	Button rejectFriendship;
	Button updateStatus;
	Button requestFriendship;
	
	
	//	constant values.
	private static final int CAMERA_CAPTURE_REQUEST = 1;
	private static final int SELECT_IMAGE_REQUEST = 2;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_info);
        
        setupActivityViews();
        
        imgLoader = new ImageLoader(this);
        
        loadIntentBundle();
        
        //	get the user object from cache.
        userProfileBean =  (UserProfileBean) Cache.readFromCache("profile_"+userId);
    	if (userProfileBean != null){
    		displayProfileData(userProfileBean);
    	}
    	
		//	execute the task and save it in currently running tasks.
        currentTask = new GetUserTask().execute();

    }



	/**
     * This method is used to hide and show the desired
     * elements of the interface based on category of activities
     * to be allowed to the user.
     * We have 5 categories : 
     * 	my profile
     * 	friend
     * 	non-friend
     * 	pending action 
     * 	pending response.
     */
	private void setupActivity() {
		if (myProfile){
			photos.setVisibility(View.VISIBLE);
	        history.setVisibility(View.VISIBLE);
	        badges.setVisibility(View.VISIBLE);
	        mayorships.setVisibility(View.VISIBLE);
	        wallet.setVisibility(View.VISIBLE);
	        notifications.setVisibility(View.VISIBLE);
	        updateStatus.setVisibility(View.VISIBLE);
	        friendResponse.setVisibility(View.GONE);
	        requestFriendship.setVisibility(View.GONE);
		} else if (isFriend){
	        photos.setVisibility(View.VISIBLE);
	        friends.setVisibility(View.VISIBLE);
	        history.setVisibility(View.VISIBLE);
	        badges.setVisibility(View.VISIBLE);
	        mayorships.setVisibility(View.VISIBLE);
	        wallet.setVisibility(View.GONE);
	        notifications.setVisibility(View.GONE);
	        updateStatus.setVisibility(View.GONE);
	        friendResponse.setVisibility(View.GONE);
	        requestFriendship.setVisibility(View.GONE);
		} else if (isPendingAction){
			photos.setVisibility(View.GONE);
	        friends.setVisibility(View.VISIBLE);
	        history.setVisibility(View.GONE);
	        badges.setVisibility(View.GONE);
	        mayorships.setVisibility(View.GONE);
	        wallet.setVisibility(View.GONE);
	        notifications.setVisibility(View.GONE);
	        updateStatus.setVisibility(View.GONE);
	        friendResponse.setVisibility(View.VISIBLE);
	        requestFriendship.setVisibility(View.GONE);
		} else if (isPendingResponse){
			photos.setVisibility(View.GONE);
	        friends.setVisibility(View.VISIBLE);
	        history.setVisibility(View.GONE);
	        badges.setVisibility(View.GONE);
	        mayorships.setVisibility(View.GONE);
	        wallet.setVisibility(View.GONE);
	        notifications.setVisibility(View.GONE);
	        updateStatus.setVisibility(View.GONE);
	        friendResponse.setVisibility(View.GONE);
	        requestFriendship.setVisibility(View.GONE);
		} else{
			photos.setVisibility(View.GONE);
	        friends.setVisibility(View.VISIBLE);
	        history.setVisibility(View.GONE);
	        badges.setVisibility(View.GONE);
	        mayorships.setVisibility(View.GONE);
	        wallet.setVisibility(View.GONE);
	        notifications.setVisibility(View.GONE);
	        updateStatus.setVisibility(View.GONE);
	        friendResponse.setVisibility(View.GONE);
	        requestFriendship.setVisibility(View.VISIBLE);
		}
	}


	/**
     * The user ID is carried through intent, or simply the activity has our ID.
     */
	private void loadIntentBundle() {
        userId = this.getIntent().getStringExtra("userId");
        String myUserId = ((IntafeenApplication)getApplication()).getCurrentUserId();
        if (userId == null || userId.equals(myUserId)){
        	userId = myUserId;
        	myProfile = true;
        }
	}
	
	
	/**
     * Display the user profile object in the UI elements.
     */
	private void displayProfileData(UserProfileBean userBean) {
		// set the photo to the view.
   		ImageView userImage = (ImageView)findViewById(R.id.user_image);
   		userImage.setTag(userBean);
		imgLoader.displayImage(userBean, userImage);
		
		//	set the name.
		TextView name = (TextView)findViewById(R.id.user_name);
		name.setText(userBean.getFirstName()+" "+userBean.getLastName());
		name.setTypeface(ArabicStyle.getTypeface());
		
		//	set last seen.
		TextView lastSeen = (TextView)findViewById(R.id.user_last_seen);
		if (userBean.getCheckin() != null)
			lastSeen.setText(getString(R.string.last_seen_msg)+userBean.getCheckin().getVenue().getName());
		else
			lastSeen.setText("");
		lastSeen.setTypeface(ArabicStyle.getTypeface());
		
		//	set status message.
		TextView statusMsg = (TextView)findViewById(R.id.user_status);
		if (userBean.getStatusMsg() != null){
			statusMsg.setText(userBean.getStatusMsg());
			statusMsg.setVisibility(View.VISIBLE);
		} else
			statusMsg.setText("");
		statusMsg.setTypeface(ArabicStyle.getTypeface(false));
	}

    
	/**
	 * When a screen is destroyed, we empty the passed object
	 * held by the application.
	 */
    @Override
    protected void onDestroy() {
    	((IntafeenApplication) getApplication()).setPassedObject(null);
    	super.onDestroy();
    }
    


	/**
	 * this method initialize all the objects of the 
	 * activity like elements of the UI, and button listeners.
	 */
	private void setupActivityViews() {
        statusMsg = (TextView)findViewById(R.id.user_status);
        photos = findViewById(R.id.photos_list_menu);
        friends = findViewById(R.id.friends_list_menu);
        history = findViewById(R.id.history_list_menu);
		badges = findViewById(R.id.badges_list_menu);
		mayorships = findViewById(R.id.mayorships_list_menu);
		wallet = findViewById(R.id.wallet_list_menu);
		notifications = findViewById(R.id.notifications_list_menu);
        screenTitle = findViewById(R.id.screen_title);
        //	show the title only when not embedded in a parent activity.
        if (getParent() == null)
        	screenTitle.setVisibility(View.VISIBLE);
        else
        	screenTitle.setVisibility(View.GONE);

        friendResponse = (LinearLayout)findViewById(R.id.friendship_response);
        acceptFriendship = (Button)findViewById(R.id.accept_friend_button);
        rejectFriendship = (Button)findViewById(R.id.reject_friend_button);
        updateStatus = (Button)findViewById(R.id.status_button);
        requestFriendship = (Button)findViewById(R.id.request_friendship);
        
        
        acceptFriendship.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					//	execute the task and save it in currently running tasks.
					if (currentTask == null)
						currentTask = new FriendRequestTask().execute(userProfileBean.getUserId(), "accept");
				}
        	
        });
        
        rejectFriendship.setOnClickListener(new OnClickListener(){
        	
				public void onClick(View v) {
					//	execute the task and save it in currently running tasks.
					if (currentTask == null)
						currentTask = new FriendRequestTask().execute(userProfileBean.getUserId(), "reject");
				}
        	
        });
        
        requestFriendship.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if (currentTask == null)
					currentTask = new FriendRequestTask().execute(userProfileBean.getUserId(), "add");
        	}
        });
        
        updateStatus.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if (currentTask == null){
					final Dialog dialog = new Dialog(ProfileInfoActivity.this);
					dialog.setContentView(R.layout.update_status_dialog);
					dialog.setTitle(getString(R.string.update_status_title));
					dialog.setOwnerActivity(ProfileInfoActivity.this);
					// set the custom dialog components - text and button
					final EditText statusMsg = (EditText) dialog.findViewById(R.id.status_message_text);
					Button btnPost = (Button) dialog.findViewById(R.id.submit_button);
					// if button is clicked, post the status and close the custom dialog
					btnPost.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								currentTask = new UpdateStatus().execute(statusMsg.getText().toString());
								dialog.dismiss();
							}
					});
					dialog.show();		
				}
			}
			
		});
		

		OnClickListener photosListener = new View.OnClickListener() {
			public void onClick(View v) {
		        Intent intent = new Intent(getBaseContext(), PhotosActivity.class);
		        intent.putExtra("userId", userId);
		        intent.putExtra("venuePhotos", false);
		        ProfileInfoActivity.this.startActivity(intent);
			}
        };
        
		OnClickListener friendshipListener = new View.OnClickListener() {
			public void onClick(View v) {
		        Intent intent = new Intent(getBaseContext(), FriendsActivity.class);
		        intent.putExtra("userId", userId);
		        ProfileInfoActivity.this.startActivity(intent);
			}
        };
        
		OnClickListener mayorshipListener = new View.OnClickListener() {
			public void onClick(View v) {
		        Intent intent = new Intent(getBaseContext(), MayorshipActivity.class);
		        intent.putExtra("id", userProfileBean.getUserId());
		        ProfileInfoActivity.this.startActivity(intent);
			}
        };
        
		OnClickListener badgesListener = new View.OnClickListener() {
			public void onClick(View v) {
		        Intent intent = new Intent(getBaseContext(), BadgesActivity.class);
		        intent.putExtra("id", userProfileBean.getUserId());
		        ProfileInfoActivity.this.startActivity(intent);
			}
        };
        
		OnClickListener historyListener = new View.OnClickListener() {
			public void onClick(View v) {
		        Intent intent = new Intent(getBaseContext(), UserHistoryActivity.class);
		        intent.putExtra("userId", userId);
		        intent.putExtra("imgUrl", userProfileBean.getImageUrl());
		        ProfileInfoActivity.this.startActivity(intent);
			}
        };
        
		OnClickListener walletListener = new View.OnClickListener() {
			public void onClick(View v) {
		        Intent intent = new Intent(getBaseContext(), WalletActivity.class);
		        ProfileInfoActivity.this.startActivity(intent);
			}
        };
        
        
		OnClickListener notificationListener = new View.OnClickListener() {
			public void onClick(View v) {
		        Intent intent = new Intent(getBaseContext(), NotificationActivity.class);
		        ProfileInfoActivity.this.startActivity(intent);
			}
        };
        
        
        history.setOnClickListener(historyListener);
        badges.setOnClickListener(badgesListener);
        mayorships.setOnClickListener(mayorshipListener);
        photos.setOnClickListener(photosListener);
        friends.setOnClickListener(friendshipListener);
        wallet.setOnClickListener(walletListener);
        notifications.setOnClickListener(notificationListener);
	}

	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (myProfile)
			menu.removeItem(R.id.remove_friend);
		else{
			menu.removeItem(R.id.edit_profile_menu);
			menu.removeItem(R.id.change_pic);
			if (!isFriend)
				menu.removeItem(R.id.remove_friend);
		}
		return super.onPrepareOptionsMenu(menu);
	}



	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.edit_profile_menu, menu);
		return true;
	}
	
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()){
			
			case R.id.edit_profile_menu:
				//	launch edit profile activity.
				
				Intent intent = new Intent(this, EditProfileActivity.class);
				startActivity(intent);
				
				break;
			
			
			case R.id.remove_friend:
				//	remove friend dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.remove_friendship_confirmation_msg))
				.setCancelable(false)
				.setPositiveButton(getResources()
				.getString(R.string.yes_button_string), new DialogInterface.OnClickListener() {
					
					
			           public void onClick(DialogInterface dialog, int id) {
			                new FriendRemoveTask().execute();
			           }
			       })
			   .setNegativeButton(getString(R.string.no_button_string), new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			           }
			       });
				AlertDialog alert = builder.create();
				alert.show();
					
				break;
			
				
			case R.id.change_pic:
				
				final Dialog dialog = new Dialog(this);
				// Inflate and set the layout view to the dialog
				dialog.setContentView(R.layout.change_pic_dialog);
				dialog.setTitle(getString(R.string.change_pic));
				dialog.setOwnerActivity(this);
				// if button is clicked, check the checked id.
				Button btnPost = (Button) dialog.findViewById(R.id.submit_button);
				btnPost.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// get the chosen option
							RadioGroup rg = (RadioGroup)dialog.findViewById(R.id.change_pic_group);
							//	if the option is taking photo from camera
							if (rg.getCheckedRadioButtonId() == R.id.from_camera){
								//use standard intent to capture an image
								Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								//we will handle the returned data in onActivityResult
								startActivityForResult(i, CAMERA_CAPTURE_REQUEST);
							}
							// if the option is user select existing image
							else{
								Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								i.setType("image/*");
								//we will handle the returned data in onActivityResult
								startActivityForResult(i, SELECT_IMAGE_REQUEST);
							}
							dialog.dismiss();
						}
				});
				
				dialog.show();	
				break;
				
			case R.id.menu_item_refresh:
				refresh();
				break;
				
			default:
				break;
		}
		return super.onMenuItemSelected(featureId, item);
	}
	

	/**
	 * Done capturing the image from camera, or selecting it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// user is returning from capturing an image using the camera 
		if (requestCode == CAMERA_CAPTURE_REQUEST){
			if(resultCode == RESULT_OK && data != null){
				Log.d("capture image","returned.....");
				//get the captured bitmap from the extras
				Bitmap img = (Bitmap)data.getExtras().get("data");
				String filePath = Environment.getExternalStorageDirectory()+"/intafeen/profile_pic.jpg";
				//create the storage file
				try{
					//save the captured image in the file.
					FileOutputStream out = new FileOutputStream(filePath);
					img.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
				}catch(Exception e){
					Log.d("capture image","error with file storage");
				}
				
				Log.d("capture image",filePath);
				currentTask = new UploadPhoto().execute(filePath);
			}
		}
		else if (requestCode == SELECT_IMAGE_REQUEST){
			// select an existing image from user's media
			String imageFilePath = "";

			if(resultCode == RESULT_OK){  
				Uri selectedImage = data.getData();
				if (selectedImage != null){
					//resolve the file path of the selected image
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
	
					Cursor cursor = managedQuery(selectedImage,
					filePathColumn, null, null, null);
					if(cursor != null)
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
	 * This class provides implementation for some actions done to change
	 * the friendship status between me and another user.
	 * The friendship request can simply be requested, removed,
	 * accepted or refused, depending on the current status.
	 *
	 */
	private class FriendRequestTask extends AsyncTask<String, Void, Boolean>{
		
		//	the API 
		private IIntafeenAPI api;
		//	the type of the task to be done.
		private String task;
		
		public FriendRequestTask(){
			//	get the API object from the application.
			api = ((IntafeenApplication)getApplication()).getIntafeenAPI();
		}
		
		protected Boolean doInBackground(String... params) {
			Boolean result = null;
			//	read the friend id and the task type passed.
			final String friendId = params[0];
			task = params[1];
			
			//	if everything is ok, execute the task.
			if (task != null && api != null){
				// if the task is to add new friend.
				if (task.equalsIgnoreCase("add")){
					result = api.requestFriendship(friendId);
				//	if the task is to reject the friendship request.
				} else if (task.equalsIgnoreCase("reject")) {
					result = api.rejectFriendship(friendId);
				} else if (task.equalsIgnoreCase("accept")) {
					result = api.acceptFriendship(friendId);
				} else if (task.equalsIgnoreCase("remove")) {
					result = api.removeFriend(friendId);
				}
			}
			
			return result;
		}



		@Override
		protected void onPostExecute(Boolean result) {
			currentTask = null;
			
			if(IntafeenApplication.connectionFailed
					|| result == null || !result){
				
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.connection_error_msg),
						Toast.LENGTH_SHORT);
	            toast.show();
	            
			} else {
				if (task.equals("accept")){
					userProfileBean.setFriendship(UserBean.FRIEND);
					isFriend = true;
					isPendingAction = false;
					isPendingResponse = false;
					FriendsActivity.refresh = true;
					Log.d("friends", "accepted");
				} else if (task.equals("remove")){
					userProfileBean.setFriendship(UserBean.NONE);
					isFriend = false;
					isPendingAction = false;
					isPendingResponse = false;
					FriendsActivity.refresh = true;
					Log.d("friends", "removed");
				} else if (task.equals("reject")){
					userProfileBean.setFriendship(UserBean.NONE);
					isFriend = false;
					isPendingAction = false;
					isPendingResponse = false;
				} else if (task.equals("add")){
					userProfileBean.setFriendship(UserBean.REQUEST_SEND);
					isFriend = false;
					isPendingAction = false;
					isPendingResponse = true;
				}
				
				//	re-setup the activity to render new data.
				setupActivity();
			}
		}
	
	}
	
	
	
	private class GetUserTask extends AsyncTask<String, Void, UserProfileBean>{
		ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			//	ensure dialog is cleared up.
			if (dialog != null)
				dialog.cancel();
			//	create the loading dialog to notice the user.
			dialog = ProgressDialog.show(ProfileInfoActivity.this, 
					getString(R.string.loading_title), 
					getString(R.string.loading_msg), true, false);
		}
		
		
		/**
		 * Query the server for the profile of the user.
		 */
		@Override
		protected UserProfileBean doInBackground(String... params) {
			//	get the api
			IIntafeenAPI api = ((IntafeenApplication)getApplication()).getIntafeenAPI();
			//	fetch the user profile.
			return api.getUserProfile(userId);
		}
		

		@Override
        public void onPostExecute(UserProfileBean userProfile) {
			currentTask = null;
			//	hide the dialog.
			if (dialog != null){
				dialog.cancel();
				dialog = null;
			}
			//	if there was some error in asynchronous stuff
			//	like connection error.
			if (IntafeenApplication.connectionFailed || userProfile == null){
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.connection_error_msg),
						Toast.LENGTH_SHORT);
	            toast.show();
			} else {
				userProfileBean = userProfile;
				//	put the object in the cache.
		        Cache.addToCache("profile_"+userProfile.getUserId(), userProfile);
		        //	display the user profile.
				displayProfileData(userProfile);

				if (!myProfile){
					isFriend = userProfile.getFriendship().equals(UserBean.FRIEND);
					isPendingAction = userProfile.getFriendship().equals(UserBean.REQUESTED_RECEIVED);
					isPendingResponse = userProfile.getFriendship().equals(UserBean.REQUEST_SEND);
					
				} else {
					//	put my bean inside the application.
					((IntafeenApplication)getApplication()).setUserBean(userProfile);
				}
				
		        //to be picked up by next activities.
				((IntafeenApplication)getApplication()).setPassedObject(userProfile);
				
				//	hide and show stuff.
				setupActivity();

			}
		}
	}
	



	/**
	 * This asychronous task query the offline service in order to
	 * update the status message of the user.
	 *
	 */
	private class UpdateStatus extends AsyncTask<String, Void, Boolean>{
		ProgressDialog dialog;
		String msg;
		
		@Override
		protected void onPreExecute() {
			//	ensure dialog is cleared up.
			if (dialog != null)
				dialog.cancel();
			//	create the loading dialog to notice the user.
			dialog = ProgressDialog.show(ProfileInfoActivity.this, 
					getString(R.string.update_status_button), 
					getResources().getString(R.string.loading_msg), true, false);
		}
			
		
		/**
		 * Query the server to update the status message.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			msg = params[0];
			//	get the api
			IIntafeenAPI api = ((IntafeenApplication)getApplication()).getIntafeenAPI();
			//	update the status message.
			return api.updateStatusMsg(msg);
		}
			

		@Override
	    protected void onPostExecute(Boolean result) {
			currentTask = null;
			//	hide the dialog.
			if (dialog != null)
				dialog.cancel();
			
			//	if there was some error in asychronous stuff
			//	like connection error.
			if (IntafeenApplication.connectionFailed || !result){
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.connection_error_msg),
						Toast.LENGTH_SHORT);
	            toast.show();
			} else{
				statusMsg.setText(msg);
				statusMsg.setVisibility(View.VISIBLE);
				Toast.makeText(getBaseContext(), getString(R.string.connection_error_msg), Toast.LENGTH_LONG);
			}
		}
	}
	
	

	
	

	
	/**
	 * This asychronous task query the offline service in order to
	 * upload a new profile photo.
	 *
	 */
	private class UploadPhoto extends AsyncTask<String, Void, String>{
		ProgressDialog dialog;
		String filePath;
		
		@Override
		protected void onPreExecute() {
			//	ensure dialog is cleared up.
			if (dialog != null)
				dialog.cancel();
			//	create the loading dialog to notice the user.
			dialog = ProgressDialog.show(ProfileInfoActivity.this, 
					getString(R.string.upload_photo_loading_title), 
					getString(R.string.loading_msg), true, false);
		}
			
		
		/**
		 * Upload the photo to the server and return its url.
		 */
		@Override
		protected String doInBackground(String... params) {
			filePath = params[0];
			//	get the api
			IIntafeenAPI api = ((IntafeenApplication)getApplication()).getIntafeenAPI();
			//	upload and return the url.
			return api.uploadProfilePhoto(filePath);
		}
			
		
		
		@Override
	    protected void onPostExecute(String result) {
			currentTask = null;
			//	hide the dialog.
			if (dialog != null)
				dialog.cancel();
			
			//	if there was some error in asychronous stuff
			//	like connection error.
			if (IntafeenApplication.connectionFailed || result == null){
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.connection_error_msg),
						Toast.LENGTH_SHORT);
	            toast.show();
			} else{
				
				userProfileBean.setPhotoUrl(result);
				ImageView userImage = (ImageView)findViewById(R.id.user_image);
		   		userImage.setTag(userProfileBean);
				imgLoader.displayImage(userProfileBean, userImage);
			}
		}
	}
	
	
	
	/**
	 * This task removes an existing friend.
	 */
	private class FriendRemoveTask extends AsyncTask<String, Void, Boolean>{
		
		//	the progress dialog to show the user.
		ProgressDialog progress;
		
		//	the API 
		IIntafeenAPI api = ((IntafeenApplication)getApplication()).getIntafeenAPI();
		

		// constructor.
		public FriendRemoveTask(){	}
		
		
		@Override
		protected void onPreExecute() {
			
			if (progress != null) progress.cancel();
			//	show the dialog to wait remove.
			progress = ProgressDialog.show(ProfileInfoActivity.this, 
					getString(R.string.remove_loading_title), 
					getResources().getString(R.string.loading_msg), true, false);
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			//	query the offline server to remove the friend from my list.
			return api.removeFriend(userId);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			if (progress != null){
				progress.cancel();
				progress = null;
			}
	        
			if (IntafeenApplication.connectionFailed){
				Toast toast = Toast.makeText(getApplicationContext(), 
						getString(R.string.connection_error_msg), Toast.LENGTH_SHORT);
	            toast.show();
			} else if (result != null && result){
				Toast.makeText(getApplicationContext(), 
						getResources().getString(R.string.successful_remove_msg), Toast.LENGTH_LONG).show();
				Log.d("friends", "removed");
				FriendsActivity.refresh = true;
				finish();
			} else {
	            ProgressDialog.show(ProfileInfoActivity.this, getResources()
		        		.getString(R.string.error), getString(R.string.retry_error_msg), false, true); 
			}
		}

	  }
	


	public void refresh() {
			currentTask = new GetUserTask().execute();
		}
}
