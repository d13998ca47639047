/*
 * A VoisnapBaseObject that carries comment text and uses its class name as the object tag. A null
 * comment reads back as EMPTY.
 */
package com.minenia.voisnapcamera_android.model;

public class VoiceImageComment extends VoisnapBaseObject {

	private String mComment;

	@Override
	protected String getInternalObjectTag() {
		return getClass().getName();
	}

	public String getComment() {
		return mComment == null ? EMPTY : mComment;
	}

	public void setComment(String mComment) {
		this.mComment = mComment;
	}

}
