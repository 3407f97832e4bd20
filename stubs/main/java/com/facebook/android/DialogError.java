/*
 * Stand-in for the Facebook SDK's DialogError: a failure of the sign-in dialog. The stand-in's
 * sign-in has no dialog, so nothing raises it; the app's listeners still take it.
 */
package com.facebook.android;

public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
