/*
 * Feed entry for a user uploading a photo, where the venue is read through the photo rather than
 * stored. The text is built from fixed English phrases, not string resources, and names the venue
 * when both a photo and its venue exist. The image type starts at 7, so the image is the photo's
 * own URL unless setImageType selects another type.
 */
package com.telrono.intafeen.beans.activities;

import com.telrono.intafeen.beans.ActivityBean;
import com.telrono.intafeen.beans.PhotoBean;
import com.telrono.intafeen.beans.UserBean;
import com.telrono.intafeen.beans.VenueBean;

public class PhotoActivityBean extends ActivityBean {

	private PhotoBean photo = null;
	private Integer imageType= VENUE_SMALL_PHOTO;
	private String activityType = null;
	
	PhotoActivityBean() {
		super();
	}

	public PhotoActivityBean(UserBean user, PhotoBean photo, Integer time) {
		super();
		this.user = user;
		this.photo = photo;
		this.time = time;
	}

	public VenueBean getVenue() {
		return photo != null ? photo.getVenue() : null;
	}

	@Override
	public String getType(){
		return "photo";
	}
	
	public void setType(String type){
		this.activityType = type;
	}

	@Override
	public String getActivityText() {
		String text = "";
		if(photo != null && photo.getVenue() != null){
			text += "uploaded new photo to " + photo.getVenue().getName();
		}
		else {
			text += "uploaded new photo";
		}
		return text;
	}

	@Override
	public String getImageUrl() {
		 
		String s = null;
		
		// Type 1 and any value other than 7 use the user's image URL, which is null when there is
		// no user.
		switch (getImageType())
		{
		case USER_PHOTO:
			s = user != null ? user.getImageUrl() : null ;
			break;
		case VENUE_SMALL_PHOTO:
			s = photo != null ? photo.getUrl() : null ;
			break;
		default:
			s = user != null ? user.getImageUrl() : null ;
			break;
		}
		
		return s;
	}

	@Override
	public int getImageType() {
		return imageType != null ? imageType : USER_PHOTO ;
	}
	
	public void setImageType(int imageType) {
		this.imageType = imageType;
	}

	public PhotoBean getPhoto() {
		return photo;
	}


}
