/*
 * An ArrayList of VoiceImage entries with a linear search by chip id.
 */
package com.minenia.voisnapcamera_android.model;

import java.util.ArrayList;
import java.util.List;

public class VoiceImageCollection extends ArrayList<VoiceImage> {

	private static final long serialVersionUID = 6710094902305771945L;

	public VoiceImageCollection(List<VoiceImage> vMap) {
		super(vMap);
	}

	public VoiceImageCollection(int size) {
		super(size);
	}

	/*
	 * method definition
	 */
	public VoiceImage findById(int chipId) {
		// Returns the first entry whose chip id matches, or null if none does. With duplicate chip
		// ids, later entries are never reached.
		VoiceImage ret = null;

		for (VoiceImage v : this) {
			if (v.getChipId() == chipId) {
				ret = v;
				break;
			}
		}

		return ret;
	}

	public VoiceImageCollection() {
	}
}
