/*
 * Profile data for one user, keyed by minenia id, with a message, a picture path and a nickname.
 * Setters turn the literal text "null" into a real null, and getters turn null back into an empty
 * string, so these three getters never return null.
 */
package com.minenia.voisnapcamera_android.model;

public class UserProfile {

	/*
	 * instance definition
	 */
	private String mMineniaId;

	private String mMessage;

	private String mPorilePicturePath;

	private String mNickName;

	public UserProfile(String mineniaId) {
		mMineniaId = mineniaId;
	}

	public UserProfile() {
	}

	/*
	 * method definition
	 */
	public void setMineniaId(String id) {
		mMineniaId = id;
	}

	public String getMineniaId() {
		return mMineniaId;
	}

	public String getNickName() {
		return mNickName == null ? "" : mNickName;
	}

	public void setNickName(String name) {
		// The comparison is called on the argument, so passing a real null throws
		// NullPointerException instead of clearing the field.
		if (name.equals("null")) {
			mNickName = null;
		} else {
			mNickName = name;
		}
	}

	public String getPorilePicturePath() {
		return mPorilePicturePath == null ? "" : mPorilePicturePath;
	}

	public void setPorilePicturePath(String path) {
		if (path.equals("null")) {
			mPorilePicturePath = null;
		} else {
			mPorilePicturePath = path;
		}
	}

	public String getMessage() {
		return mMessage == null ? "" : mMessage;
	}

	public void setMessage(String message) {
		if (message.equals("null")) {
			mMessage = null;
		} else {
			mMessage = message;
		}
	}
}
