/*
 * Builds a user profile bean from a server reply whose "user" object carries the basic user fields
 * plus an optional checkin, badges, mayorships, status message, hometown and linked social
 * accounts. parse first turns that same "user" object into a UserBean through UserParser and wraps
 * it. It then fills each optional section only when its key is present, handing the checkin, badge
 * and venue lists to their own parsers. Free-text values go through ArabicStyle.reshape before
 * they are stored.
 */
package com.telrono.intafeen.api.parsers;

import android.util.Log;

import com.telrono.intafeen.beans.BadgeBean;
import com.telrono.intafeen.beans.HomeTown;
import com.telrono.intafeen.beans.UserBean;
import com.telrono.intafeen.beans.VenueBean;
import com.telrono.intafeen.beans.activities.CheckinActivityBean;
import com.telrono.intafeen.beans.activities.UserProfileBean;
import com.telrono.intafeen.utils.ArabicStyle;

import java.util.List;

import org.json.JSONObject;

public class UserProfileParser {

    public static final String JSON_MAYORSHIPS = "mayorships";
    private static final String JSON_USER_STATUS_MSG = "statusmsg";
    private static final String JSON_USER_HOME_TOWN = "hometown";
    private static final String JSON_USER_ALIASES = "aliases";
    private static final String JSON_USER_FACEBOOK = "facebook";
    private static final String JSON_USER_TWITTER = "twitter";

    /**
     * Once the bean is built, any later exception is only logged, so the caller gets a partly
     * filled profile rather than null. For example, a "hometown" that is not an object leaves the
     * status message set but the aliases unset. Null comes back only when the failure happens
     * before the bean is constructed.
     */
    public static UserProfileBean parse(JSONObject json){
        UserProfileBean result=null;
        try{
             UserBean userBean=UserParser.parseUser(json);
             result=new UserProfileBean(userBean);
             CheckinActivityBean checkinBean=null;
             List<BadgeBean> badges=null;
             List<VenueBean> mayorships=null;
             // This throws when "user" is absent, and by then parseUser has already returned null,
             // so the profile wrapped around a null user is returned as it stands.
             JSONObject userProfile=json.getJSONObject(UserParser.JSON_USER);

             if(userProfile.has("checkin")){
                 checkinBean=CheckinParser.parseCheckin(userBean, userProfile);
             }
             result.setCheckin(checkinBean);

             if(userProfile.has("badges")){
                badges=BadgeParser.parseBadgeArray(userProfile);
             }
             result.setBadges(badges);

             if(userProfile.has(JSON_MAYORSHIPS)){
                 mayorships=VenueParser.parseVenueArray(userProfile, JSON_MAYORSHIPS);
             }
             result.setMayorships(mayorships);

            if(userProfile.has(JSON_USER_STATUS_MSG)){
                 result.setStatusMsg(ArabicStyle.reshape(userProfile.getString(JSON_USER_STATUS_MSG)));
            }
            if(userProfile.has(JSON_USER_HOME_TOWN)){
                 result.setHomeTown(getHomeTownFromJsonObject(userProfile.getJSONObject(JSON_USER_HOME_TOWN)));
            }
            if(userProfile.has(JSON_USER_ALIASES)){
               JSONObject aliases = userProfile.getJSONObject(JSON_USER_ALIASES);
               if(aliases.has(JSON_USER_FACEBOOK)){
                   // getBoolean accepts JSON booleans or the strings "true" and "false"; any other
                   // value throws and ends parsing at this point.
                   result.setLinkedFacebook(aliases.getBoolean(JSON_USER_FACEBOOK));
               }
                 if(aliases.has(JSON_USER_TWITTER)){
                   result.setLinkedTwitter(aliases.getBoolean(JSON_USER_TWITTER));
               }
            }
        }catch (Exception e){
            Log.d("UserProfileParser", "error in parsing json UserProfile object  Exception = " + e.toString()+" msg = "+e.getMessage());
        }
        return result;
    }

    /**
     * Returns null unless "country" is present. The two geo levels are optional and stay null when
     * missing, so {"country":"A","geolevel2":"B"} yields HomeTown("A", null, "B") after reshaping.
     */
    private static HomeTown getHomeTownFromJsonObject(JSONObject json) {
        HomeTown homeTown = null;
        String country = null;
        String geoLevel1 = null;
        String geoLevel2 = null;
        try {

            if (json.has("country")) {
                country = json.getString("country");
                country = ArabicStyle.reshape(country);
            }
            if (json.has("geolevel1")) {
                geoLevel1 = json.getString("geolevel1");
                geoLevel1 = ArabicStyle.reshape(geoLevel1);
            }

            if (json.has("geolevel2")) {
                geoLevel2 = json.getString("geolevel2");
                geoLevel2 = ArabicStyle.reshape(geoLevel2);
            }

            if (country == null) return homeTown;


        } catch (Exception e) {
            Log.d("HomeTown", "error in parsing json UserProfile object  Exception = " + e.toString() + " msg = " + e.getMessage());
            return homeTown;
        }

        homeTown = new HomeTown(country, geoLevel1, geoLevel2);

        return homeTown;
    }


}
