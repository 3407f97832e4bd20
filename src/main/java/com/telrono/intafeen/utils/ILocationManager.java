/*
 * Contract for one-shot, timed and continuous location requests, where the registering calls
 * return the providers in use as bit flags.
 */
package com.telrono.intafeen.utils;

import android.location.Location;

import com.telrono.intafeen.utils.IntafeenLocationManager.IntafeenLocationListener;

public interface ILocationManager {
	public final static int GPS_PROVIDER = 1;
	public final static int NETWORK_PROVIDER = 2;
	/**
	 * The constants are separate bits, so OR-ing GPS and network gives 3 and either one can be
	 * tested with &.
	 */
	public final static int GPS_AND_NETWORK_PROVIDER = GPS_PROVIDER | NETWORK_PROVIDER; 
	
	public Integer getLocation(IntafeenLocationListener result, Integer timeOut);
	public Integer getLocation(IntafeenLocationListener result);
	
	public Integer registerLocationListener(IntafeenLocationListener result);
	
	public void releaseListener(IntafeenLocationListener result);
	
	public Location getLastKnownLocation();
}
