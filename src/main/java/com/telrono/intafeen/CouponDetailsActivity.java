package com.telrono.intafeen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.telrono.intafeen.beans.CouponBean;
import com.telrono.intafeen.beans.RedeemBean;
import com.telrono.intafeen.utils.ILocationManager;
import com.telrono.intafeen.utils.ImageLoader;
import com.telrono.intafeen.utils.IntafeenLocationManager;

/**
 * Activity that shows the details of a specific coupon.
 *
 */
public class CouponDetailsActivity 
	extends TrackedActivity
	implements IntafeenLocationManager.IntafeenLocationListener {
	private String couponId;
	/**
	 * Boolean specifying if the current coupon is in the user's wallet or not.
	 */
	private boolean inWallet = false;
	/**
	 * Boolean specifying if the coupon is redeemable or not.
	 */
	private boolean redeemable = false;
	AsyncTask<?, ?, ?> currentTask = null;
	Dialog progressDialog = null;

	private Location lastKnownLocation = null;
	protected ILocationManager locationManager = null;

	/**
	 * Called when the activity is starting.  This is where
	 * most initialization should go: calling 
	 * {@link #setContentView(int)} to inflate the activity's UI, using
	 * {@link #findViewById(int)} to programmatically interact with widgets
	 * in the UI, calling
	 * {@link #managedQuery(android.net.Uri, String[], String, String[], String)}
	 * to retrieve cursors for accessing data from your application's
	 * content provider, etc.
	 *
	 * <p><em>Derived classes must call through to the super class's
	 * implementation of this method.  If they do not, an exception will
	 * be thrown.</em></p>
	 *
	 * @param savedInstanceState If the activity is being re-initialized
	 * after previously being shut down then this Bundle contains the data it most
	 * recently supplied in {@link #onSaveInstanceState}.  <b><i>Note: Otherwise it is null.</i></b>
	 *
	 * @see #onStart
	 * @see #onSaveInstanceState
	 * @see #onRestoreInstanceState
	 * @see #onPostCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.coupon_info);
		super.onCreate(savedInstanceState);
		loadIntentBundle();
		//Run the Async task to fetch the coupon details
		currentTask = new CouponDetailsTask().execute(couponId);
	}

	/**
	 * Load the extras bundle from the intent and get the
	 * coupon details, for instance, the coupon ID, and
	 * if the coupon is redeemable or not.  
	 */
	private void loadIntentBundle() {
		Bundle b = getIntent().getExtras();
		if (b != null) {
			couponId = b.getString("id");
			inWallet = b.getBoolean("inWallet");
			redeemable = b.getBoolean("redeemable");
		}

	}

	/**
	 * Registers this activity for location updates and keeps the last known location.
	 */
	private void registerLocationListener() {
		locationManager = ((IntafeenApplication)getApplication()).getLocationManager();
		lastKnownLocation = locationManager.getLastKnownLocation();
		Integer acc = locationManager.getLocation(this, 30);
		if (acc != null) {
			Log.d("VenueInfoActivity", "Location Manager " + acc);
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(getString(R.string.error_cannot_read_location));
			dialog.show();
		}
	}

	/**
	 * Called when the activity will start interacting with the user.
	 * At this point your activity is at the top of the activity stack,
	 * with user input going to it.
	 *
	 * <p><em>Derived classes must call through to the super class's
	 * implementation of this method.  If they do not, an exception will
	 * be thrown.</em></p>
	 *
	 * @see #onRestoreInstanceState
	 * @see #onRestart
	 * @see #onPause
	 */
	@Override
	protected void onResume() {
		registerLocationListener();
		super.onResume();
	}

	/**
	 * Perform any final cleanup before an activity is destroyed.  This can happen either because the activity is finishing 
	 * (someone called {@link #finish} on it, or because the system is 
	 * temporarily destroying this instance of the activity to save space.  
	 * You can distinguish between these two scenarios with the {@link #isFinishing} method.
	 *
	 * <p><em>Derived classes must call through to the super class's
	 * implementation of this method.  If they do not, an exception will
	 * be thrown.</em></p>
	 *
	 * <p><b>Note:</b> do not count on this method
	 * being called as a place for saving data! For example, if
	 * an activity is editing data in a content provider, those edits
	 * should be committed in either {@link #onPause} or
	 * {@link #onSaveInstanceState}, not here.</p>
	 */
	@Override
	protected void onDestroy() {
		if (locationManager != null) { 
			locationManager.releaseListener(this);
			locationManager = null;
		}
		if (currentTask != null) currentTask.cancel(true);
		if (progressDialog != null && progressDialog.isShowing()) progressDialog.cancel();
		super.onDestroy();
	
	}

	/**
	 * Called as part of the activity lifecycle when an activity is going
	 * into the background, but has not (yet) been killed.  The counterpart
	 * to {@link #onResume}. When activity B is launched in front of activity A,
	 * this callback will be invoked on A.  B will not be created until A's
	 * {@link #onPause} returns, so be sure to not do anything lengthy here.
	 *
	 * <p>This callback is mostly used for saving any persistent state the
	 * activity is editing, to present a "edit in place" model to the user and
	 * making sure nothing is lost if there are not enough resources to start
	 * the new activity without first killing this one.  This is also a good
	 * place to do things like stop animations and other things that consume a
	 * noticeable mount of CPU in order to make the switch to the next activity
	 * as fast as possible, or to close resources that are exclusive access
	 * such as the camera.
	 *
	 * <p>In situations where the system needs more memory it may kill paused
	 * processes to reclaim resources.  Because of this, you should be sure
	 * that all of your state is saved by the time you return from
	 * this function.  In general {@link #onSaveInstanceState} is used to save
	 * per-instance state in the activity and this method is used to store
	 * global persistent data (in content providers, files, etc.)
	 *
	 * <p>After receiving this call you will usually receive a following call
	 * to {@link #onStop} (after the next activity has been resumed and
	 * displayed), however in some cases there will be a direct call back to
	 * {@link #onResume} without going through the stopped state.
	 *
	 * <p><em>Derived classes must call through to the super class's
	 * implementation of this method.  If they do not, an exception will
	 * be thrown.</em></p>
	 *
	 * @see #onResume
	 * @see #onSaveInstanceState
	 * @see #onStop
	 */
	@Override
	protected void onPause() {
		if (locationManager != null) { 
			locationManager.releaseListener(this);
		}
		super.onPause();
	}

	/**
	 * Use the CouponBean and to populate the screen.
	 * @param result
	 */
	public void displayCoupon(CouponBean result) {
		if (result != null) {


			ImageLoader imgLoader = new ImageLoader(this);
			
			ImageView couponImage = (ImageView) findViewById(R.id.coupon_image);
			Button redeemButton = (Button) findViewById(R.id.redeem_coupon);
			TextView couponName = (TextView) findViewById(R.id.coupon_name);
			TextView vendorName = (TextView) findViewById(R.id.vendor_name);
			TextView couponExpiration = (TextView) findViewById(R.id.coupon_expiration_date);
			TextView couponDescription = (TextView) findViewById(R.id.coupon_description);
			TextView couponHowTo = (TextView) findViewById(R.id.coupon_howto_earn);
			TextView couponRedeemInst = (TextView) findViewById(R.id.coupon_redeem_inst);
			result.setImageSize(".96px");
			couponImage.setTag(result);
			imgLoader.displayImage(result, couponImage);
			couponName.setText(result.getName());
			vendorName.setText(result.getVendor().getName());
			couponExpiration.setText(result.getRedeemEndTime());
			couponDescription.setText(result.getDescription());
			couponHowTo.setText(result.getHowToEarn());
			couponRedeemInst.setText(result.getRedeemInstructions());
			if (inWallet && redeemable) {
				redeemButton.setVisibility(View.VISIBLE);
				redeemButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(CouponDetailsActivity.this)
						.setTitle(R.string.confirm_redeem)
						.setMessage(R.string.redeem_coupon_warning)
						.setPositiveButton(
							CouponDetailsActivity.this.getString(R.string.redeem_button_string),
							listener)
						.setNegativeButton(
							CouponDetailsActivity.this.getString(R.string.cancel_button_string),
							listener)
						.show();
					}
				});
			}
		}
	}
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which){
				case DialogInterface.BUTTON_POSITIVE: //case of confirm redeem
					currentTask = new RedeemCouponTask().execute(couponId);
					dialog.dismiss();
					break;
				case DialogInterface.BUTTON_NEUTRAL: //case of dismissing the redeem result
					dialog.dismiss();
					finish();
					break;
				default:
					dialog.dismiss();
					break;
			}
		}
	};
	/**
	 * Perform coupon details retrieval using AsyncTask in the background
	 *
	 */
	private class CouponDetailsTask extends AsyncTask<String, Void, CouponBean> {
		@Override
		protected void onPreExecute() {
			//starts the progress dialog and displays it
			if(progressDialog != null) {
				progressDialog.cancel();
			}
			progressDialog = ProgressDialog.show(CouponDetailsActivity.this, 
					getString(R.string.loading_title), 
					getString(R.string.loading_msg), 
					true, false);
		}

		@Override
		protected CouponBean doInBackground(String... params) {
			//The params should be the coupon ID
			return ((IntafeenApplication)getApplication()).getIntafeenAPI()
				.getCouponDetails(couponId);
		}

		@Override
		public void onPostExecute(CouponBean result) {
			currentTask = null;           	
	    	// Remove processing dialog if it is showing in the screen
			if (progressDialog != null && progressDialog.isShowing()) progressDialog.cancel();					
			if (IntafeenApplication.connectionFailed) {
				Toast toast = Toast.makeText(getApplicationContext(), 
						getString(R.string.connection_error_msg), 
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
				displayCoupon(result);
			}
        }
	}
	private class RedeemCouponTask extends AsyncTask<String, Void, RedeemBean> {
		@Override
		protected void onPreExecute() {
			//starts the progress dialog and displays it
			if(progressDialog != null) {
				progressDialog.cancel();
			}
			progressDialog = ProgressDialog.show(CouponDetailsActivity.this, 
					getString(R.string.redeem_loading_title), 
					getString(R.string.loading_msg), 
					true, false);
		}

		@Override
		protected RedeemBean doInBackground(String... params) {
			//The params should be the coupon ID
			return ((IntafeenApplication)getApplication()).getIntafeenAPI()
				.redeemCoupon(couponId, lastKnownLocation);
		}

		@Override
		public void onPostExecute(RedeemBean result) {
			currentTask = null;           	
	    	// Remove processing dialog if it is showing in the screen
			if (progressDialog != null && progressDialog.isShowing()) progressDialog.cancel();					
			if (IntafeenApplication.connectionFailed) {
				Toast toast = Toast.makeText(getApplicationContext(), 
						getString(R.string.connection_error_msg), 
						Toast.LENGTH_SHORT);
				toast.show();
			} else if (result != null) {
					if (result.isError()) {
						new AlertDialog.Builder(CouponDetailsActivity.this)
						.setTitle(R.string.error)
						.setMessage(
							CouponDetailsActivity.this.getString(R.string.redeem_error_msg))
						.setNegativeButton(
							CouponDetailsActivity.this.getString(R.string.dismiss_button_string),
							listener)
						.show();
					} else {
						String m = CouponDetailsActivity.this.getString(R.string.redeem_successful_msg);
						m += result.getCode();
						new AlertDialog.Builder(CouponDetailsActivity.this)
						.setTitle(R.string.coupon_redeemed)
						.setMessage(m)
						.setNeutralButton(
							CouponDetailsActivity.this.getString(R.string.dismiss_button_string),
							listener)
						.show();
					}
			} else {
				new AlertDialog.Builder(CouponDetailsActivity.this)
					.setTitle(R.string.error)
					.setMessage(
						CouponDetailsActivity.this.getString(R.string.redeem_error_msg))
					.setNegativeButton(
						CouponDetailsActivity.this.getString(R.string.dismiss_button_string),
						listener)
					.show();
			}
        }
	}

	@Override
	public void onUpdateLocation(Location location) {
		lastKnownLocation = location;
	}
}
