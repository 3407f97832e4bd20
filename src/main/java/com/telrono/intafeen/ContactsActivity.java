/*
 * Lists the device contacts that have an email address, lets the user tick some of them and sends
 * invitations for the ticked ones. ContactsTask calls getContacts off the UI thread, and
 * showContacts then binds the result to a ContactListAdapter. Ticking a checkbox updates the
 * checked flag and status on that row's bean, and InvitationTask later reads those beans back from
 * the adapter. Both tasks share the single dialog and currentTask fields. They also share the
 * "contacts" preference, which holds the contact list as JSON and serves as the cache.
 */
package com.telrono.intafeen;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.easytracking.TrackedActivity;
import com.telrono.intafeen.api.parsers.ContactParser;
import com.telrono.intafeen.beans.ContactBean;
import com.telrono.intafeen.utils.ArabicStyle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsActivity extends TrackedActivity {

	/**
	 * Shared progress dialog. Each task's onPreExecute cancels any dialog still present before
	 * showing its own, so at most one is referenced at a time.
	 */
	ProgressDialog dialog;
	
	/**
	 * The most recently started task. It is cleared in onPostExecute so that onDestroy only
	 * cancels work that is still running.
	 */
	private AsyncTask<?, ?, ?> currentTask = null;
	
	private ListView list = null;
		
	private TextView emptyText = null;

	private ContactListAdapter adapter = null;
	
	private Button submit = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts);
		list = (ListView) findViewById(R.id.contactsList);
		emptyText = (TextView) findViewById(R.id.empty_contacts);
		// Placeholder adapter with null data, so getCount returns 0 and no rows are built until
		// showContacts installs the real adapter.
		adapter = new ContactListAdapter(this, R.layout.contacts, null);
		list.setAdapter(adapter);
		submit = (Button) findViewById(R.id.submitButton);
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each click starts a fresh InvitationTask and overwrites currentTask, so
				// onDestroy can only cancel the latest one.
				currentTask = new InvitationTask().execute();				
			}
		});
		
		currentTask = new ContactsTask().execute();	
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (currentTask != null) currentTask.cancel(true);
		if (dialog != null && dialog.isShowing()) dialog.cancel();
		super.onDestroy();
	}
		
	/**
	 * Looks up the contacts for the user and creates Contacts object
	 */
	private List<ContactBean> getContacts() {
		List<ContactBean> contactsList = new ArrayList<ContactBean>();
		int id, idFieldColumnIndex;
		String name, email;
		int nameFieldColumnIndex;
		
		// Runs on the ContactsTask worker thread. While the preference holds a non-empty string,
		// the cached JSON is parsed instead of querying the contacts provider.
		SharedPreferences settings = getSharedPreferences("Intafeen.Preferences", Context.MODE_PRIVATE);
		String contactStr = settings.getString("contacts", null);
		if (contactStr == null || contactStr.equals("")) {
			Log.d("Contact", "not cached");
			/*
			 * No cache for contact list, so collect it from user
			 * and store to cache
			 */
			Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
		    String[] PROJECTION = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};									
			// The list is sorted by display name ascending, so the rows appear in that order.
			Cursor people = getContentResolver().query(contactUri, PROJECTION, null, null, ContactsContract.Contacts.DISPLAY_NAME+" ASC");

			idFieldColumnIndex = people.getColumnIndex(ContactsContract.Contacts._ID);
			nameFieldColumnIndex = people.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);

			while (people.moveToNext()) {
				id = people.getInt(idFieldColumnIndex);
				// One extra query per contact. Contacts with no email row are skipped, and only
				// the first email row found is kept.
				Cursor emails = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,	ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null, null);

				if (emails.moveToFirst()) {
					name = people.getString(nameFieldColumnIndex);
					email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

					// Create a contact object, add it to the list
					ContactBean contact = new ContactBean(id, name, email, 1);
					contactsList.add(contact);

					Log.d("Contact", contact.toString());
				}
				emails.close();
			}
			people.close();
			
			// store this in the shared preferences
    		SharedPreferences.Editor editor = settings.edit();
    		// The freshly built list is cached, so the next call takes the cached branch until the
    		// preference changes.
    		String json = ContactParser.generateJsonContactsList(contactsList);
			editor.putString("contacts", json);		
			editor.commit();
			Log.d("Contact", "json string: "+json);

		} else {
			Log.d("Contact", "cached: "+contactStr);

			try {
				// If parsing throws, contactsList stays the empty list created above, and
				// showContacts then shows the empty message.
				contactsList = ContactParser.parseContactArray(new JSONObject(contactStr));
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
		}

		return contactsList;
	}
	
	/**
	 * Shows the list of contacts to the user. If contact list is empty,
	 * show error message.
	 * @param result
	 */
	public void showContacts(List<ContactBean> result) {
		// A null or empty result hides the list and shows emptyText, and the submit button is left
		// as it was.
		if (result != null && result.size() > 0) {
			submit.setVisibility(View.VISIBLE);
			// Replaces the placeholder adapter with one that inflates R.layout.contacts_list_item
			// for each row.
			adapter = new ContactListAdapter(this, R.layout.contacts_list_item, result);
			list.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            list.setItemsCanFocus(true);
		} else {
			list.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		}
	}
	
	private class ContactsTask extends AsyncTask<Void, Void, List<ContactBean>> {

		@Override
		protected void onPreExecute() {
			if (dialog != null) dialog.cancel();
        	dialog = ProgressDialog.show(ContactsActivity.this, getResources().getString(R.string.loading_title),
				getResources().getString(R.string.loading_msg), true, false);
		}
		
		@Override
		protected List<ContactBean> doInBackground(Void... params) {
			// Returns whatever getContacts built or parsed; the result is handed to onPostExecute
			// on the UI thread.
			return getContacts();
		}
		
		@Override
        public void onPostExecute(List<ContactBean> result) {
			currentTask = null;
			try {
				// Guarded so that an exception from cancelling the dialog is only logged and
				// showContacts still runs.
				if (dialog != null && dialog.isShowing()) dialog.cancel();
        	} catch(Exception ex) {
        		Log.e("ProgressDialogCancel", "Exception on cancel progress", ex);
        	}
        	showContacts(result);
        }		
	}
	
	/**
	 * this task goes through contacts of user and invites selected contacts to Intafeen
	 *
	 */
	private class InvitationTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Filled in doInBackground and reused in onPostExecute to rewrite the cache with every
		 * row, not just the invited ones.
		 */
		List<ContactBean> allContacts;
		
		@Override
		protected void onPreExecute() {
			if (dialog != null) dialog.cancel();
        	dialog = ProgressDialog.show(ContactsActivity.this, getString(R.string.loading_title),
				getString(R.string.loading_msg), true, false);
		}
	
		@Override
		protected Boolean doInBackground(Void... params) {
			List<ContactBean> contacts = new ArrayList<ContactBean>();
			// Get the list with status
			allContacts = ((ContactListAdapter) list.getAdapter()).getData();
			// Get only checked data
			for(int i = 0; i<list.getCount(); i++) {
				ContactBean contact = allContacts.get(i);
				if(contact.isChecked()) {
					contacts.add(contact);
				}
			}
			String contactsStr = ContactParser.generateJsonFriendsList(contacts);
			// The Boolean from the API decides success. A connection failure is reported
			// separately through the static IntafeenApplication.connectionFailed flag.
			return ((IntafeenApplication) getApplication()).getIntafeenAPI().inviteFriends(contactsStr);
		}
		
		@Override
		public void onPostExecute(Boolean result) {
			currentTask = null;           	
	    	// Remove processing dialog if it is showing in the screen
			if (dialog != null && dialog.isShowing()) dialog.cancel();						
			// The connection flag is checked first, so a failed connection shows its own message
			// regardless of the result.
			if (IntafeenApplication.connectionFailed) {
				Toast toast = Toast.makeText(getApplicationContext(), 
						getString(R.string.connection_error_msg), 
						Toast.LENGTH_SHORT);
				toast.show();
			} else {
				Log.d("pcl", ""+result);
				if (result) {
					// if saving succeeds, then update preference
					SharedPreferences settings = getSharedPreferences("Intafeen.Preferences", Context.MODE_PRIVATE);				
					SharedPreferences.Editor editor = settings.edit();
					// On success the cache is rewritten from the adapter's beans, including their
					// checked flags and status 2 for ticked rows. The next load of this screen
					// restores them, and then the activity finishes.
					String json = ContactParser.generateJsonContactsList(allContacts);
					editor.putString("contacts", json);
					editor.commit();
					
					
					Toast toast = Toast.makeText(getApplicationContext(), 
							getString(R.string.invitations_sent_msg), 
							Toast.LENGTH_SHORT);
					toast.show();
					finish();
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), 
							getString(R.string.retry_error_msg), 
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
        }
	}
	
	private class ContactListAdapter extends BaseAdapter {

	    /**
	     * One listener is shared by all rows. It finds the row from the checkbox view because
	     * recycled views carry no position. INVALID_POSITION, returned for a view not currently in
	     * the list, is ignored.
	     */
	    private CompoundButton.OnCheckedChangeListener checkboxChangeListener = new CompoundButton.OnCheckedChangeListener() {
	        @Override
	        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	        	int position = list.getPositionForView(buttonView);

	        	if (position != ListView.INVALID_POSITION) {
		            // Ticking sets checked and status 2; unticking sets unchecked and status 1.
		            // Both are kept on the bean that InvitationTask reads.
		            elements.get(position).setChecked(isChecked);
		            // status 2: invited, status 1: available
		            if (isChecked) {
		            	elements.get(position).setStatus(2);
		            } else {
		            	elements.get(position).setStatus(1);
		            }
	        	}
	        }
	    };

		/**
		 * Backing list shared by reference with the caller and with InvitationTask; it may be
		 * null, in which case getCount is 0.
		 */
		protected List<ContactBean> elements;
	    protected int resource;
	    protected LayoutInflater mInflater;
	    
	    public ContactListAdapter(Context context, int resource, List<ContactBean> elements) {

	        mInflater = LayoutInflater.from(context);
	        this.elements = elements;
	        this.resource = resource;
	    }

	    public void setData(List<ContactBean> elements) {
	        this.elements = elements;
	    }
	    
	    public List<ContactBean> getData() {
	         return elements;
	     } 

	    @Override
	    public int getCount() {
	        return (elements == null) ? 0 : elements.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return (elements == null) ? null : elements.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        // Row id is just the position, so ids change if elements are removed.
	        return position;
	    }
	    
	    public boolean removeElement(ContactBean element) {
	        // Returns false when the list is null or does not contain the element; otherwise it
	        // returns List.remove's result.
	        return (elements != null && elements.contains(element)) ? elements.remove(element) : false;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {    	
	        View view;
	        ViewHolder holder;
	        // re-use the old view so we don't have to create another one
	        if (convertView == null) {
	            // Inflated without a parent, and the holder is stored as the view's tag so that
	            // recycled views skip the findViewById lookups.
	            view = mInflater.inflate(resource, null);
	            holder = new ViewHolder((TextView) view.findViewById(R.id.itemtext),
	            		(CheckBox) view.findViewById(R.id.checkbox));
	            view.setTag(holder);
	        } else {
	            view = convertView;
	            holder = (ViewHolder) view.getTag();
	        }
	        
	        // Rows whose text is null or empty hide their label rather than showing a blank line.
	        ContactBean element = (ContactBean) getItem(position);

	        // set the label's text, if the text holder exists
	        if(holder.text != null) {
	        	if(element.getText() != null && !element.getText().equals("")) {
		        	holder.text.setText(element.getText());	        	
		        	holder.text.setVisibility(View.VISIBLE);
	        	} else holder.text.setVisibility(View.GONE);	        	
	        }

	        // detach the listener so setChecked does not trigger onCheckedChanged for recycled views,
	        // then set the checkbox and the listener
	        holder.checkBox.setOnCheckedChangeListener(null);  
	        holder.checkBox.setChecked(element.isChecked());
	        holder.checkBox.setOnCheckedChangeListener(checkboxChangeListener);
	        
	        return view;
	    }
	}

	/**
	 * The ViewHolder is a structure that holds the list of elements in
	 * a ListView
	 *
	 */
	protected static class ViewHolder {
		/**
		 * Cached row widgets, filled once when the row view is inflated.
		 */
		TextView text;
		CheckBox checkBox;

		/**
		 * Constructor
		 * @param text The main text element in the list
		 * @param checkbox The checkbox element in the list
		 */
		public ViewHolder(TextView text,
				CheckBox checkbox) {
			this.text = text;
			this.checkBox = checkbox;
			// The typeface is applied only when the row layout actually has the text view.
			if (this.text != null) this.text.setTypeface(ArabicStyle.getTypeface());
		}
	}
}
