/*
 * Extends VoiceImage with local image and voice paths, a view count, a theme id and recording
 * timing. It can move between components as a Parcelable and to and from a small JSON extra.
 * Recording time is stored as a total plus the part after the photo was taken, and the part before
 * is derived from them. Its own minenia id and comment count fields replace the VoiceImage
 * accessors, so values set through a VoiceImage reference land here.
 */
package com.minenia.voisnapcamera_android.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.minenia.voisnapcamera_android.VoisnapApplication;

import java.io.Serializable;

import jp.co.vellato.android.extension.StringEx;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceImageDetail extends VoiceImage implements Parcelable,
		Serializable {

	/**
	 * UID of this Class
	 */
	private static final long serialVersionUID = 12134141544L;

	/**
	 * file path
	 */
	private String mImagePath;

	/**
	 * file path
	 */
	private String mVoicePath;

	/**
	 * the number of view
	 */
	private int mViewCount;

	/**
	 * total recording time
	 */
	private int mTotalRecordingTime;

	/**
	 * recording time after taking the photo
	 */
	private int mAfterTakeRecordingTime;

	/**
	 * mineniaId
	 */
	private String mMineniaId = EMPTY;

	/**
	 * theme id
	 */
	private int mThemeId;

	/**
	 * comment count
	 */
	private int mCommentCount;

	public int getViewCount() {
		return mViewCount;
	}

	public void setViewCount(int mViewCount) {
		this.mViewCount = mViewCount;
	}

	public VoiceImageDetail() {
	}

	public VoiceImageDetail(int chipId) {
		super(chipId);
	}

	/*
	 * method delclaration
	 */
	public String getImageAbsolutePath() {
		return mImagePath;
	}

	/**
	 * Turns the image URI path into a file name by replacing slashes with dots, so /dir/b.jpg
	 * becomes .dir.b.jpg. A blank path gives EMPTY.
	 */
	public String getImageFileName() {
		String fileName;
		if (StringEx.isBlank(mImagePath)) {
			fileName = EMPTY;
		} else {
			Uri tmp = Uri.parse(mImagePath);
			fileName = tmp.getPath().replaceAll("/", ".");
		}

		return fileName;
	}

	public void setImagePath(String imagePath) {
		mImagePath = imagePath;
	}

	public String getVoiceAbsolutePath() {
		return mVoicePath;
	}

	/**
	 * Same derivation as getImageFileName, applied to the voice path.
	 */
	public String getVoiceFileName() {
		String fileName;
		if (StringEx.isBlank(mVoicePath)) {
			fileName = EMPTY;
		} else {
			Uri tmp = Uri.parse(mVoicePath);
			fileName = tmp.getPath().replaceAll("/", ".");
		}

		return fileName;
	}

	public void setVoicePath(String voicePath) {
		mVoicePath = voicePath;
	}

	/**
	 * Both values are stored as given. The getters below treat afterTakeTime as a part of the
	 * total.
	 */
	public void setRecordingTime(int totalRecordingTime, int afterTakeTime) {
		mTotalRecordingTime = totalRecordingTime;
		mAfterTakeRecordingTime = afterTakeTime;
	}

	public int getTotalRecordingTime() {
		return mTotalRecordingTime;
	}

	public int getAfterRecordingTime() {
		// A total of 0 means no recording and is reported as -1, whatever the after value holds.
		return mTotalRecordingTime == 0 ? -1 : mAfterTakeRecordingTime;
	}

	public int getBeforeRecordingTime() {
		// Example: a total of 10 and an after value of 4 give 6. A total of 0 again gives -1.
		return mTotalRecordingTime == 0 ? -1 : mTotalRecordingTime
				- mAfterTakeRecordingTime;
	}

	/**
	 * @return the theme id
	 */
	public final int getThemeId() {
		return mThemeId;
	}

	/**
	 * @param themeId
	 *            the theme id to set
	 */
	public final void setThemeId(int themeId) {
		this.mThemeId = themeId;
	}

	/**
	 * Overriding these accessors means that on a VoiceImageDetail the inherited minenia id and
	 * comment count fields are never read or written through them.
	 */
	@Override
	public final String getMineniaId() {
		return mMineniaId;
	}

	@Override
	public final void setMineniaId(String mineniaId) {
		this.mMineniaId = mineniaId;
	}

	@Override
	public final int getCommentCount() {
		return mCommentCount;
	}

	@Override
	public void setCommentCount(int commentCount) {
		this.mCommentCount = commentCount;
	}

	/**
	 * No file descriptors are written into the parcel, so the content flags are 0.
	 */
	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the private Parcel constructor exactly, because a Parcel is
		// read back in sequence. Only the paths, minenia id, title, memory date, recording times
		// and private flag are carried. Chip id, counts and the other fields come back as
		// defaults.
		dest.writeString(mImagePath);
		dest.writeString(mMineniaId);
		dest.writeString(mVoicePath);
		dest.writeString(getTitle());
		dest.writeString(getMemoryDate());
		dest.writeInt(mTotalRecordingTime);
		dest.writeInt(mAfterTakeRecordingTime);
		// The flag travels as a one-element array, which the reader must read into an array of the
		// same length.
		dest.writeBooleanArray(new boolean[] { isPrivate() });
	}

	/**
	 * Called only from CREATOR, and it reads fields in exactly the order writeToParcel wrote them.
	 */
	private VoiceImageDetail(Parcel s) {
		this.mImagePath = s.readString();
		this.mMineniaId = s.readString();
		this.mVoicePath = s.readString();
		this.setTitle(s.readString());
		this.setMemoryDate(s.readString());
		mTotalRecordingTime = s.readInt();
		mAfterTakeRecordingTime = s.readInt();
		boolean[] bools = new boolean[1];
		// readBooleanArray throws if the given array's length differs from the written length, so
		// bools must stay sized 1.
		s.readBooleanArray(bools);
		this.setPrivate(bools[0]);
	}

	/**
	 * CREATOR is the static field Android looks up to rebuild instances from a Parcel and to make
	 * typed arrays.
	 */
	public static final Parcelable.Creator<VoiceImageDetail> CREATOR = new Parcelable.Creator<VoiceImageDetail>() {
		public VoiceImageDetail createFromParcel(Parcel in) {
			return new VoiceImageDetail(in);
		}

		public VoiceImageDetail[] newArray(int size) {
			return new VoiceImageDetail[size];
		}
	};

	/*
	 * EXTRA INFORMATION STRING
	 */
	public final static String RECORD_INFO = "record_info";
	public final static String RECORD_TOTAL_TIME = "record_total";
	public final static String RECORD_AFTER_TIME = "record_after";

	/**
	 * Expects {"record_info":{"record_total":T,"record_after":A}}. A missing key or a non-integer
	 * value throws JSONException. Fields are set in order, so if record_after fails, the total has
	 * already been overwritten.
	 */
	public void setExtraJSONObject(String json) throws JSONException {
		JSONObject container = new JSONObject(json);
		JSONObject recordInfo = container.getJSONObject(RECORD_INFO);
		mTotalRecordingTime = recordInfo.getInt(RECORD_TOTAL_TIME);
		mAfterTakeRecordingTime = recordInfo.getInt(RECORD_AFTER_TIME);
	}

	/**
	 * Builds the same shape that setExtraJSONObject reads. For example, a total of 10 and an after
	 * value of 4 give {"record_info":{"record_total":10,"record_after":4}}. On a JSONException it
	 * only logs, so callers may get a container without record_info.
	 */
	public JSONObject toExtraJSONObject() {
		JSONObject container = new JSONObject();
		JSONObject recordInfo = new JSONObject();
		try {
			recordInfo.put(RECORD_TOTAL_TIME, mTotalRecordingTime);
			recordInfo.put(RECORD_AFTER_TIME, mAfterTakeRecordingTime);
			container.put(RECORD_INFO, recordInfo);
		} catch (JSONException e) {
			VoisnapApplication
					.log("JSON creation error, THIS IS BUG CASE!! at VoiceImageDetail#toExtraJSONOBJECT");
		}

		return container;
	}
}
