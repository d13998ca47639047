/*
 * A bound service that saves snaps and shares them to social networks off the binder thread. A
 * client binds, registers one callback through the stub, then calls postVoiceImageDetail or
 * editVoiceImageDetail. Each call starts its own thread, which stores the snap (on the device or
 * on the server) and may share it to Facebook and Twitter. That thread yields one result code, and
 * notifyResult hands it to the callback registered at that moment, on the main thread. The single
 * callback field is shared by every running request.
 */
package com.minenia.voisnapcamera_android.util.postService;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.minenia.voisnapcamera_android.R;
import com.minenia.voisnapcamera_android.VoisnapApplication;
import com.minenia.voisnapcamera_android.exception.VoisnapAPIException;
import com.minenia.voisnapcamera_android.localstorage.VoisImageAPILocalStorage;
import com.minenia.voisnapcamera_android.model.AuthInfo;
import com.minenia.voisnapcamera_android.model.VoiceImageDetail;
import com.minenia.voisnapcamera_android.net.VoisnapAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.vellato.android.extention.sns.twitter.TwitterManager;
import jp.co.vellato.android.extention.sns.twitter.TwitterManagerException;

/**
 * 投稿・編集をバックグラウンドで行うサービス。
 * Each post or edit runs on its own worker thread and ends with one
 * VoisnapApplication.POST_RESULT_* code, handed to the registered callback on the main thread.
 */
public class AsyncPostService extends Service {

	/** 結果を受け取るコールバック (登録されていなければ結果は捨てる) */
	private IPostServiceCallBack mCallBack;

	/**
	 * Bound to the main looper, so the callback runs on the main thread whichever worker thread
	 * produced the result.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	private final IPostService.Stub mBinder = new IPostService.Stub() {

		@Override
		public void setPostServiceCallBack(IPostServiceCallBack callBack) throws RemoteException {
			// Only one callback is held. A later registration replaces the earlier one, and
			// requests already running then report to the new one.
			mCallBack = callBack;
		}

		@Override
		public void removePosteServiceCallBack(IPostServiceCallBack callBack) throws RemoteException {
			// Compares the underlying binders, so the remote object that was registered is matched
			// even when it arrives as a different proxy. Any other callback leaves the
			// registration as it is.
			if (mCallBack != null && mCallBack.asBinder() == callBack.asBinder()) {
				mCallBack = null;
			}
		}

		@Override
		public void postVoiceImageDetail(final VoiceImageDetail detail, final boolean facebook,
				final boolean twitter) throws RemoteException {
			// A fresh thread per request, so two posts can run at once and finish in either order.
			new Thread(new Runnable() {
				@Override
				public void run() {
					notifyResult(false, post(detail, facebook, twitter));
				}
			}).start();
		}

		@Override
		public void editVoiceImageDetail(final VoiceImageDetail detail, final boolean facebook,
				final boolean twitter) throws RemoteException {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The edit flag makes notifyResult route this result to finishEditing instead
					// of finishPosting.
					notifyResult(true, edit(detail, facebook, twitter));
				}
			}).start();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * 新規投稿。非公開でSNS投稿もなければ端末にのみ保存する。
	 */
	private int post(VoiceImageDetail detail, boolean facebook, boolean twitter) {
		AuthInfo auth = VoisnapApplication.getSettingManager().getAuthInfo();

		// A private snap with no sharing requested never reaches the server. For example, private
		// with Twitter on takes the server path below. Any local storage failure is reported as
		// DB_FULL, whatever its cause.
		if (detail.isPrivate() && !facebook && !twitter) {
			try {
				VoisImageAPILocalStorage.createImageAPILocalStorage(getApplicationContext())
						.createVoiceImageDetail(auth, detail);
				return VoisnapApplication.POST_RESULT_LOCAL_OK;
			} catch (VoisnapAPIException | IOException e) {
				VoisnapApplication.log(e.getMessage(), e);
			}
			return VoisnapApplication.POST_RESULT_DB_FULL;
		}

		try {
			// The server save must succeed before any sharing. On failure the method returns
			// FAILED and neither network is tried.
			VoisnapAPIFactory.createVoisImageAPI(this).createVoiceImageDetail(auth, detail);
		} catch (VoisnapAPIException | IOException e) {
			VoisnapApplication.log(e.getMessage(), e);
			return VoisnapApplication.POST_RESULT_FAILED;
		}
		return postToSns(detail, facebook, twitter);
	}

	/**
	 * 投稿済みのスナップを編集する。
	 */
	private int edit(VoiceImageDetail detail, boolean facebook, boolean twitter) {
		AuthInfo auth = VoisnapApplication.getSettingManager().getAuthInfo();
		try {
			// A false return from the server is treated the same as an exception.
			if (!VoisnapAPIFactory.createVoisImageAPI(this).editVoiceImageDetail(auth, detail)) {
				return VoisnapApplication.POST_RESULT_FAILED;
			}
		} catch (VoisnapAPIException | IOException e) {
			VoisnapApplication.log(e.getMessage(), e);
			return VoisnapApplication.POST_RESULT_FAILED;
		}
		return postToSns(detail, facebook, twitter);
	}

	/**
	 * 写真をタイトル付きでFacebook、Twitterに投稿する。両方失敗した場合はFacebookの失敗を返す。
	 */
	private int postToSns(VoiceImageDetail detail, boolean facebook, boolean twitter) {
		// The shared text is a fixed prefix, then the snap title, then a fixed suffix.
		String message = getString(R.string.s0618_sns_message_1) + detail.getTitle()
				+ getString(R.string.s0619_sns_message_2);
		// Both flags start true, so a network that was not requested counts as a success.
		boolean facebookOk = true;
		boolean twitterOk = true;

		if (facebook) {
			try {
				// Facebook receives the photo bytes read fully into memory. An IOException while
				// reading the file also counts as a Facebook failure.
				facebookOk = VoisnapApplication.gFacebookManager.postPhoto(message,
						readFile(detail.getImageAbsolutePath()));
			} catch (IOException e) {
				VoisnapApplication.log(e.getMessage(), e);
				facebookOk = false;
			}
		}

		if (twitter) {
			// A new manager is built for each share, and the tweet takes the image by file path.
			TwitterManager twitterManager = new TwitterManager(this, "YOUR_TWITTER_CONSUMER_KEY",
					"YOUR_TWITTER_CONSUMER_SECRET");
			try {
				twitterManager.tweetWithImage(message, detail.getImageAbsolutePath());
			} catch (TwitterManagerException e) {
				VoisnapApplication.log(e.getMessage(), e);
				twitterOk = false;
			}
		}

		// Facebook is checked first, so when both fail the result is FACEBOOK_FAILED. With
		// Facebook ok and Twitter failing, it is TWITTER_FAILED.
		if (!facebookOk) {
			return VoisnapApplication.POST_RESULT_FACEBOOK_FAILED;
		}
		if (!twitterOk) {
			return VoisnapApplication.POST_RESULT_TWITTER_FAILED;
		}
		return VoisnapApplication.POST_RESULT_OK;
	}

	/**
	 * Copies the whole file in 8 KB reads, so memory use grows with the file size.
	 */
	private static byte[] readFile(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			return out.toByteArray();
		} finally {
			// Runs even when a read throws, so the file handle is released on both paths.
			in.close();
		}
	}

	/**
	 * 結果をメインスレッドでコールバックに渡す (画面遷移を伴うため)。
	 */
	private void notifyResult(final boolean isEdit, final int resultCode) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// If no client is registered when this runs, for example after it unregistered,
				// the result is only logged and is lost.
				if (mCallBack == null) {
					VoisnapApplication.log("AsyncPostService: no callback for result " + resultCode);
					return;
				}
				try {
					if (isEdit) {
						mCallBack.finishEditing(resultCode);
					} else {
						mCallBack.finishPosting(resultCode);
					}
				} catch (RemoteException e) {
					VoisnapApplication.log(e.getMessage(), e);
				}
			}
		});
	}
}
