/*
 * Converts venue JSON from the server into VenueBean objects, either singly, as arrays, or as the
 * grouped nearby-venues model. Every path ends in getVenueFromJsonObject, which requires id and
 * name, reshapes display text through ArabicStyle, and takes category, mayor and coupons from
 * their own parsers. parseNearbyVenueArray reuses parseVenueArray for each titled group and adds
 * the caller's detected country and geo levels. Its group titles come from string resources
 * through ActivityBean.context, so that context must be set before it runs.
 */
package com.telrono.intafeen.api.parsers;

import android.util.Log;

import com.telrono.intafeen.R;
import com.telrono.intafeen.beans.ActivityBean;
import com.telrono.intafeen.beans.CategoryBean;
import com.telrono.intafeen.beans.CountryBean;
import com.telrono.intafeen.beans.CouponBean;
import com.telrono.intafeen.beans.GeoLevelBean;
import com.telrono.intafeen.beans.NearbyVenuesBean;
import com.telrono.intafeen.beans.UserBean;
import com.telrono.intafeen.beans.VenueBean;
import com.telrono.intafeen.utils.ArabicStyle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VenueParser {
    /**
     * This is the default key for a single venue, and UserParser also uses it to find the venue
     * object in a check-in reply.
     */
    public static final String JSON_VENUE = "venue";

    private static final String JSON_VENUE_ID = "id";
    private static final String JSON_VENUE_NAME = "name";

    public static final String JSON_VENUES = "venues";

    private static final String JSON_VENUE_LATITUDE = "latitude";
    private static final String JSON_VENUE_LONGITUDE = "longitude";
    private static final String JSON_VENUE_DISTANCE = "distance";
    private static final String JSON_COUNTRY = "country";
    private static final String JSON_COUNTRY_ID = "countryid";
    private static final String JSON_GEOLEVEL1 = "geolevel1";
    private static final String JSON_GEOLEVEL1_ID = "geolevel1id";
    private static final String JSON_GEOLEVEL2 = "geolevel2";
    private static final String JSON_GEOLEVEL2_ID = "geolevel2id";
    private static final String JSON_VENUE_ADDRESS = "address";
    private static final String JSON_VENUE_MAYOR = "mayor";
    private static final String JSON_VENUE_STATS = "stats";
    private static final String JSON_VENUE_STATS_USERS_HERE = "usershere";
    private static final String JSON_VENUE_STATS_FRIENDS_HERE = "friendshere";
    private static final String JSON_VENUE_SPECIALS = "specials";
    private static final String JSON_VENUE_FAVORTIES = "favorites";
    private static final String JSON_VENUE_NEARBY = "nearby";
    private static final String JSON_VENUE_GET_MY_GEOLEVEL = "mygeolevel";


    /**
     * Parse a json object to create a venueBean object
     * <p>assuming that the venue object is under the default venue key</p>
     *
     * @param container : the json object contains the venue key
     * @return a venueBean containing the venue or null if it couldn't be parsed
     */
    public static VenueBean parseVenue(JSONObject container) {
        return parseVenue(container, JSON_VENUE);
    }

    /**
     * Parse a json object to create a venueBean object
     *
     * @param container       : the json object contains the venue key
     * @param jsonVenueObject : the key of the venue object in the container
     * @return a venueBean containing the venue or null if it couldn't be parsed
     */
    public static VenueBean parseVenue(JSONObject container, String jsonVenueObject) {
        // Returns null when the key is missing, when its value is not an object, or when that
        // object is not a valid venue.
        VenueBean result = null;
        if (container.has(jsonVenueObject)) {
            try {
                JSONObject venue = container.getJSONObject(jsonVenueObject);
                result = getVenueFromJsonObject(venue);
            } catch (JSONException e) {
            }
        }
        return result;
    }

    /**
     * Returns null when "venues" is missing or is not an object. Otherwise it returns a bean whose
     * groups appear in the order specials, favorites, nearby.
     */
    public static NearbyVenuesBean parseNearbyVenueArray(JSONObject container) {
        NearbyVenuesBean result = new NearbyVenuesBean();
        JSONObject jsonVenues;
        try {
            jsonVenues = container.getJSONObject(JSON_VENUES);
        } catch (JSONException e) {
            return null;
        }
        if (jsonVenues.has(JSON_VENUE_SPECIALS)) {
            List<VenueBean> specials = parseVenueArray(jsonVenues, JSON_VENUE_SPECIALS);
            // Specials and favorites are added only when non-empty, whereas nearby below is added
            // even when its list is empty.
            if (!specials.isEmpty()) {
                result.addGroup(ActivityBean.context.getString(R.string.Specials_title), specials);
            }
        }

        if (jsonVenues.has(JSON_VENUE_FAVORTIES)) {
            List<VenueBean> favorites = parseVenueArray(jsonVenues, JSON_VENUE_FAVORTIES);
            if (!favorites.isEmpty()) {
                result.addGroup(ActivityBean.context.getString(R.string.favorites_title), favorites);
            }

        }
        if (jsonVenues.has(JSON_VENUE_NEARBY)) {
            result.addGroup(ActivityBean.context.getString(R.string.nearby_title), parseVenueArray(jsonVenues, JSON_VENUE_NEARBY));
        }
        if (jsonVenues.has(JSON_VENUE_GET_MY_GEOLEVEL)) {
            // A malformed value here stops the remaining levels but keeps those already set, along
            // with the venue groups, so the bean is still returned.
            try {
                JSONObject myGeolevel = jsonVenues.getJSONObject(JSON_VENUE_GET_MY_GEOLEVEL);
                if (myGeolevel.has(JSON_COUNTRY)) {
                    // Each level starts with id -1 and keeps it unless the matching id key exists;
                    // getInt also accepts numeric strings such as "12".
                    GeoLevelBean country = new CountryBean(-1, ArabicStyle.reshape(myGeolevel.getString(JSON_COUNTRY)), null);
                    if (myGeolevel.has(JSON_COUNTRY_ID))
                        country.setId(myGeolevel.getInt(JSON_COUNTRY_ID));
                    result.setCountry(country);
                }
                if (myGeolevel.has(JSON_GEOLEVEL1)) {
                    GeoLevelBean geoLevel1 = new GeoLevelBean(-1, ArabicStyle.reshape(myGeolevel.getString(JSON_GEOLEVEL1)));
                    if (myGeolevel.has(JSON_GEOLEVEL1_ID))
                        geoLevel1.setId(myGeolevel.getInt(JSON_GEOLEVEL1_ID));
                    result.setGeoLevel1(geoLevel1);
                }
                if (myGeolevel.has(JSON_GEOLEVEL2)) {
                    GeoLevelBean geoLevel2 = new GeoLevelBean(-1, ArabicStyle.reshape(myGeolevel.getString(JSON_GEOLEVEL2)));
                    if (myGeolevel.has(JSON_GEOLEVEL2_ID))
                        geoLevel2.setId(myGeolevel.getInt(JSON_GEOLEVEL2_ID));
                    result.setGeoLevel2(geoLevel2);
                }
            } catch (JSONException e) {
            }

        }

        return result;
    }

    /**
     * get an arrayList of venueBean by parsing a json object for a venues array
     * <p><b>assuming that the array is under the default venues key</b></p>
     *
     * @param container : the json object contains the array of venues
     * @return an array of venues
     */
    public static List<VenueBean> parseVenueArray(JSONObject container) {
        return parseVenueArray(container, JSON_VENUES);
    }

    /**
     * get an arrayList of venueBean by parsing a json object for a venues array
     *
     * @param container         : the json object contains the array of venues
     * @param jsonArrayKey : the key of the array that contains the array of venues
     * @return an array of venues
     */
    public static List<VenueBean> parseVenueArray(JSONObject container, String jsonArrayKey) {
        // A null key falls back to "venues", so parseVenueArray(c, null) behaves the same as
        // parseVenueArray(c).
        jsonArrayKey = jsonArrayKey != null ? jsonArrayKey : JSON_VENUES;
        List<VenueBean> list = new ArrayList<VenueBean>();
        JSONArray venues;
        try {
            venues = container.getJSONArray(jsonArrayKey);
        } catch (JSONException e) {
            // Returns null, not an empty list, when the key is absent or its value is not an
            // array, so the two cases differ for callers.
            return null;
        }
        // Elements that are not objects or that fail to parse are skipped, so the list can be
        // shorter than the array: three entries with one missing its name give two venues.
        for (int i = 0; i < venues.length(); i++) {
            try {
                JSONObject jsonVenue = venues.getJSONObject(i);
                VenueBean venue = getVenueFromJsonObject(jsonVenue);
                if (venue != null)
                    list.add(venue);
            } catch (JSONException e) {
            }
        }
        return list;
    }

    /**
     * Only id and name are required and every other field is optional. However, a present field of
     * the wrong type, or coordinates that are not numbers, discards the whole venue by returning
     * null.
     */
    private static VenueBean getVenueFromJsonObject(JSONObject venue) {
        VenueBean result = null;
        try {
            String id = venue.getString(JSON_VENUE_ID);
            String name = venue.getString(JSON_VENUE_NAME);
            name = ArabicStyle.reshape(name);
            CategoryBean cat = CategoryParser.parseCategory(venue);
            result = new VenueBean(id, name, cat);

            if (venue.has(JSON_VENUE_LATITUDE)) {
                // Coordinates are read as strings and then parsed, so both 24.7 and "24.7" give
                // 24.7, while "abc" raises NumberFormatException.
                String latitude = venue.getString(JSON_VENUE_LATITUDE);
                result.setLatitude(Double.parseDouble(latitude));
            }
            if (venue.has(JSON_VENUE_LONGITUDE)) {
                String longitude = venue.getString(JSON_VENUE_LONGITUDE);
                result.setLongitude(Double.parseDouble(longitude));
            }
            if (venue.has(JSON_VENUE_ADDRESS)) {
                String address = venue.getString(JSON_VENUE_ADDRESS);
                address = ArabicStyle.reshape(address);
                result.setAddress(address);
            }
            // Distance, geo levels and stats counts are kept as raw strings, unlike name and
            // address, which are reshaped.
            if (venue.has(JSON_VENUE_DISTANCE)) {
                String distance = venue.getString(JSON_VENUE_DISTANCE);
                result.setDistance(distance);
            }
            if (venue.has(JSON_GEOLEVEL1)) {
                String geolevel1 = venue.getString(JSON_GEOLEVEL1);
                result.setGeoLevel1(geolevel1);
            }
            if (venue.has(JSON_GEOLEVEL2)) {
                String geolevel2 = venue.getString(JSON_GEOLEVEL2);
                result.setGeoLevel2(geolevel2);
            }
            if (venue.has(JSON_VENUE_MAYOR)) {
                JSONObject jsonMayor = venue.getJSONObject(JSON_VENUE_MAYOR);
                // parseUser looks for a nested "user" object inside "mayor". If that fails it
                // returns null, which is stored without discarding the venue.
                UserBean mayor = UserParser.parseUser(jsonMayor);
                result.setMayor(mayor);
            }
            if (venue.has(JSON_VENUE_STATS)) {
                JSONObject stat = venue.getJSONObject(JSON_VENUE_STATS);
                if (stat.has(JSON_VENUE_STATS_USERS_HERE))
                    result.setUsersHere(stat.getString(JSON_VENUE_STATS_USERS_HERE));
                if (stat.has(JSON_VENUE_STATS_FRIENDS_HERE))
                    result.setFriendsHere(stat.getString(JSON_VENUE_STATS_FRIENDS_HERE));
            }
            if (venue.has("coupons")) {
                // The coupon list is stored even when it is null; the log line only reports its
                // size.
                List<CouponBean> coupons = CouponParser.parseCouponFromArrayObject(venue.getJSONArray("coupons"));
                if (coupons != null)
                    Log.d("venueParser", "there are " + coupons.size() + " coupons here");
                result.setCoupons(coupons);
            }
        } catch (JSONException e) {
            result = null;
        } catch (NumberFormatException e) {
            result = null;
        }
        return result;
    }
}
