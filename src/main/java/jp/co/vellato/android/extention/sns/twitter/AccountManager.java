/*
 * Keeps Twitter OAuth state in a private SharedPreferences file named "twitter", through one
 * shared instance. setAccessToken stores the access token pair and sets the flag isValid reads,
 * and restoreSession rebuilds that pair. setRequestToken and getRequetToken hold the interim
 * request token, and clearSession erases every key.
 */
package jp.co.vellato.android.extention.sns.twitter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

class AccountManager {
	private SharedPreferences mPref;

	private static AccountManager mManager;

	/**
	 * The first call creates the instance from its context; later calls ignore their context
	 * argument.
	 */
	static AccountManager getAccountManage(Context context) {
		if (mManager == null) {
			mManager = new AccountManager(context);
		}

		return mManager;
	}

	private AccountManager(Context context) {
		mPref = context.getSharedPreferences("twitter",
				Context.MODE_PRIVATE);
	}

	boolean isValid() {
		return mPref.getBoolean("status", false);
	}

	void clearSession() {
		// Removing all keys also drops the request token, and isValid falls back to false.
		mPref.edit().clear().commit();
	}

	void setAccessToken(AccessToken accesToken) {

		Editor e = mPref.edit();

		e.putBoolean("status", true);
		e.putString("auth_token", accesToken.getToken());
		e.putString("auth_secret", accesToken.getTokenSecret());

		e.commit();
	}

	AccessToken restoreSession() {

		String token = mPref.getString("auth_token", "");
		String secret = mPref.getString("auth_secret", "");

		AccessToken accessToken = new AccessToken(token, secret);

		return accessToken;
	}

	void setRequestToken(String token, String secret) {
		Editor e = mPref.edit();

		e.putString("request", token);
		e.putString("sercret", secret);

		e.commit();
	}

	RequestToken getRequetToken() {
		String token = mPref.getString("request", null);
		String secret = mPref.getString("sercret", null);

		RequestToken ret = null;
		// Returns null unless both parts were stored.
		if (token != null && secret != null) {
			ret = new RequestToken(token, secret);
		}
		return ret;
	}

}
