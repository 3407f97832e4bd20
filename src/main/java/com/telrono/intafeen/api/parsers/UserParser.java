package com.telrono.intafeen.api.parsers;

import com.telrono.intafeen.R;
import com.telrono.intafeen.beans.ActivityBean;
import com.telrono.intafeen.beans.SectionedListBean;
import com.telrono.intafeen.beans.UserBean;
import com.telrono.intafeen.utils.ArabicStyle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserParser {

    public static final String JSON_USERS = "users";
    public static final String JSON_USER = "user";
    private static final String JSON_USER_ID = "id";
    private static final String JSON_USER_FIRST_NAME = "firstname";
    private static final String JSON_USER_LAST_NAME = "lastname";
    private static final String JSON_USER_PHOTO = "photo";
    private static final String JSON_USER_FRIENDSHIP = "friendship";
    private static final String JSON_USER_FRIENDSHIP_NONE = "none";
    private static final String JSON_USER_FRIENDSHIP_FRIEND = "friend";
    private static final String JSON_USER_FRIENDSHIP_REQUEST_SENT = "requestsent";
    private static final String JSON_USER_FRIENDSHIP_REQUEST_RECEIVED = "requestreceived";
    private static final String JSON_USER_FRIENDS = "friends";


    private static final String JSON_USER_CHECKINS = "checkins";
    private static final String JSON_USER_PUBLIC = "public";


    private static final String JSON_USER_CHECKIN = "checkin";


    /**
     * Parse a json object to create a UserBean object
     * <p>assuming that the user object is under the default user key</p>
     *
     * @param container : the json object contains the user key
     * @return a userBean containing the user or null if it couldn't be parsed
     */
    public static UserBean parseUser(JSONObject container) {
        return parseUser(container, JSON_USER);
    }

    /**
     * Parse a json object to create a UserBean object
     *
     * @param container      : the json object contains the user key
     * @param jsonUserObject : the key of the user object in the container (could be null)
     * @return a userBean containing the user or null if it couldn't be parsed
     */
    public static UserBean parseUser(JSONObject container, String jsonUserObject) {
        String id;
        String firstName;
        String lastName;
        String photo;
        String friendship;
        Short friendShipCode = null;
        UserBean result = null;
        try {
            JSONObject jsonUser = jsonUserObject == null ? container : container.getJSONObject(jsonUserObject);
            id = jsonUser.getString(JSON_USER_ID);
            firstName = ArabicStyle.reshape(jsonUser.getString(JSON_USER_FIRST_NAME));
            lastName = ArabicStyle.reshape(jsonUser.getString(JSON_USER_LAST_NAME));
            photo = jsonUser.getString(JSON_USER_PHOTO);
            if (jsonUser.has(JSON_USER_FRIENDSHIP)) {
                friendship = jsonUser.getString(JSON_USER_FRIENDSHIP);
            } else
                friendship = null;
            if (friendship != null) {
                if (friendship.equalsIgnoreCase(JSON_USER_FRIENDSHIP_REQUEST_RECEIVED))
                    friendShipCode = UserBean.REQUESTED_RECEIVED;
                else if (friendship.equalsIgnoreCase(JSON_USER_FRIENDSHIP_FRIEND))
                    friendShipCode = UserBean.FRIEND;
                else if (friendship.equalsIgnoreCase(JSON_USER_FRIENDSHIP_NONE))
                    friendShipCode = UserBean.NONE;
                else if (friendship.equalsIgnoreCase(JSON_USER_FRIENDSHIP_REQUEST_SENT))
                    friendShipCode = UserBean.REQUEST_SEND;
            }
            result = new UserBean(id, firstName, lastName, photo, friendShipCode);
        } catch (JSONException e) {
        }
        return result;
    }


    /**
     * get an arrayList of UserBean by parsing a json object for a users array
     * <p><b>assuming that the array is under the default users key and each user object has no key</b></p>
     *
     * @param container : the json object contains the array of users
     * @return an array of users
     */
    public static List<UserBean> parseUserArray(JSONObject container) {
        return parseUserArray(container, null, null);
    }


    /**
     * get an arrayList of UserBean by parsing a json object for a users array
     *
     * @param container         : the json object contains the array of users
     * @param jsonUsersArrayKey : the key of the array that contains the array of users
     * @param jsonUserObjectKey : the key of each user object, (it could be null)
     * @return an array of users
     */
    public static List<UserBean> parseUserArray(JSONObject container, String jsonUsersArrayKey, String jsonUserObjectKey) {
        List<UserBean> list = new ArrayList<UserBean>();
        JSONArray jsonUsers;
        try {
            jsonUsers = jsonUsersArrayKey == null ? container.getJSONArray(JSON_USERS) : container.getJSONArray(jsonUsersArrayKey);
        } catch (JSONException e) {
            return null;
        }
        for (int i = 0; i < jsonUsers.length(); i++) {
            try {
                JSONObject jsonUser = jsonUsers.getJSONObject(i);
                UserBean user = parseUser(jsonUser, jsonUserObjectKey);
                if (user != null)
                    list.add(user);
            } catch (JSONException e) {
            }
        }
        return list;
    }



    public static SectionedListBean parseUsersHere(JSONObject json){
        SectionedListBean usersHere=new SectionedListBean();
        try{
            JSONObject venue = json.getJSONObject(VenueParser.JSON_VENUE);
            JSONObject checkins = venue.getJSONObject(JSON_USER_CHECKINS);
            if (checkins.has(JSON_USER_FRIENDS)) {
                List<UserBean> friends=parseUserArray(checkins, JSON_USER_FRIENDS, JSON_USER);
                if (friends.size()>0)
                usersHere.addGroup(ActivityBean.context.getString(R.string.friends_title),friends);
            }
            if (checkins.has(JSON_USER_PUBLIC)) {
                List<UserBean> others=parseUserArray(checkins, JSON_USER_PUBLIC, JSON_USER);
                if (others.size()>0)
                    usersHere.addGroup(ActivityBean.context.getString(R.string.others_here), others);
            }
        }catch (JSONException e){}
        return usersHere;
    }
}
