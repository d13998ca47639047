/*
 * Hands out the network API objects; createVoisImageAPI builds a new VoisnapAPIImpl on each call,
 * passing it the string https.
 */
package com.minenia.voisnapcamera_android.net;

import android.content.Context;

import com.minenia.voisnapcamera_android.debug.VoisnapDebug;

public class VoisnapAPIFactory implements VoisnapDebug {

	public static VoisnapAPI createVoisImageAPI(final Context context) {
		return new VoisnapAPIImpl("https");
	}

	public static UserProfileAPI createProfileAPI(final Context context) {
		throw new RuntimeException("Not Implemented yet");
	}

}
