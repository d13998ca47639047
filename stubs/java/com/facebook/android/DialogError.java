/*
 * Stand-in for the Facebook Android SDK's com.facebook.android.DialogError: not the real SDK;
 * only what the app calls.
 */
package com.facebook.android;

/**
 * An error of the sign-in dialog itself (for example a page that failed to load).
 */
public class DialogError extends Throwable {
	private static final long serialVersionUID = 1L;
}
