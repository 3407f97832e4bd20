/*
 * A menu screen with two entries: the search entry opens SearchUsersActivity and the contacts
 * entry opens ContactsActivity.
 */
package com.telrono.intafeen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.google.android.apps.analytics.easytracking.TrackedActivity;

public class UsersActivity extends TrackedActivity {

	View friends;
	View searchUsers;
	View screenTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.users);
		this.setupActivityViews();
	}

	/**
	 * Must run after setContentView, because it looks the entries up by id in the users layout.
	 */
	private void setupActivityViews() {
		searchUsers = findViewById(R.id.search_list_menu);
		friends = findViewById(R.id.contacts_list_menu);
		screenTitle = findViewById(R.id.screen_title);

		View.OnClickListener searchUsersListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a fresh intent, so repeated taps start the screen again.
				Intent intent = new Intent(getBaseContext(),
						SearchUsersActivity.class);
				startActivity(intent);
			}
		};

		View.OnClickListener friendshipListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(),
						ContactsActivity.class);
				startActivity(intent);
			}
		};

		// Listeners are attached only after both views are found. findViewById returns null if the
		// layout lacks an id, and then setOnClickListener would throw.
		searchUsers.setOnClickListener(searchUsersListener);
		friends.setOnClickListener(friendshipListener);
	}
}
