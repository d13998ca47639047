/*
 * Plays one media source through a single android MediaPlayer and keeps a PLAY, STOP or PAUSE
 * value beside it. The constructor registers this object as the completion and error listener, so
 * subclasses only supply onError. Callers load media with setMedia, which prepares it
 * synchronously, then use play, pause and stop. stop resets the player, so media must be loaded
 * again before the next play. destroy releases the player and nulls the field, after which
 * setMedia throws IllegalArgumentException.
 */
package jp.co.vellato.android.extension.media;

import android.media.MediaPlayer;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public abstract class MediaPlayerBase implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	/**
	 * Playバックの状態を表す
	 *
	 */
	public enum PlayState {
		PLAY, STOP, PAUSE
	};

	protected MediaPlayer mp = null;
	/**
	 * Kept here so isLoop answers without asking the player.
	 */
	private boolean loop = false;

	/**
	 * Playの状態を可視化するために定義した
	 */
	private PlayState state;

	protected MediaPlayerBase() {
		mp = new MediaPlayer();
		mp.setOnCompletionListener(this);
		mp.setOnErrorListener(this);
		state = PlayState.STOP;
	}


	/**
	 * BGMが現在プレイ中がどうかを返す
	 * @return 再生中: <code>true</code>, 停止中:<code>false</code></br>
	 */
	public boolean isPlaying() {
		return mp.isPlaying();
	}

	/**
	 * DataSourceに指定されたBGMの再生時間を示す
	 *
	 * @return 再生時間(msec)
	 */
	public int getDuration() {
		return mp.getDuration();
	}

	/**
	 * Playのループ設定を返す
	 *
	 * @return ループ設定値
	 */
	public boolean isLoop() {
		return loop;
	}

	/**
	 * Playのループを指定する
	 *
	 * @param loop
	 *            ループを設定する場合は<code>true</code>を、ループを解除する場合は<code>false</code>を指定する。
	 */
	public void setLoop(boolean loop) {
		mp.setLooping(loop);
		this.loop = loop;
	}

	/**
	 * 指定したURIのメディアファイルを設定する。
	 *
	 * @param path
	 *            設定するURI
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public void setMedia(Uri path) throws IllegalArgumentException,
			IllegalStateException, IOException {
		if (mp == null) {
			throw new IllegalArgumentException();
		}
		// Uses the URI's string form; prepare blocks until the media is ready, and both calls need
		// an idle player, such as a new one or one after stop.
		mp.setDataSource(path.toString());
		mp.prepare();
	}


	/**
	 * 指定したファイルのメディアファイルを設定する。
	 *
	 * @param file
	 *            設定するファイル
	 * @throws IllegalArgumentException
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public void setMedia(File file) throws IllegalArgumentException,
	IllegalStateException, IOException {
		if (mp == null) {
			throw new IllegalArgumentException();
		}
		FileInputStream fis = new FileInputStream(file);
		if(fis != null) {
			try {
				// The player gets the file's descriptor, and the stream is closed in finally only
				// after prepare has used it.
				mp.setDataSource(fis.getFD());
				mp.prepare();
			} finally {
				fis.close();
			}
		}
	}

	/**
	 * 現在の再生位置を示す(msec)。 再生が停止している場合は、次回再生する位置も示す。
	 *
	 * @return 再生位置(msec).
	 */
	public int getCurrentPosition() {
		return mp.getCurrentPosition();
	}

	/**
	 * メディアファイルを再生する
	 *
	 * @throws IllegalArgumentException
	 */
	public void play() throws IllegalArgumentException {
		mp.start();
		state = PlayState.PLAY;
	}

	/**
	 * メディアファイルの再生を停止する
	 */
	public void stop() throws IllegalStateException {
		mp.stop();
		// reset returns the player to idle, so setMedia must run again before play.
		mp.reset();
		state = PlayState.STOP;
	}

	/**
	 * メディアファイルを一時停止する。再生中の場合は一時停止、一時停止中の場合は再生する
	 *
	 */
	public void pause() throws IllegalStateException {
		// Acts as a toggle, so calling it while paused resumes playback through start.
		if (mp.isPlaying()) {
			mp.pause();
			state = PlayState.PAUSE;
		} else {
			mp.start();
			state = PlayState.PLAY;
		}
	}


	@Override
	public void onCompletion(MediaPlayer mp) {
		state = PlayState.STOP;
		// Works on the player passed to the callback; stop followed by prepare leaves it prepared,
		// so play can start it again from the beginning.
		mp.stop();
		try {
			mp.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 現在の再生の状態を示す。
	 *
	 * @return PLAY,再生中。PAUSE,一時停止中。STOP 停止中。
	 */
	public PlayState getPlayState(){
		return state;
	}

	/**
	 * 現在位置を移動する。
	 * @param msec 移動する時間(ms)
	 *
	 * @throws IllegalStateException
	 */
	public void seekTo(int msec) throws IllegalStateException {
		mp.seekTo(msec);
	};

	/**
	 * 再生処理のためにセットアップしていたメモリを開放する。
	 *
	 */
	public void destroy() {
		if(mp != null){
			mp.reset();
			mp.release();
			state = PlayState.STOP;
			mp = null;
		}
	}

	/**
	 * Subclasses choose the result; with MediaPlayer, returning false makes the player also call
	 * onCompletion.
	 */
	@Override
	public abstract boolean onError(MediaPlayer mp, int what, int extra);


}
