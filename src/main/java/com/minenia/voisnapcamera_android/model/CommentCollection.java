/*
 * An ArrayList of Comment entries that can start empty, start with a given capacity, or copy a
 * given list.
 */
package com.minenia.voisnapcamera_android.model;

import java.util.ArrayList;
import java.util.List;

public class CommentCollection extends ArrayList<Comment> {

	private static final long serialVersionUID = 8944089251038974583L;

	public CommentCollection(int capacity) {
		super(capacity);
	}

	public CommentCollection(List<Comment> comments) {
		super(comments);
	}

	public CommentCollection() {
		super();
	}

}
