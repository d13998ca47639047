/*
 * Stand-in for the Facebook Android SDK's com.facebook.android.FacebookError: not the real SDK;
 * only what the app calls.
 */
package com.facebook.android;

/**
 * An error reported by the Facebook service.
 */
public class FacebookError extends RuntimeException {
	/**
	 * Only a no-argument constructor here; the SDK class takes a message, error type and code.
	 */
	private static final long serialVersionUID = 1L;
}
