/*
 * Loads a venue's or a user's photos in the background and shows them in a grid. Tapping a photo,
 * swiping or a "photo_id" extra opens one photo at large size, where it can be deleted,
 * re-captioned or reported. onCreate wires the buttons, reads the extras and starts
 * GetVenuePhotosTask, whose onPostExecute calls showPhotos to build the adapter. showPhoto records
 * currentPhoto, which the delete, edit and report tasks read on their background threads.
 * currentTask holds the load and caption tasks while they run; every task's onPostExecute clears
 * it, and the edit and report dialogs open only while it is null.
 */
package com.telrono.intafeen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.telrono.intafeen.beans.PhotoBean;
import com.telrono.intafeen.utils.ArabicStyle;
import com.telrono.intafeen.utils.ImageLoader;
import com.telrono.intafeen.utils.ImageLoader.ImageLoadingListener;
import com.telrono.intafeen.utils.adapters.GalleryImageAdapter;

import java.util.List;

public class PhotosActivity extends TrackedActivity {

	GalleryImageAdapter adapter;
	GridView photosGrid;
	ImageButton	allButton, deleteButton, editButton, reportButton ;
	ImageView venuePhoto ;
	TextView caption, emptyText ;
	Context context ;
	ImageLoader imgLoader ;
	List<PhotoBean> photosList ;
	/**
	 * Index in the adapter of the photo shown in the single view; swipes move it, and
	 * EditCaptionTask writes the edited bean back at this index.
	 */
	int currentPosition = 0 ;
	private String venueId, userId;
	private ProgressBar venuePhotoLoading ;
	/**
	 * Holds the running load or caption task, or null; the edit and report dialogs check it so
	 * they are not offered while one of these is in flight.
	 */
	private AsyncTask<?, ?, ?> currentTask = null ;
	/**
	 * Selects getVenuePhotos or getUserPhotos in the background load. When an extras bundle
	 * exists, it is overwritten by getBoolean, which yields false if the "venuePhotos" key is
	 * absent.
	 */
	boolean venuePhotos = true ;
	/**
	 * Reason code sent with a report: spam or nothing selected is 1, nudity 2, violence 3, illegal
	 * 4, unrelated 5.
	 */
	int reasonId = 1 ;
	View screenTitle ;
	private PhotoBean currentPhoto ;
	/**
	 * Static flag that any code can set; the next onResume reloads the list once and clears it.
	 */
	public static boolean refreshPhotos = false ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Built before the layout so onTouchEvent always has a detector to forward to.
		gestureScanner = new GestureDetector(this, simpleOnGestureListener);
		
		setContentView(R.layout.photos_list) ;
		photosGrid = (GridView) findViewById(R.id.gallery) ;
		venuePhoto = (ImageView) findViewById(R.id.venue_photo) ;
		venuePhotoLoading = (ProgressBar) findViewById(R.id.venue_photo_loading) ;
		caption = (TextView) findViewById(R.id.caption_text) ;
		emptyText = (TextView) findViewById(R.id.empty_photos) ;
		allButton = (ImageButton) findViewById(R.id.allButton) ;
	
		allButton.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// reset hides the single-photo view, caption, empty text and action buttons, and
				// the grid is then shown again.
				reset();
				photosGrid.setVisibility(View.VISIBLE);
			}
		});
		
		deleteButton = (ImageButton) findViewById(R.id.deleteButton) ;
		deleteButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				
				// The dialog cannot be dismissed with back, so one of the two buttons must be
				// pressed; "yes" deletes whatever currentPhoto is at that moment.
				AlertDialog.Builder builder = new AlertDialog.Builder(PhotosActivity.this);
				builder.setMessage(getString(R.string.delete_photo_confirmation_msg))
				       .setCancelable(false)
				       .setPositiveButton(getResources().getString(R.string.yes_button_string), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   
				        	   	new DeletePhotoTask().execute() ;
				           }
				       })
				       .setNegativeButton(getString(R.string.no_button_string), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		
		editButton = (ImageButton) findViewById(R.id.editButton) ;
		editButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Prefills the dialog with the current caption; if currentPhoto is null the field
				// starts empty.
				if(currentTask == null) {
					final Dialog dialog = new Dialog(PhotosActivity.this) ;
					dialog.setContentView(R.layout.edit_caption_dialog);
					dialog.setTitle(getString(R.string.edit_caption_title)); 
					dialog.setOwnerActivity(PhotosActivity.this) ;
					final EditText captionText = (EditText) dialog.findViewById(R.id.edit_caption_text) ;
					if(currentPhoto != null) {
						captionText.setText(currentPhoto.getCaption());
					}
					Button btnPost = (Button) dialog.findViewById(R.id.submit_button) ;
					btnPost.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
								// Stored in currentTask so no second edit or report dialog opens
								// until onPostExecute clears it.
								currentTask = new EditCaptionTask().execute(captionText.getText().toString()) ;
								
								dialog.dismiss() ;			
						}
					});
					
					dialog.show();
				}				
			}
		});
		
		reportButton = (ImageButton) findViewById(R.id.reportButton) ;
		reportButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(PhotosActivity.this);
				builder.setMessage(getString(R.string.report_photo_confirmation_msg))
				       .setCancelable(false)
				       .setPositiveButton(getResources().getString(R.string.yes_button_string), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				        	   
				        	   		// The reason dialog opens only after the confirmation, and
				        	   		// only while no load or caption task is running.
				        	   		if(currentTask == null) {
				        	   			final Dialog reportDialog = new Dialog(PhotosActivity.this) ;
				        	   			reportDialog.setContentView(R.layout.report_photo_dialog);
				        	   			reportDialog.setTitle(getString(R.string.report_photo_reason_title)); 
				        	   			reportDialog.setOwnerActivity(PhotosActivity.this) ;
				        	   			final RadioGroup rg = (RadioGroup) reportDialog.findViewById(R.id.report_photo_group);
				        	   		
				        	   			Button submitButton = (Button) reportDialog.findViewById(R.id.submit_button) ;
				        	   			submitButton.setOnClickListener(new OnClickListener() {
				        	   				public void onClick(View v) {
				        	   					// Read the reason the user picked when submitting
				        	   					switch (rg.getCheckedRadioButtonId()) {
												// The default case shares code 1 with spam, so
												// submitting with no button checked (id -1) reports
												// as spam.
												case R.id.spam:
												default:
													reasonId = 1 ;
													break; 
												case R.id.nudity:
													reasonId = 2 ;
													break;
												case R.id.violence:
													reasonId = 3 ;
													break;
												case R.id.illegal:
													reasonId = 4 ;
													break;
												case R.id.unrelated:
													reasonId = 5 ;
													break;
												}
				        	   					// The reason is read before the dialog is cancelled,
				        	   					// then handed to the task as its only parameter.
				        	   					reportDialog.cancel();
				        	   					new ReportPhotoTask().execute(reasonId) ;			 		
				        	   				}
				        	   			});
				        	   			reportDialog.show();
				        	   		}
				           }
				       })
				       .setNegativeButton(getString(R.string.no_button_string), new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       });
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		
		screenTitle = findViewById(R.id.screen_title) ;
		// A non-null parent means this activity is embedded in another activity, which supplies
		// its own title, so the local title is hidden.
		if(getParent() == null) {
			screenTitle.setVisibility(View.VISIBLE) ;
		} else {
			screenTitle.setVisibility(View.GONE) ;
		}

		imgLoader = new ImageLoader(this);
		
		// Must run before the task starts because doInBackground reads venueId, userId and
		// venuePhotos.
		loadIntentBundle() ;
		
		currentTask = new GetVenuePhotosTask().execute() ;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Disable screen rotation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
	private GestureDetector gestureScanner;
	
	/**
	 * Thresholds in pixels and pixels per second: a fling counts only if it moves more than 120 px
	 * horizontally faster than 200 px/s.
	 */
	int swipe_Min_Distance = 120;
    int swipe_Min_Velocity = 200;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	  return gestureScanner.onTouchEvent(event);
	}
	
	GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {

		@Override
        public boolean onDown(MotionEvent e) {
            // Claiming the down event keeps the detector receiving the gesture, so onFling can
            // fire.
            return true;
        }
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;
			// Example: a fling from x=400 to x=200 at velocityX -500 gives distance 200 > 120 and
			// speed 500 > 200; since 400 > 200 it is right to left and advances to the next photo.
			float distanceX = Math.abs(e1.getX() - e2.getX());
			if ((Math.abs(velocityX) > swipe_Min_Velocity) && (distanceX > swipe_Min_Distance)) {
				if (e1.getX() > e2.getX()) {
					Log.d("fling","right to left");
					moveToRight();
				} else {
					Log.d("fling","left to right");
					moveToLeft();
				}
				result = true;
			}
			return result;
		};
	};
	
	/**
	 * Acts only in the single-photo view and stops at the last index with no wrap-around: with 5
	 * photos at position 4, nothing happens.
	 */
	private void moveToRight() {
		if(venuePhoto.getVisibility() == View.VISIBLE) {
			int nextPos = currentPosition + 1 ;
			if(nextPos < adapter.getCount()) {
				currentPosition = nextPos ;
				showPhoto((PhotoBean) adapter.getItem(currentPosition)) ;
				
			}
		}
		
	}
	
	/**
	 * Mirror of moveToRight; at position 0 a left-to-right fling is ignored.
	 */
	private void moveToLeft() {
		if(venuePhoto.getVisibility() == View.VISIBLE) {
			int prePos = currentPosition - 1 ;
			if(prePos >= 0) {
				currentPosition = prePos ;
				showPhoto((PhotoBean) adapter.getItem(currentPosition)) ;
				
			}
		}
	}
	
	private void showPhoto(PhotoBean photo) {
		// Set first because the delete, edit and report tasks take the photo id from currentPhoto.
		currentPhoto = photo ;
		
		photosGrid.setVisibility(View.GONE) ;
		venuePhoto.setVisibility(View.VISIBLE) ;
		// Mutates the shared bean so the image loader fetches the large original rather than the
		// grid-sized image.
		photo.setImageSize(".orig");
		photo.setType(PhotoBean.VENUE_lARGE_PHOTO) ;
		venuePhoto.setTag(photo);	
		
		// Full display width by half display height; on a 480x800 screen the photo area is 480x400
		// and the image is fitted inside it.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight() / 2);
		venuePhoto.setLayoutParams(layoutParams);
		venuePhoto.setScaleType(ScaleType.FIT_CENTER);
		
		venuePhotoLoading.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams layoutParamsLoading = (RelativeLayout.LayoutParams) venuePhotoLoading.getLayoutParams();
		// Centres the spinner horizontally from its current width and puts its top at half the
		// photo height, 200 px in the example above.
		layoutParamsLoading.setMargins(layoutParams.width / 2 - venuePhotoLoading.getWidth() / 2, layoutParams.height / 2, 0, 0);
		
		// The spinner stays up until the loader reports completion.
		imgLoader.displayImage(photo, venuePhoto, new ImageLoadingListener() {
			@Override
			public void onImageLoadingComplete() {
				venuePhotoLoading.setVisibility(View.GONE);
			}
		});
		// Captions are drawn with the Arabic typeface after reshaping; an empty or null caption
		// hides the view with INVISIBLE, keeping its space in the layout.
		if(photo.getCaption() != null && !photo.getCaption().equals("")) {
			caption.setTypeface(ArabicStyle.getTypeface());
			caption.setText(ArabicStyle.reshape(photo.getCaption()));
			caption.setVisibility(TextView.VISIBLE) ;
		} else {
			caption.setVisibility(TextView.INVISIBLE) ;
		}
		
		// Delete and edit appear only when the photo's owner is the signed-in user; report and the
		// back-to-grid button are always shown.
		if(photo.getUserId().equals(((IntafeenApplication)getApplication()).getCurrentUserId()))
		{
			deleteButton.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.VISIBLE);
		}
		else
		{
			deleteButton.setVisibility(View.GONE);
			editButton.setVisibility(View.GONE);
		}
		
			reportButton.setVisibility(View.VISIBLE);
		
		allButton.setVisibility(View.VISIBLE) ;
	}
	
	 @Override
	    protected void onResume() {
	        super.onResume();
	        // Reloads only when the flag was raised, then lowers it so later resumes do not reload
	        // again.
	        if (refreshPhotos)
	        {
	        	refresh();
	        	refreshPhotos = false;
	        }
	 }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.option_menu, menu);
	    return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu (Menu menu) {
			// Runs each time the menu is about to show, so the search item inflated from the
			// shared menu never appears here.
			menu.removeItem(R.id.menu_item_search) ;
		return super.onPrepareOptionsMenu(menu) ;
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Handle item selection
	    switch (item.getItemId()) {
	    	// Refresh reloads the whole list and returns to the grid through showPhotos.
	    	case R.id.menu_item_refresh:
	    		refresh() ;
	    		break ;
	    }
		return super.onMenuItemSelected(featureId, item);
	}
	
	private void refresh() {
		currentTask = new GetVenuePhotosTask().execute();
	}
	
	private void loadIntentBundle() {
		Bundle extras = getIntent().getExtras() ;
		
		if(extras != null) {
			// Keys read from the launching intent; without extras, the ids stay null and
			// venuePhotos stays true.
			venueId = extras.getString("id") ;
			venuePhotos = extras.getBoolean("venuePhotos") ;
			userId = extras.getString("userId") ;
		}
	}
	
	private void reset() {
		venuePhoto.setVisibility(View.GONE) ;
		caption.setVisibility(View.GONE) ;
		emptyText.setVisibility(View.GONE) ;
		allButton.setVisibility(View.GONE) ;
		deleteButton.setVisibility(View.GONE);
		editButton.setVisibility(View.GONE);
			reportButton.setVisibility(View.GONE);
	}
	
	private void showPhotos(final List<PhotoBean> result) {
		// Reset gallery and view
		reset() ;
		
		// A null or empty result shows the empty-photos text instead of the grid.
		if(result != null && result.size() > 0) {
			photosList = result ;
			adapter = new GalleryImageAdapter(this) ;
			adapter.setData(photosList);
			photosGrid.setAdapter(adapter);
			photosGrid.setVisibility(View.VISIBLE) ;
			photosGrid.setOnItemClickListener(new OnItemClickListener() {
				public void onItemClick(AdapterView parent, View v, int position, long id) {
					// Looks up the clicked item in the result list captured here, which is the
					// same list handed to the adapter.
					PhotoBean photo = result.get(position) ;
					if(photo != null) {
						currentPosition = position ;
						showPhoto(photo) ;
					}
				}
			});

			// Opens a specific photo when the intent names one. The probe bean carries only the
			// id, so the match relies on how PhotoBean defines equality.
			String photoId = getIntent().getStringExtra("photo_id");
			if (photoId != null && photosList.contains(new PhotoBean(photoId, null, null, null, null))) {
				showPhoto(adapter.getItemById(photoId));
				// Sets position after showPhoto has set currentPhoto, so swipes continue from the
				// opened photo.
				currentPosition = photosList.indexOf(currentPhoto);
			}
			
		} else {
			emptyText.setVisibility(View.VISIBLE) ;
		}
		
	}
	
	private class GetVenuePhotosTask extends AsyncTask<String, Void, List<PhotoBean>> {
		ProgressDialog dialog ;
		
		@Override
		protected void onPreExecute() {
			if(dialog != null) {
				dialog.cancel() ;
			}
			
			// Indeterminate and not cancelable, so the user waits for the load to finish.
			dialog = ProgressDialog.show( PhotosActivity.this, getResources().getString(R.string.loading_title), getResources().getString(R.string.loading_msg), true, false);
		}
		
		@Override
		protected List<PhotoBean> doInBackground(String... params) {
			
			// Runs on a worker thread; the result goes to onPostExecute on the UI thread.
			if(venuePhotos)
				return ((IntafeenApplication)getApplication()).getIntafeenAPI().getVenuePhotos(venueId);
			else
				return ((IntafeenApplication)getApplication()).getIntafeenAPI().getUserPhotos(userId);
			
		}
		
		@Override
		public void onPostExecute(List<PhotoBean> result) {
			// Cleared before anything else so edits and reports are allowed again whatever the
			// outcome.
			currentTask = null ;
			if(dialog != null) {
				dialog.cancel() ;
				dialog = null ;
			}
			
			// Failure is read from the application-wide connectionFailed flag; on failure the
			// current screen is left as it was.
			if(IntafeenApplication.connectionFailed) {
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.connection_error_msg), Toast.LENGTH_SHORT);
				toast.show();
			} else {
				showPhotos(result) ;
			}
		}
	}
	
	// Task for report photo
	private class ReportPhotoTask extends AsyncTask<Integer, Void, Boolean> {
		ProgressDialog dialog ;
		
		@Override
		protected void onPreExecute() {
			if(dialog != null) {
				dialog.cancel() ;
			}
			
			dialog = ProgressDialog.show(PhotosActivity.this, getString(R.string.loading_title), getString(R.string.loading_msg), true, false);
		}
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			// This local shadows the field of the same name; the value is whatever the reason
			// dialog passed in.
			int reasonId = params[0] ;
			// With no current photo, an empty id is sent to the API.
			String photoId = "";
			if(currentPhoto != null)
			{
				photoId = currentPhoto.getPhotoId() ;
			}
			
			return ((IntafeenApplication)getApplication()).getIntafeenAPI().reportPhoto(photoId, reasonId) ;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			currentTask = null ;
			if(dialog != null) {
				dialog.cancel() ;
			}
			
			// A null result is treated like a lost connection, while false means the server
			// refused and the user is asked to retry.
			if(IntafeenApplication.connectionFailed || result == null) {
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.connection_error_msg), Toast.LENGTH_SHORT);
				toast.show();
			} else {
				if(result) {
					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.report_photo_success_msg), Toast.LENGTH_SHORT);
					toast.show();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.retry_error_msg), Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}
	}
	
	// Task for edit caption
	private class EditCaptionTask extends AsyncTask<String, Void, Boolean> {
		ProgressDialog dialog ;
		String captionStr = "" ;
		@Override
		protected void onPreExecute() {
			if(dialog != null) {
				dialog.cancel() ;
			}
			
			dialog = ProgressDialog.show(PhotosActivity.this, getString(R.string.loading_title), getString(R.string.loading_msg), true, false);
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			// Kept in a field so onPostExecute can apply the same text on success.
			captionStr = params[0] ;
			String photoId = "";
			if(currentPhoto != null)
			{
				photoId = currentPhoto.getPhotoId() ;
			}
			return ((IntafeenApplication)getApplication()).getIntafeenAPI().editPhotoCaption(photoId, captionStr) ;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			currentTask = null ;
			if(dialog != null) {
				dialog.cancel() ;
			}
			
			if(IntafeenApplication.connectionFailed || result == null) {
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.connection_error_msg), Toast.LENGTH_SHORT);
				toast.show();
			} else {
				if(result) {
					// Updates the bean and its adapter entry at currentPosition so the grid and
					// later swipes show the new caption.
					currentPhoto.setCaption(captionStr) ;
					((GalleryImageAdapter) photosGrid.getAdapter()).setItem(currentPosition, currentPhoto);
					// An empty caption clears and hides the caption view, matching how showPhoto
					// treats empty captions.
					if(captionStr != null && !captionStr.equals("")) {
						caption.setText(ArabicStyle.reshape(captionStr)) ;
						caption.setVisibility(TextView.VISIBLE) ;
					} else {
						caption.setText("") ;
						caption.setVisibility(TextView.INVISIBLE) ;
					}
					
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.retry_error_msg), Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}
	}
	
	//Task for delete photo
	private class DeletePhotoTask extends AsyncTask<String, Void, Boolean> {
		ProgressDialog dialog ;
		
		@Override
		protected void onPreExecute() {
			if(dialog != null) {
				dialog.cancel() ;
			}
			
			dialog = ProgressDialog.show(PhotosActivity.this, getString(R.string.loading_title), getString(R.string.loading_msg), true, false);
		}
		
		@Override
		protected Boolean doInBackground(String... params) {
			String photoId = "";
			if(currentPhoto != null)
			{
				photoId = currentPhoto.getPhotoId() ;
			}
			return ((IntafeenApplication)getApplication()).getIntafeenAPI().deletePhoto(photoId);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			currentTask = null ;
			if(dialog != null) {
				dialog.cancel() ;
			}
			
			if(IntafeenApplication.connectionFailed || result == null) {
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.connection_error_msg), Toast.LENGTH_SHORT);
				toast.show();
			} else {
				if(result) {
					((GalleryImageAdapter) photosGrid.getAdapter()).removeElement(currentPhoto);
					
					reset();
					
					if(((GalleryImageAdapter) photosGrid.getAdapter()).isEmpty()) {
						emptyText.setVisibility(View.VISIBLE) ;
					} else {
						photosGrid.setVisibility(View.VISIBLE) ;
					}
						
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.retry_error_msg), Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}
	}
	
}
