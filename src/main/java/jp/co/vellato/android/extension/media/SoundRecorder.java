/*
 * Records audio through one MediaRecorder held by a process-wide singleton whose instance methods
 * are all synchronized. Callers set the device, format and time limit, then call prepare with an
 * output path. That call only configures the recorder and moves the state to prepare. start then
 * runs MediaRecorder.prepare and start, and it refuses every other state. stop ends the recording,
 * resets the recorder and returns the state to init, so the next recording needs prepare again.
 * release frees the recorder and drops the singleton, so the next getInstance builds a fresh
 * instance.
 */
package jp.co.vellato.android.extension.media;

import android.media.MediaRecorder;
import android.os.Build;

import com.minenia.voisnapcamera_android.VoisnapApplication;

import java.io.IOException;

/**
 * 録音機能です。通常はこのクラスが担当する
 *
 */
public class SoundRecorder {

	/**
	 * 録音の状態を表す
	 */
	public enum RecordingState {
		/** 初期状態 */
		init,

		/** 録音準備完了. start待ち */
		prepare,

		/** 録音中 */
		recording,
		/** 録音停止。初期化が必要 */
		release
	};

	/**
	 *  音源のタイプ。Enumではない
	 */
	private int mRecordingDevice = MediaRecorder.AudioSource.CAMCORDER;

	/**
	 *  出力ファイルのフォーマット。Enumでわない
	 */
	private int mFormat = MediaRecorder.OutputFormat.DEFAULT;

	/**
	 * 録音する秒数を定義。0の場合は制限なし
	 */
	private int mRecordingTime = 0;

	/**
	 * One recorder per instance, reused across recordings because stop resets it.
	 */
	private MediaRecorder mMediaRecorder = new MediaRecorder();

	/**
	 * Cleared by release so that getInstance then creates a new instance with a new recorder.
	 */
	private static SoundRecorder mRecorder = null;

	private RecordingState state = RecordingState.init;

	private SoundRecorder() {
	}

	/**
	 * 録音の状態を返す
	 * @return RecordingState
	 */
	public synchronized RecordingState getState() {
		return state;
	}
	/**
	 * 録音のループを設定する<br>
	 * 未サポートの機能。現在は実装できない
	 * @param loop ループ設定
	 */
	public synchronized void setLoop(boolean loop) {
		VoisnapApplication.log("Loop implentation is not cmpleted.");
	}

	/**
	 * 録音のループ設定を返す <br>
	 * 未サポートの機能。現在は実装できない
	 * @return ループ設定
	 */
	public synchronized boolean getLoop() {
			return false;
	}

	/**
	 * シングルトンのインスタンス。
	 * @return SoundRecorder
	 */
	public synchronized static SoundRecorder getInstance() {
		if (mRecorder == null) {
			mRecorder = new SoundRecorder();
		}
		return mRecorder;
	}

	public synchronized void prepare(String filePath) {
		// MediaRecorder needs the audio source before the output format and the encoder after the
		// format, so this order must be kept.
		mMediaRecorder.setAudioSource(mRecordingDevice);
		mMediaRecorder.setOutputFormat(mFormat);

		// Build.VERSION.SDK holds the API level as a string; below GINGERBREAD_MR1 the default
		// encoder is used, otherwise AAC at 22050 Hz and 48000 bit/s.
		if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.GINGERBREAD_MR1)
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		else {
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mMediaRecorder.setAudioSamplingRate(22050);
			mMediaRecorder.setAudioEncodingBitRate(48000);
		}
		mMediaRecorder.setOutputFile(filePath);

		// Seconds become milliseconds, e.g. 30 gives 30000; for 0 or a negative value no limit is
		// set.
		if (mRecordingTime > 0) {
			mMediaRecorder.setMaxDuration(mRecordingTime * 1000);
		}
		// Only the state changes here; the recorder itself is prepared later in start.
		this.state = RecordingState.prepare;
	}

	/**
	 * 録音デバイスのタイプを指定する。 <code>MediaRecorder.AudioSource</code>のフィールドに指定する
	 * @param source 録音デバイスのタイプ
	 */
	public synchronized void setRecordingDevice(int source) {

		this.mRecordingDevice = source;
	}

	/**
	 * output formatを設定します。<code>MediaRecorder.OutputFormat </code>から定数を指定してください
	 *
	 * @param format
	 */
	public synchronized void setOutPutFormat(int format) {
		this.mFormat = format;
	}

	/**
	 * 録音を行うデータを削除し、メモリを解放する
	 */
	public synchronized boolean release() {
		boolean ret = false;
		// Works through the static instance rather than this, and leaves the state field as it
		// was.
		if(this.mRecorder!= null) {
			mRecorder.mMediaRecorder.release();
			this.mRecorder = null;
			VoisnapApplication.log(this.getClass().getSimpleName() + " Released successful Recording at SoundRecorder#release()");
			ret = true;
		}else {
			VoisnapApplication.log(this.getClass().getSimpleName() + " Release failed because of already relesed");
		}
		return ret;
	}

	/**
	 * 録音する時間(秒)を指定する
	 */
	public synchronized void setRecordingTime(int recordingTime) {
		mRecordingTime = recordingTime;
	}


	/**
	 * 録音を停止する
	 *
	 * @throws IllegalStateException
	 */
	public synchronized void stop()  {
		// MediaRecorder.stop throws IllegalStateException when no recording has started, and then
		// the reset and the state change below are skipped.
		mMediaRecorder.stop();
		VoisnapApplication.log(this.getClass().getSimpleName() + " Stop recording at SoundRecorder#stop");
		mMediaRecorder.reset();
		this.state = RecordingState.init;
	}

	/**
	 * 録音を開始する
	 *
	 * @throws IllegalStateException
	 * @throws IOException
	 */
	public synchronized boolean start() throws IllegalStateException, IOException{
		boolean ret = false;
		// Only a preceding prepare(String) allows starting; in any other state, including
		// recording, nothing happens and false is returned.
		if(state == RecordingState.prepare) {


			// If prepare or start throws, the exception reaches the caller and the state stays
			// prepare.
			mMediaRecorder.prepare();

				mMediaRecorder.start();

			this.state = RecordingState.recording;
			ret = true;
			VoisnapApplication.log(this.getClass().getSimpleName() + " Started successful Recording at SoundRecorder#start()");

		}else {
			VoisnapApplication.log(this.getClass().getSimpleName() + " Failed to start recording, because of illegal state at SoundRecorder#start()");
		}
		return ret;
	}
}
