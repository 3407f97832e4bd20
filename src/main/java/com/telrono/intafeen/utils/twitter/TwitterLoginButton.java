/*
 * The button that links or unlinks the user's Twitter account. It shows tw_login_button while
 * logged in and tw_logout_button while not, as FBLoginButton does; the click handler reads isLoggedIn to choose.
 */
package com.telrono.intafeen.utils.twitter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.telrono.intafeen.R;

public class TwitterLoginButton extends ImageButton {

	private boolean bIsLoggedIn = false;

	public TwitterLoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setAdjustViewBounds(true);
		setLoggedIn(false);
	}

	public void setLoggedIn(boolean isLoggedIn) {
		bIsLoggedIn = isLoggedIn;
		setImageResource(bIsLoggedIn?R.drawable.tw_login_button:R.drawable.tw_logout_button);
		drawableStateChanged();
	}

	public boolean isLoggedIn() {
		return bIsLoggedIn;
	}
}
