/*
 * Sets up one fixed debug account on the Web API and keeps its credentials on the device.
 * createMyProfile asks which of the account's two books exist and creates any that are missing
 * from their templates. It then saves token, book ids, id and theme through the setting manager,
 * and only after that sends the profile, because the profile call reads that saved AuthInfo back.
 * loadImage separately reads a bitmap from the app's assets.
 */
package com.minenia.voisnapcamera_android.debug;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.minenia.voisnapcamera_android.VoisnapApplication;
import com.minenia.voisnapcamera_android.config.VoisnapConfig;
import com.minenia.voisnapcamera_android.exception.VoisnapAPIException;
import com.minenia.voisnapcamera_android.model.AuthInfo;
import com.minenia.voisnapcamera_android.model.UserProfile;
import com.minenia.voisnapcamera_android.net.VoisnapAPI;
import com.minenia.voisnapcamera_android.net.VoisnapAPIFactory;
import com.minenia.voisnapcamera_android.util.VoisnapSettingManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * デバッグユーザ (VoisnapConfig の DEBUG_*) を Web API 上に用意し、その認証情報を設定に保存する。
 * Web API を呼ぶので UI スレッドの外で使う。
 */
public class DebugUserProfileCreator implements VoisnapConfig, VoisnapDebug {

	/**
	 * Context used only to build the API object in createMyProfile.
	 */
	private final Context mContext;

	public DebugUserProfileCreator(Context context) {
		mContext = context;
	}

	/**
	 * assets の画像を読み込む。
	 * 
	 * @return 読めなかった場合は null
	 */
	public Bitmap loadImage(String assetName, Context context) {
		// Starts as null so the finally block closes only a stream that was actually opened.
		InputStream in = null;
		try {
			in = context.getAssets().open(assetName);
			// BitmapFactory returns null when the data cannot be decoded, so null can come back
			// without an IOException too.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			VoisnapApplication.log("Failed to read asset " + assetName, e);
			return null;
		} finally {
			if (in != null) {
				try {
					// A failure on close is only logged, so the bitmap already decoded is still
					// returned.
					in.close();
				} catch (IOException e) {
					VoisnapApplication.log("Failed to close asset " + assetName, e);
				}
			}
		}
	}

	/**
	 * デバッグユーザのリンクブックとお気に入りブックを (なければ作って) 取得し、認証情報として保存してから
	 * プロフィールを送信する。失敗した場合は何も保存されないか、プロフィールだけが未送信のまま残る。
	 */
	public void createMyProfile(UserProfile profile) {
		// A new API object on each call; each of its calls throws VoisnapAPIException for an NG
		// reply and IOException for a failed connection.
		VoisnapAPI api = VoisnapAPIFactory.createVoisImageAPI(mContext);
		VoisnapSettingManager setting = VoisnapApplication.getSettingManager();
		try {
			int[] bookIds = api.isExistMyBook(DEBUG_MINENIA_ID, DEBUG_THEME_ID, DEBUG_AUTH_TOKEN);
			// isExistMyBook leaves 0 in the slot of a book it did not find, so <= 0 means missing;
			// createBook writes the new book's id into the same slot, e.g. {link 0, favorite 7}
			// becomes {link new id, favorite 7}.
			if (bookIds[AuthInfo.VOISNAP_LINK_BOOK] <= 0) {
				bookIds[AuthInfo.VOISNAP_LINK_BOOK] = api.createBook(DEBUG_MINENIA_ID, DEBUG_THEME_ID,
						DEBUG_AUTH_TOKEN, VoisnapAPI.LINK_BOOK_TEMPLATE_ID);
			}
			if (bookIds[AuthInfo.VOISNAP_FAVOR_BOOK] <= 0) {
				bookIds[AuthInfo.VOISNAP_FAVOR_BOOK] = api.createBook(DEBUG_MINENIA_ID, DEBUG_THEME_ID,
						DEBUG_AUTH_TOKEN, VoisnapAPI.FAVORITE_BOOK_TEMPLATE_ID);
			}
			// Saved before the profile is sent, since the next call takes its AuthInfo from the
			// setting manager; if isExistMyBook or createBook throws, nothing is saved.
			setting.setAuthToken(DEBUG_AUTH_TOKEN, bookIds, DEBUG_MINENIA_ID, DEBUG_THEME_ID);

			profile.setMineniaId(DEBUG_MINENIA_ID);
			// If this call fails, the token and book ids stay saved and only the profile is left
			// unsent.
			api.editMyProfile(setting.getAuthInfo(), profile);
		} catch (VoisnapAPIException e) {
			VoisnapApplication.log("Failed to create the debug user, because of exec api", e);
		} catch (IOException e) {
			// Both failures are only logged, so callers get no sign that the setup failed.
			VoisnapApplication.log("Failed to create the debug user, because of no response", e);
		}
	}
}
