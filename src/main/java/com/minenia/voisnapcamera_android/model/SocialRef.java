/*
 * Common fields for social items such as comments and marks: a chip id, author minenia id, name,
 * registration date, two thumbnail URIs and a content id. Subclasses expose the content id under
 * their own names. Thumbnail URIs can be turned into flat file names by replacing each slash in
 * the URI path with a dot.
 */
package com.minenia.voisnapcamera_android.model;

import android.net.Uri;

import jp.co.vellato.android.extension.StringEx;

public class SocialRef {

	public static final String EMPTY = "";

	private int mChipId;

	private String mChipThumnail;

	private String mProfileThumbnail;

	private String mName;

	private int mContentId;
	
	private String mMineniaID;

	private String mRegistDate;

	public final int getChipId() {
		return mChipId;
	}

	public final void setChipId(int chipId) {
		mChipId = chipId;
	}

	public final String getMineniaID() {
		return StringEx.isBlank(mMineniaID) ? EMPTY : mMineniaID;
	}

	public final void setMineniaID(String mMineniaID) {
		this.mMineniaID = mMineniaID;
	}

	
	/**
	 * Protected so each subclass picks the public name for this id, while the setter stays public.
	 */
	protected int getContentId() {
		return mContentId;
	}
	
	public final void setContentId(int contentId) {
		this.mContentId = contentId;
	}

	public final String getName() {
		return mName;
	}

	public final void setName(String mName) {
		this.mName = mName;
	}

	public final String getRegistDate() {
		return mRegistDate;
	}

	public final void setRegistDate(String registDate) {
		this.mRegistDate = registDate;
	}

	public final String getProfileThumbnail() {
		return mProfileThumbnail;
	}

	public final void setProfileThumbnail(String profileThumbnail) {
		this.mProfileThumbnail = profileThumbnail;
	}

	public final String getChipThumnail() {
		return mChipThumnail;
	}

	public final void setChipThumnail(String chipThumnail) {
		this.mChipThumnail = chipThumnail;
	}
	
	public final String getProfileThumbnailFileName() {
		// Blank or null thumbnails return EMPTY without being parsed as a URI.
		return StringEx.isBlank(mProfileThumbnail) ? EMPTY : getUriFileName(mProfileThumbnail);
	}

	public final String getChipThumbnailFileName() {
		return StringEx.isBlank(mChipThumnail) ? EMPTY : getUriFileName(mChipThumnail);
	}
	
	/**
	 * Example: a URI whose path is /img/a.jpg gives .img.a.jpg. Scheme, host and query are
	 * dropped, since only the path is used.
	 */
	private String getUriFileName(String uri){
		Uri tmp = Uri.parse(uri);
		String fileName = tmp.getPath().replaceAll("/", ".");
		return fileName;
	}

}
