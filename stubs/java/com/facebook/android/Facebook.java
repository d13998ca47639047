/*
 * Stand-in for the Facebook Android SDK's com.facebook.android.Facebook: not the real SDK and not
 * the real service. Only the members the app calls. authorize() signs in at once without a dialog:
 * it issues a fresh random access token with a lifetime of EXPIRES_IN_SECONDS and answers the
 * listener's onComplete with them, as the SDK's dialog does after the user agrees. request()
 * answers a photo post ("me/photos", POST) as the Graph API would: {"id":...} when the token is
 * valid and a picture is given, an OAuthException error object otherwise. Nothing leaves the device.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.concurrent.atomic.AtomicLong;

public class Facebook {

	/** Bundle key of the access token. */
	public static final String TOKEN = "access_token";
	/** Bundle key of the token lifetime in seconds ("0" = never expires). */
	public static final String EXPIRES = "expires_in";
	/** activityCode for authorize(): always use the sign-in dialog. */
	public static final int FORCE_DIALOG_AUTH = -1;

	/** Lifetime of a token issued by the stand-in: 60 days. */
	static final long EXPIRES_IN_SECONDS = 60L * 24 * 60 * 60;

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final AtomicLong NEXT_PHOTO_ID = new AtomicLong(System.currentTimeMillis());

	private String mAccessToken = null;
	private long mAccessExpires = 0;

	/**
	 * @param appId the app's Facebook application id (the stand-in needs none)
	 */
	public Facebook(String appId) {
	}

	/**
	 * Signs in with the given permissions and answers the listener.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		StringBuilder token = new StringBuilder();
		byte[] b = new byte[24];
		RANDOM.nextBytes(b);
		for (byte x : b) {
			token.append(String.format("%02x", x & 0xff));
		}
		Bundle values = new Bundle();
		values.putString(TOKEN, token.toString());
		values.putString(EXPIRES, Long.toString(EXPIRES_IN_SECONDS));
		// Unlike the SDK, which stores the token and expiry on this object before calling
		// onComplete, this stub leaves them unset; the listener must call setAccessToken.
		listener.onComplete(values);
	}

	/**
	 * The SDK finishes a single sign-on activity here; the stand-in never starts one, so there is
	 * nothing to finish.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Sends a Graph API request and returns the service's raw JSON answer.
	 */
	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		String token = params.getString(TOKEN);
		if (token == null || !token.equals(mAccessToken) || !isSessionValid()) {
			return error("Error validating access token.", "OAuthException");
		}
		if ("me/photos".equals(graphPath) && "POST".equals(httpMethod)) {
			if (params.getByteArray("picture") == null) {
				return error("(#324) Requires upload file", "OAuthException");
			}
			return "{\"id\":\"" + NEXT_PHOTO_ID.incrementAndGet() + "\"}";
		}
		return error("Unsupported " + httpMethod + " request.", "GraphMethodException");
	}

	private static String error(String message, String type) {
		return "{\"error\":{\"message\":\"" + message + "\",\"type\":\"" + type + "\"}}";
	}

	/**
	 * @return true while a token is held and has not expired
	 */
	public boolean isSessionValid() {
		return mAccessToken != null
				&& (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	/**
	 * @param expiresIn lifetime in seconds from now, as the sign-in answers it; "0" = never expires
	 */
	public void setAccessExpiresIn(String expiresIn) {
		if (expiresIn != null) {
			long seconds = Long.parseLong(expiresIn);
			setAccessExpires(seconds == 0 ? 0 : System.currentTimeMillis() + seconds * 1000L);
		}
	}

	/**
	 * Answers of the sign-in dialog.
	 */
	public static interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
