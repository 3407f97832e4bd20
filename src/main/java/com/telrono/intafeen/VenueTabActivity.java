/*
 * Hosts the venue screens as five tabs (details, photos, location, tips and who's here), each an
 * activity started from an intent. onCreate reads the venue id, name and coordinates from its own
 * intent. It passes the id to the details, photos, tips and who's-here tabs, the name to the
 * details tab and the coordinates to the location tab. An optional photo_id extra is forwarded to
 * the photos tab and makes it the opening tab. Each tab indicator is built by
 * createTabWidgetIndicator from a title and an icon.
 */
package com.telrono.intafeen;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

public class VenueTabActivity extends TabActivity {
    private String id = null;
    private String venueName = null;
    /**
     * Zero means no coordinates: both stay 0 unless the intent carries latitude and longitude
     * together.
     */
    private Double venueLat = 0d;
    private Double venueLong = 0d;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs);
        TabHost tabHost = getTabHost();
        loadIntentBundle();

        Drawable imgIndicator=getResources().getDrawable(R.drawable.details_icon_selector);
        // venue info tab
        Intent intent = new Intent().setClass(this, VenueInfoActivity.class);
        Bundle extras = new Bundle();
        extras.putString("id", id);
        extras.putString("name", venueName);
        
        intent.putExtras(extras);
        TabHost.TabSpec spec = tabHost.newTabSpec("details").setContent(intent);
        spec.setIndicator(createTabWidgetIndicator(getString(R.string.details_tab_title), 
        		imgIndicator));
        tabHost.addTab(spec);
       
        // photos tab
        intent = new Intent().setClass(this, PhotosActivity.class);
        // Added before putExtras, which merges the bundle into the intent's existing extras, so
        // photo_id is kept alongside the id.
        String photoId = getIntent().getStringExtra("photo_id");
        if (photoId != null)
        	intent.putExtra("photo_id", photoId);
        
        extras = new Bundle();
        extras.putString("id", id);
        extras.putBoolean("venuePhotos", true);
        intent.putExtras(extras);
        spec = tabHost.newTabSpec("photos").setContent(intent);
        imgIndicator=getResources().getDrawable(R.drawable.photos_icon_selector);
        spec.setIndicator(createTabWidgetIndicator(getString(R.string.photos_tab_title), 
        		imgIndicator));
        tabHost.addTab(spec);
 
        // location tab
        intent = new Intent().setClass(this, LocationActivity.class);
        // Coordinates reach the location tab only if at least one is non-zero. For example, (0, 0)
        // leaves LocationActivity with no extras, while (24.7, 0) passes both values.
        if (!venueLat.equals(0d) || !venueLong.equals(0d))
        {
	        extras = new Bundle();
	        extras.putDouble("latitude", venueLat);
	        extras.putDouble("longitude", venueLong);
	        intent.putExtras(extras);
        }
        spec = tabHost.newTabSpec("location").setContent(intent);
        imgIndicator=getResources().getDrawable(R.drawable.location_icon_selector);
        spec.setIndicator(createTabWidgetIndicator(getString(R.string.location_tab_title), 
        		imgIndicator));
      
        tabHost.addTab(spec);
        
        // tips tab
        intent = new Intent().setClass(this, TipsActivity.class);
        extras = new Bundle();
        extras.putString("id", id);
        intent.putExtras(extras);
        spec = tabHost.newTabSpec("tips").setContent(intent);
        imgIndicator = getResources().getDrawable(R.drawable.tips_icon_selector);
        spec.setIndicator(createTabWidgetIndicator(getString(R.string.tips_tab_title), 
        		imgIndicator));
        tabHost.addTab(spec);

        // who's here tab
        intent = new Intent().setClass(this, WhosHereActivity.class);
        extras = new Bundle();
        extras.putString("id", id);
        intent.putExtras(extras);
        spec = tabHost.newTabSpec("whoshere").setContent(intent);
        imgIndicator = getResources().getDrawable(R.drawable.whoshere_icon_selector);
        spec.setIndicator(createTabWidgetIndicator(getString(R.string.here_tab_title), 
        		imgIndicator));
        tabHost.addTab(spec);
        
        // Index 1 is the photos tab, the second one added, so the order of the addTab calls above
        // fixes these indices.
        if (photoId != null)
        	tabHost.setCurrentTab(1);
        else
        	tabHost.setCurrentTab(0);
    }
	
	 private void loadIntentBundle()
	 {
	     Bundle extras = getIntent().getExtras();
	     if (extras!= null)
	     {
	    	 venueName = extras.getString("name");
	    	 id = extras.getString("id");
	    	 // Both keys must be present; with only one of them, the coordinates stay 0, 0.
	    	 if (extras.containsKey("latitude") && extras.containsKey("longitude"))
	    	 {
		    	 venueLat = extras.getDouble("latitude");
		    	 venueLong = extras.getDouble("longitude");
	    	 }
	     }
	 }
	
	/**
	 * Inflates a fresh tab_widget view with no parent, sets the icon as the image's background and
	 * the title as its text.
	 */
	private View createTabWidgetIndicator(String title, Drawable icon)
    {
          View view = LayoutInflater.from(this).inflate(R.layout.tab_widget, null);
          ImageView image = (ImageView)view.findViewById(R.id.tab_image);
          image.setBackgroundDrawable(icon);
          TextView text = (TextView)view.findViewById(R.id.tab_text);
          text.setText(title);
          return view;
   }

}
