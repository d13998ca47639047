/*
 * An ArrayList of AttractiveMark entries that can start empty, start with a given capacity, or
 * copy another list.
 */
package com.minenia.voisnapcamera_android.model;

import java.util.ArrayList;
import java.util.List;

public class AttractiveCollection extends ArrayList<AttractiveMark> {

	private static final long serialVersionUID = 1L;

	public AttractiveCollection(int capacity) {
		super(capacity);
	}

	public AttractiveCollection(List<AttractiveMark> marks) {
		super(marks);
	}

	public AttractiveCollection() {
	}

}
