/*
 * An ArrayList of VoiceImageComment entries with a linear lookup by the base object id.
 */
package com.minenia.voisnapcamera_android.model;

import java.util.ArrayList;

public class VoiceImageCommentCollection extends ArrayList<VoiceImageComment> {

	private static final long serialVersionUID = 1L;

	public VoiceImageCommentCollection(int capacity) {
		super(capacity);
	}

	public VoiceImageCommentCollection() {
	}

	/*
	 * method definition
	 */
	public VoiceImageComment findCommentById(int commentId) {
		// The first match wins, and null means no match. Ids that were never set stay 0, so a
		// search for 0 returns the first such comment.
		VoiceImageComment ret = null;

		for (VoiceImageComment v : this) {
			if (v.getId() == commentId) {
				ret = v;
				break;
			}
		}

		return ret;
	}


}
