/*
 * Holds a login result: an auth token, a minenia id, a theme id and an optional book id array of
 * at most two entries. The array is checked when the object is built and filled with zeros on
 * first read if it was never given.
 */
package com.minenia.voisnapcamera_android.model;

import com.minenia.voisnapcamera_android.VoisnapApplication;
import com.minenia.voisnapcamera_android.config.VoisnapConfig;
import com.minenia.voisnapcamera_android.debug.VoisnapDebug;

public class AuthInfo implements VoisnapDebug, VoisnapConfig {
	public final static int VOISNAP_LINK_BOOK = 0;
	public final static int VOISNAP_FAVOR_BOOK = 1;

	private String mAuthToken;
	private String mMineniaId;
	private int mThemeId;
	private int[] mBookId;

	public AuthInfo(String authToken, String mineniaId, int[] bookId,
			int themeId) {
		mAuthToken = authToken;
		mMineniaId = mineniaId;
		mThemeId = themeId;

		// Only arrays longer than two are rejected, so null, empty or one-entry arrays pass, and
		// index 1 may then be missing.
		if (bookId != null && bookId.length > 2) {
			VoisnapApplication.log("Book array must be 2 index");
			throw new IllegalArgumentException("Book array is not correct");
		}

		mBookId = bookId;
	}

	public AuthInfo(String authToken, String mineniaId, int themeId) {
		this(authToken, mineniaId, null, themeId);
	}

	public final String getAuthToken() {
		return mAuthToken;
	}

	public final String getMineniaId() {
		return mMineniaId;
	}

	public final int getThemeId() {
		return mThemeId;
	}

	public final int[] getBookId() {
		// A null array is replaced once by a zeroed two-element array. Callers get the stored
		// array itself, so their writes change this object.
		if (mBookId == null) {
			mBookId = new int[2];
		}

		return mBookId;
	}
}
