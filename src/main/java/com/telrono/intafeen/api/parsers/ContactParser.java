/*
 * Converts contact JSON to ContactBean lists and back. Parsing reads a single wrapped contact or
 * the "contacts" array. From the array it keeps only entries with a non-empty email and status 1.
 * generateJsonContactsList writes id, name, email and status under "contacts".
 * generateJsonFriendsList writes only emails under "invitees". Parse errors drop the affected
 * entry. Generation errors are printed, and the method returns the string built so far.
 */
package com.telrono.intafeen.api.parsers;

import android.util.Log;

import com.telrono.intafeen.beans.ContactBean;
import com.telrono.intafeen.utils.ArabicStyle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactParser {
	public static final String JSON_CONTACTS = "contacts";
	private static final String JSON_CONTACT = "contact";
	
	private static final String JSON_CONTACT_ID = "id";
	private static final String JSON_CONTACT_NAME = "name";
	private static final String JSON_CONTACT_EMAIL = "email";
	private static final String JSON_CONTACT_STATUS = "status";
	
	public static ContactBean parseContact(JSONObject jContact) {
		ContactBean result = null;
		
		if (jContact.has(JSON_CONTACT)) {
			try {
				JSONObject jElement = jContact.getJSONObject(JSON_CONTACT);
				
				result = getContactFromJSONObject(jElement);
				
				
			} catch (JSONException e) {}
		}
		
		return result;
	}
	
	public static ContactBean getContactFromJSONObject(JSONObject jContact) {
		ContactBean result = null;
		
		try {
			// All four fields are required; a missing one makes getInt or getString throw, and the
			// contact becomes null.
			int id = jContact.getInt(JSON_CONTACT_ID);
				String name = ArabicStyle.reshape(jContact.getString(JSON_CONTACT_NAME));
				String email = jContact.getString(JSON_CONTACT_EMAIL);
				int status = jContact.getInt(JSON_CONTACT_STATUS);

				result = new ContactBean(id, name, email, status);
			
		} catch (JSONException e) {}
		
		return result;
	}
	
	public static List<ContactBean> parseContactArray(JSONObject data) {
		List<ContactBean> result = new ArrayList<ContactBean>();
		
		JSONArray jArray;
		
		try {
			jArray = data.getJSONArray(JSON_CONTACTS);			
		} catch (JSONException e) {
			return null;
		}
		
		for (int i = 0; i < jArray.length(); i++) {
			
			try {
				JSONObject jElement = jArray.getJSONObject(i);
				ContactBean contact = getContactFromJSONObject(jElement);
				
				// Only active contacts with an email are kept. For example, an entry with status
				// 0, or with a missing or empty email, is skipped.
				if (contact != null && contact.getEmail() != null && !contact.getEmail().equals("") && contact.getStatus() == 1) {
					result.add(contact);
				}
			} catch (JSONException e) {}
		}
		
		return result;
	}
	
	public static String generateJsonContactsList(List<ContactBean> contacts) {
		JSONObject jContacts;
		JSONObject jContact;
		// A null list returns this initial value; an empty list returns an object holding an empty
		// "contacts" array.
		String jString = "";
		try {
			jContacts = new JSONObject();
			JSONArray jArray = new JSONArray();
			
			if (contacts != null) { 
				Log.d("contacts parser", "contacts list size: " + contacts.size());

				for (int i = 0; i < contacts.size(); i++) {
					jContact = new JSONObject();
					ContactBean user = contacts.get(i);
					Log.d("contacts parser", "contact " + i + " : " + user.toString());

					if (user != null) {
						jContact.put("id", user.getId());
						// The name is written as stored in the bean, which for parsed contacts is
						// the reshaped form.
						jContact.put("name", user.getName());
						jContact.put("email", user.getEmail());
						jContact.put("status", user.getStatus());
						Log.d("contacts parser", "json contact " + i + " : " + jContact.toString());

						jArray.put(jContact);
					}
				}
				Log.d("contacts parser", "json contacts " + jArray.toString());

				jContacts.put(JSON_CONTACTS, jArray);
				jString = jContacts.toString();
				Log.d("contacts parser", "json contacts string " + jString);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jString;
	}
	
	public static String generateJsonFriendsList(List<ContactBean> users) {
		JSONObject jUsers;
		JSONObject jUser;
		String jString = "";
		try {
			jUsers = new JSONObject();
			JSONArray jArray = new JSONArray();
			
			if (users != null) { 
				for (int i = 0; i < users.size(); i++) {
					jUser = new JSONObject();
					ContactBean user = users.get(i);
					
					if (user != null) {
						jUser.put("email", user.getEmail());
						jArray.put(jUser);
					}
					
					// The wrapper and its string are rebuilt after every element, so the final
					// string covers the whole array. An empty list never enters the loop and
					// returns the initial value.
					jUsers.put("invitees", jArray);
					jString = jUsers.toString();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jString;
	}
}
