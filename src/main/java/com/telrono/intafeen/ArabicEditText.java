/*
 * EditText subclass that only forwards its three constructors to EditText and adds no behaviour.
 */
package com.telrono.intafeen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class ArabicEditText extends EditText{

	public ArabicEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ArabicEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ArabicEditText(Context context) {
		super(context);
	}

}
