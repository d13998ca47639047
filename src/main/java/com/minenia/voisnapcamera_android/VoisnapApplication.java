/*
 * Process-wide setup and shared state for the app. onCreate creates the static SystemUtil and
 * setting manager, fixes cache and temp file paths, builds the Facebook manager and image cache,
 * and restores the last seen comment and suteki ids from settings. Until the initial setting is
 * marked finished, each launch runs debugInit and then, if an AuthInfo is stored, initSetting on a
 * background thread. Activities reach the settings and system utility through static getters, and
 * the two log methods discard their input. The constant groups define screen ids, tag values,
 * intent extra keys and post result codes.
 */
package com.minenia.voisnapcamera_android;

import android.app.Application;
import android.graphics.Bitmap;

import com.minenia.voisnapcamera_android.config.VoisnapConfig;
import com.minenia.voisnapcamera_android.debug.DebugUserProfileCreator;
import com.minenia.voisnapcamera_android.debug.VoisnapDebug;
import com.minenia.voisnapcamera_android.model.UserProfile;
import com.minenia.voisnapcamera_android.util.VoisnapSettingManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import jp.co.vellato.android.extension.ErrorReporter;
import jp.co.vellato.android.extension.StringEx;
import jp.co.vellato.android.extension.SystemUtil;
import jp.co.vellato.android.extension.graphics.BitmapEx;
import jp.co.vellato.android.extension.hardware.CameraSupport22;
import jp.co.vellato.android.extension.sns.facebook.FacebookManager;
import jp.co.vellato.android.extension.util.ImageCache;

public class VoisnapApplication extends Application implements VoisnapConfig, VoisnapDebug {

	/**
	 * Screen ids do not follow screen order: SCREEN018_TIMER is 16 while SCREEN020_SHARE is 15, so
	 * compare against the constants, not by ordering.
	 */
	public static final int SCREEN003_START = 1;
	public static final int SCREEN004_SUTEKI_NOTICE = 2;
	public static final int SCREEN005_COMMENT_NOTICE = 3;
	public static final int SCREEN007_EDIT = 4;
	public static final int SCREEN009_SNAP_LIST = 5;
	public static final int SCREEN010_SNAP = 6;
	public static final int SCREEN011_SUTEKI_VIEW = 7;
	public static final int SCREEN012_COMMENT_VIEW = 8;
	public static final int SCREEN013_USERS_PAGE = 9;
	public static final int SCREEN014_USERS_SNAP = 10;
	public static final int SCREEN015_MY_PAGE = 11;
	public static final int SCREEN016_MY_SNAP = 12;
	public static final int SCREEN016_2_TEXT_EDIT = 13;
	public static final int SCREEN017_SETUP_MENU = 14;
	public static final int SCREEN018_TIMER = 16;
	public static final int SCREEN020_SHARE = 15;

	/**
	 * Tag values run from 0 to 4, and TAG_NOT_SELECT (5) marks that no tag is chosen.
	 */
	public static final int TAG_HAPPY = 0;
	public static final int TAG_HEALING = 1;
	public static final int TAG_CUTE = 2;
	public static final int TAG_FUNNY = 3;
	public static final int TAG_SURPRISE = 4;
	public static final int TAG_NOT_SELECT = 5;

	/**
	 * A separate set of tab values that overlaps the TAG_* numbers above (2 is both TAG_FAVORITE
	 * and TAG_CUTE), so context decides which set a value belongs to.
	 */
	public static final int TAG_FAVORITE = 2;
	public static final int TAG_LOCALSAVED = 1;
	public static final int TAG_POSTED = 0;

	/**
	 * Keys for values passed between screens; the strings are the actual key names, so changing
	 * one breaks readers that use the literal.
	 */
	public static final String KEY_CHIP_ID = "chip_id";
	public static final String KEY_SCREEN_ID = "screen_id";
	public static final String KEY_BOOK_ID = "book_id";
	public static final String KEY_SNAP_ID = "snap_id";
	public static final String KEY_COMMENT = "comment";
	public static final String KEY_MINENIA_ID = "minenia_id";
	public static final String KEY_LOOK_MINENIA_ID = "look_minenia_id";
	public static final String KEY_START_TIME = "start_time";
	public static final String KEY_END_TIME = "end_time";
	public static final String KEY_TAKEN_TIME = "taken_time";
	public static final String KEY_SELECTED_TAG = "selected_tag";
	public static final String KEY_CLEAR_BACKSTACK = "clear_backstack";
	public static final String KEY_TAG_015 = "tag_015";

	/**
	 * Post outcome codes numbered 1 to 6.
	 */
	public static final int POST_RESULT_OK = 1;
	public static final int POST_RESULT_FAILED = 2;
	public static final int POST_RESULT_FACEBOOK_FAILED = 3;
	public static final int POST_RESULT_TWITTER_FAILED = 4;
	public static final int POST_RESULT_LOCAL_OK = 5;
	public static final int POST_RESULT_DB_FULL = 6;

	private static final String TAG = "voisnap";
	private static SystemUtil mSysUtil;

	private static String mCacheDir;
	public static ImageCache gImageCache;
	public static boolean isPossibleBacking = true;

	// 最後に見たコメントのID
	public static int gLatestCommentId;
	// 最後に飛んだスキのID
	public static int gLatestSutekiId;

	public static int gCurrentScreen;
	public static FacebookManager gFacebookManager;

	// 共通的に使う一時ファイル
	public static String VOICE_TEMP_PATH;
	/**
	 * Both paths are set in onCreate: the picture file lives in the cache dir and the voice file
	 * in the files dir.
	 */
	public static String PICTURE_TEMP_PATH;

	/**
	 * ログ出力可否フラグ
	 */
	private static final boolean DEBUG = false;

	@Override
	public void onCreate() {
		super.onCreate();

		ErrorReporter.setup(this);

		mSysUtil = new SystemUtil(this);
		// Created before the stored ids are read below and before the first-launch thread uses it.
		mSettingManager = new VoisnapSettingManager(getApplicationContext());

		// mCacheDir must be set before PICTURE_TEMP_PATH, gImageCache and debugInit use it.
		mCacheDir = getCacheDir().getAbsolutePath();

		gFacebookManager = new FacebookManager(getApplicationContext(), "YOUR_FACEBOOK_APP_ID");

		PICTURE_TEMP_PATH = mCacheDir + File.separator + "tmp.jpeg";
		VOICE_TEMP_PATH = getFilesDir() + File.separator + "tmp.mp4";

		gLatestCommentId = mSettingManager.getLatestCommentId();
		gLatestSutekiId = mSettingManager.getLatestSutekiId();

		log(getClass().getSimpleName() + " onCreate() gLatestCommentId:" + gLatestCommentId + " gLatestSutekiId:" + gLatestSutekiId);
		gImageCache = new ImageCache(mCacheDir, 300, true);

		// First launch: set up the debug user (web API, so off the UI thread), then mark the
		// initial setting done; without a stored AuthInfo the next launch tries again.
		if (!mSettingManager.isFinishInitSetting()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					debugInit();
					if (mSettingManager.getAuthInfo() != null) {
						initSetting();
					}
				}
			}).start();
		}
	}

	/**
	 * デバッグ時に必要なデータの初期化をする。
	 */
	public void debugInit() {
		// 初期設定が完了していない場合のみこの処理を通る
		if(!mSettingManager.isFinishInitSetting()) {
			// Checks the flag again because debugInit is public and may run outside onCreate's
			// guard.
			DebugUserProfileCreator creator = new DebugUserProfileCreator(this);

			UserProfile profile = new UserProfile();
			profile.setMessage("このプロファイルはデバックコードで作成されました");
			profile.setNickName("Sample User");
			Bitmap bm = creator.loadImage("sample1.jpg", this);
			// The file name comes from the current time string, so each run writes a new file in
			// the cache dir.
			String filePath = mCacheDir + "/" + StringEx.getCurrentTimeString() + ".png";
			// If saving fails, the picture path stays unset and the profile is still created
			// without a picture.
			try {
				BitmapEx.saveBitmap(filePath, bm, 50);
				profile.setPorilePicturePath(filePath);
			} catch(FileNotFoundException e) {
				e.printStackTrace();
			} catch(IOException e) {
				e.printStackTrace();
			}

			creator.createMyProfile(profile);
		}
	}

	/**
	 * ログ出力用。現在は何も出力しない。
	 *
	 * @param msg ログメッセージ
	 */
	public static void log(String msg) {
	}

	/**
	 * ログ出力用。現在は何も出力しない。
	 *
	 * @param msg ログメッセージ
	 * @param e 例外
	 */
	public static void log(String msg, Exception e) {
	}

	// ========================================================================
	// Init Setting
	// ========================================================================
	/** Setting manager object. */
	private static VoisnapSettingManager mSettingManager = null;

	/**
	 * 設定情報を操作したい場合は、このメソッドを呼びます
	 *
	 * @return 設定データを操作するためのインスタンス
	 */
	public static VoisnapSettingManager getSettingManager() {
		// Returns null until onCreate has run.
		return mSettingManager;
	}

	/**
	 * システムユーティリティを取得します
	 *
	 * @return SystemUtil
	 */
	public static SystemUtil getSystemUtility() {
		return mSysUtil;
	}

	/** 初期設定を行います */
	public void initSetting() {
		// Reads the device's flash and front camera support once and stores them, and only then
		// marks the initial setting finished so later launches skip this step.
		boolean enableFlash = mSysUtil.isEnableFlash();
		boolean enableFrontCam = CameraSupport22.isFrontCameraEnable();
		// インカメの有無
		mSettingManager.setEnableFrontCamera(enableFrontCam);
		// 発光ストロボの有無
		mSettingManager.setEnableFlash(enableFlash);

		// 初期設定完了を書き込む
		mSettingManager.setFinishInitSetting();
	}
}
