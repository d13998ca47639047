/*
 * A SocialRef that carries comment text and uses the shared content id as its comment id. Blank or
 * null text reads back as EMPTY.
 */
package com.minenia.voisnapcamera_android.model;

import jp.co.vellato.android.extension.StringEx;

public class Comment extends SocialRef {

	private String mComment;

	public void setCommentId(int commentId) {
		super.setContentId(commentId);
	}

	public int getCommentId() {
		return super.getContentId();
	}

	public void setComment(String comment) {
		mComment = comment;
	}

	public String getComment() {
		return StringEx.isBlank(mComment) ? EMPTY : mComment;
	}
}
