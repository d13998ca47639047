/*
 * Declares two calls, confirm and logout, that each take an AuthInfo and return a boolean.
 */
package com.minenia.voisnapcamera_android.net;

import com.minenia.voisnapcamera_android.model.AuthInfo;

public interface VoisnapAuth {
	public boolean confirm(final AuthInfo info);
	public boolean logout(final AuthInfo info);
}
