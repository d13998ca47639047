package com.minenia.voisnapcamera_android.model;

import com.minenia.voisnapcamera_android.VoisnapApplication;
import com.minenia.voisnapcamera_android.config.VoisnapConfig;
import com.minenia.voisnapcamera_android.debug.VoisnapDebug;

/**
 * VOISNAP DOMAIN MODEL
 * 
 * An object which has a Voisnap ID or server ID.
 * 
 * 
 */
public abstract class VoisnapBaseObject implements VoisnapConfig, VoisnapDebug {

	protected static final String EMPTY = "";
	
	/**
	 * date time pattern
	 */
	public static String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private String mObjectTag;

	private int mId;

	private String mUpdateTime;

	/**
	 * get id
	 * 
	 * @return
	 */
	public int getId() {
		return mId;
	}

	/**
	 * set id
	 * 
	 * @param id
	 */
	public void setId(int id) {
		// Ids must be positive; zero is kept only as the unset default.
		if (id <= 0) {
			throw new IllegalArgumentException(
					"ID must be more than 0 at VoisnapBaseObject#setId");
		}

		mId = id;
	}

	/**
	 * get voisnap based object tag
	 * 
	 * @return
	 */
	protected abstract String getInternalObjectTag();

	public String getObjectTag() {
		return mObjectTag;
	}

	/**
	 * Calls an abstract method from the constructor, so subclass fields are not yet set when the
	 * tag is taken.
	 */
	public VoisnapBaseObject() {
		mObjectTag = getInternalObjectTag();
	}

	/**
	 * 
	 * @param id
	 */
	public VoisnapBaseObject(int id) {
		this();

		if (id <= 0) {
			throw new IllegalArgumentException(
					"ID must be more than 0 at VoisnapBaseObject#setId");
		}

		mId = id;
		VoisnapApplication.log(mObjectTag + " is instnaced by id " + mId);
	}

	@Override
	public boolean equals(Object o) {
		// Objects of the same class are equal when their ids are; objects of other types never are.
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		VoisnapBaseObject obj = (VoisnapBaseObject) o;
		return mId == obj.getId();
	}

	@Override
	public int hashCode() {
		return mId;
	}

	/**
	 * update time
	 * 
	 * @return
	 */
	public String getUpdateTime() {
		return mUpdateTime == null ? "" : mUpdateTime;
	}

	/**
	 * set update time
	 * 
	 * @param strUpdateTime
	 */
	public void setUpdateTime(String strUpdateTime) {
		mUpdateTime = strUpdateTime;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		String idString;
		// Zero means the id was never set, since setters reject values of zero or below.
		if (mId != 0) {
			idString = ":id " + mId;
		} else {
			idString = ":id is not set";
		}
		return mObjectTag + idString;
	}
}
