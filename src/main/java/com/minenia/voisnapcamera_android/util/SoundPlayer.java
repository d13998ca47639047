/*
 * Keeps a single shared media player and passes its error and completion events on to one optional
 * SoundPlayerListener. getInstance creates the player on first use under the class lock; destroy
 * releases it and clears the shared reference, so the next getInstance builds a new one.
 */
package com.minenia.voisnapcamera_android.util;

import android.media.MediaPlayer;

import com.minenia.voisnapcamera_android.VoisnapApplication;
import com.minenia.voisnapcamera_android.config.VoisnapConfig;
import com.minenia.voisnapcamera_android.debug.VoisnapDebug;

import jp.co.vellato.android.extension.media.MediaPlayerBase;

public class SoundPlayer extends MediaPlayerBase implements VoisnapConfig,
		VoisnapDebug {

	private static SoundPlayer sp;
	private SoundPlayerListener mListener = null;

	public static synchronized SoundPlayer getInstance() {
		if (sp == null) {
			sp = new SoundPlayer();
		}
		return sp;
	}

	public void destroy() {
		super.destroy();
		sp = null;
	}

	/**
	 * Returning true reports the error as handled; under MediaPlayer's listener rules, that stops
	 * a completion callback for the same error.
	 */
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (mListener != null)
			mListener.onError(what, extra);
		return true;
	}

	public void onCompletion(MediaPlayer mp) {
		super.onCompletion(mp);
		if (mListener != null)
			mListener.onCompletion();
		VoisnapApplication
				.log("Finish playnig media, onCompletion called at SoundPlayer#onCompletion");
	}

	public void setSoundPlayerListener(final SoundPlayerListener l) {
		// Only one listener is held: a later call replaces it, and null stops the forwarding.
		mListener = l;
	}

	private SoundPlayer() {
	}

	public interface SoundPlayerListener {

		public void onError(int what, int extra);

		public void onCompletion();
	}
}
