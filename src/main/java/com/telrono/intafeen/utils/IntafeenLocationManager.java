/*
 * Wraps Android's LocationManager so that every registered IntafeenLocationListener receives each
 * fix from GPS or the network. registerLocationListener adds a listener and requests updates from
 * the enabled providers, returning them as GPS_PROVIDER and NETWORK_PROVIDER bits. releaseListener
 * removes a listener and stops updates once none remain. The timed getLocation also arms a Timer
 * that delivers the newest last-known location if no fix arrives first, and any real fix cancels
 * that timer.
 */
package com.telrono.intafeen.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class IntafeenLocationManager implements ILocationManager {

	public static interface IntafeenLocationListener {
		public abstract void onUpdateLocation(Location location);
	}
	
	/**
	 * Refreshed on each provider check; a check that throws leaves the previous value in place.
	 */
	private boolean gps_enabled = false;
	private boolean network_enabled = false;
	/**
	 * Holds the last delivered location and is what getLastKnownLocation returns when neither
	 * provider has a cached fix.
	 */
	private Location lastKnownLocation = null;
	private LocationManager lm;
	private ArrayList<IntafeenLocationListener> listeners = new ArrayList<IntafeenLocationListener>();	
	private Context context=null;
	/**
	 * Only the latest timeout timer is kept, so a second timed getLocation cancels the first.
	 */
	private Timer timer1;
	
	/**
	 * Zero interval and zero distance request updates as often as the providers produce them.
	 */
	private static long DEFAULT_MIN_TIME = 0;
	private static float DEFAULT_MIN_DISTANCE = 0;

	private float minDistance;
	private long minTime;
	
	public IntafeenLocationManager(Context context, long minTime, float minDistance) {
		super();
		this.minDistance = minDistance;
		this.minTime = minTime;
		this.context = context;
	}

	public IntafeenLocationManager(Context context)
	{
		this.minDistance = DEFAULT_MIN_DISTANCE;
		this.minTime = DEFAULT_MIN_TIME;
		this.context = context;
	}
	
	@Override
	public Integer getLocation(IntafeenLocationListener result, Integer timeOut) {
		
		// timeOut is a delay in milliseconds for Timer.schedule and is auto-unboxed, so null
		// throws NullPointerException after the listener is already registered.
		Integer provider = registerLocationListener(result);
		//start timer and schedule task to getLastLocation 
		if(this.timer1 != null)
			this.timer1.cancel();
		this.timer1 = new Timer();
		this.timer1.schedule(new GetLastLocation(),timeOut); 
		
		return provider;
	}
	
	@Override
	public Integer getLocation(IntafeenLocationListener result) {
		return registerLocationListener(result);
	}
	
	class GetLastLocation extends TimerTask {
	    /**
	     * Runs on the Timer's own thread, so on timeout the listeners are called there rather than
	     * on the main thread. The location passed may be null if nothing was ever found.
	     */
	    public void run() {
	        Location location = getLastKnownLocation();
	        onLocationChanged(location);
	    }
	}
	
	@Override
	public synchronized Location getLastKnownLocation() {
	    
		// lm is fetched lazily, so this works before any listener has registered.
		if(lm == null)
	    	lm=(LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	    try{
	      gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	    }catch(Exception ex){}
	    try{
	      network_enabled=lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	    }catch(Exception ex){}
	        
	    Location gps_loc = null, net_loc = null;
	    if(gps_enabled)
	    {
	      gps_loc=lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	      if(gps_loc != null) Log.d("IntafeenLocationManager", "last know location through GPS lat="+gps_loc.getLatitude() + "lang="+gps_loc.getLongitude());
	    }
	    if(network_enabled)
	    {
	       net_loc=lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	      if(net_loc != null) Log.d("IntafeenLocationManager", "last know location through Network lat="+net_loc.getLatitude() + "lang="+net_loc.getLongitude());
	    }
	    // When both fixes exist, the newer by getTime wins: a GPS fix from 10 minutes ago loses to
	    // a network fix from 1 minute ago.
	    if(gps_loc != null && net_loc != null)
	    {
	      if(gps_loc.getTime() > net_loc.getTime())
		        lastKnownLocation = gps_loc;
	      else
	        lastKnownLocation = net_loc;
	    }
	    else if(gps_loc != null)
	    {
	    	lastKnownLocation = gps_loc;
	    }
	    else if(net_loc != null)
	    {
	    	lastKnownLocation = net_loc;
	    }

	    return lastKnownLocation;
	}

	@Override
	public synchronized Integer registerLocationListener(IntafeenLocationListener result) {
		
		// Duplicate listeners are ignored, but provider updates are requested again on every call.
		if(!listeners.contains(result))
			listeners.add(result);
				
	    if(lm == null)
	    	lm = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	    
	    // Bit mask result: 0 for none, 1 for GPS, 2 for network, 3 for both.
	    Integer provider = 0x00;
	    
	    try{
	      gps_enabled=lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	    }catch(Exception ex){}
	    try{
	      network_enabled=lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	    }catch(Exception ex){}

	    if(!gps_enabled && !network_enabled)
	    	Log.d("LocationManager", "Both GPS, Network are not enabled ..");
	    if(gps_enabled) {	    	
	    	// Both providers report into this class's two LocationListener fields, which all
	    	// registered listeners share.
	    	lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, minDistance, locationListenerGps);
	    	provider |= GPS_PROVIDER;
	    }
	    if(network_enabled){	    	
	    	lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, locationListenerNetwork);
	    	provider |= NETWORK_PROVIDER;
	    }
	    
	    Log.d("IntafeenLocationManager", "Provider returned = " + provider);
	    return provider;
	}

	@Override
	public synchronized void releaseListener(IntafeenLocationListener result) {		
		// Updates stop only when the last listener leaves; the catch also covers lm still being
		// null if nothing was ever registered.
		listeners.remove(result);
	       try{
	    	   if(listeners.size() <= 0){ 
	    		   Log.d("IntafeenLocationManager", "remove updates from both GPS, Network");
	    		   lm.removeUpdates(locationListenerGps);
	    		   lm.removeUpdates(locationListenerNetwork);
	    	   }
	       } catch(Exception ex){}
	}

	/**
	 * Every fix, whether from either provider or from the timeout task, replaces
	 * lastKnownLocation, stops any pending timeout and is passed to all listeners in registration
	 * order.
	 */
	private synchronized void onLocationChanged(Location location) {
	      lastKnownLocation = location;
	      
	      // cancel the timer
	      if(this.timer1 != null) {
	    	  this.timer1.cancel();
	      }
	      
	      // notify the listeners, from a copy so that a listener may release itself on its fix
	      for(IntafeenLocationListener locationListner:new ArrayList<IntafeenLocationListener>(listeners)) {	    	  
		     		locationListner.onUpdateLocation(location);		       
		  }
	}
	
	/**
	 * Forwards GPS fixes to the outer onLocationChanged and ignores provider status callbacks.
	 */
	LocationListener locationListenerGps = new LocationListener() {
	    public void onLocationChanged(Location location) {	
	      Log.d("IntafeenLocationManager", "refresh location through GPS");
	      IntafeenLocationManager.this.onLocationChanged(location);
	    }
	    public void onProviderDisabled(String provider){}
	    public void onProviderEnabled(String provider){}
	    public void onStatusChanged(String provider, int status, Bundle extras){}
	  };

	  /**
	   * Forwards network fixes the same way, so listeners cannot tell which provider sent a
	   * location.
	   */
	  LocationListener locationListenerNetwork = new LocationListener() {
	    public void onLocationChanged(Location location) {
	      Log.d("IntafeenLocationManager", "refresh location through Network");
	      IntafeenLocationManager.this.onLocationChanged(location);
	    }
	    public void onProviderDisabled(String provider){}
	    public void onProviderEnabled(String provider){}
	    public void onStatusChanged(String provider, int status, Bundle extras){}
	  };
}
