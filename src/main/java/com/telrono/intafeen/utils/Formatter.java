/*
 * Turns a count of seconds into a short relative-time string, using localized unit suffixes from
 * string resources.
 */
package com.telrono.intafeen.utils;

import com.telrono.intafeen.R;
import com.telrono.intafeen.beans.ActivityBean;

public class Formatter {
	
	/**
	 * Reports only the largest non-zero unit, truncated. For example, 90000 seconds is 1500
	 * minutes and 25 hours, which becomes 1 day with 1 hour left over, so the result is "1" plus
	 * days_text. Input under 60 gives seconds, such as "45" plus seconds_text. Null, zero or
	 * negative input gives an empty string. The method reads the static ActivityBean.context,
	 * which must already be set.
	 */
	public static String prettyDate(Integer totalSeconds){
		
		Integer weeks = 0;
		Integer days = 0;
		Integer hours = 0;
		Integer minutes = 0;
		
		if(totalSeconds != null) {
			minutes = (totalSeconds / 60);
			
			if(minutes > 0) {
				hours = (minutes / 60);
				
				if(hours > 0) {					
					minutes = (minutes % 60);
					days = (hours / 24);
					
					if(days > 0) {						
						hours = (hours % 24);
						weeks = (days / 7);						
						
						if(weeks > 0){		
							days = (days % 7);
						}
					}
				}				
			} 
		} 
		
		return (weeks > 0)?(weeks.toString()+ActivityBean.context.getString(R.string.weeks_text)):
			(days > 0)?(days.toString()+ActivityBean.context.getString(R.string.days_text)):
				(hours > 0)?(hours.toString()+ActivityBean.context.getString(R.string.hours_text)):
					(minutes > 0)?(minutes.toString()+ActivityBean.context.getString(R.string.minutes_text)):
						(totalSeconds != null && totalSeconds > 0)?(totalSeconds.toString()+ActivityBean.context.getString(R.string.seconds_text)):"";
		
	}
	
	public String prettyDistance(double meter) {
	
		return null;
			
	}	
	
}
