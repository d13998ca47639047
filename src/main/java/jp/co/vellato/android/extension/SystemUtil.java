/*
 * Wraps a Context to check for a camera flash, turn a picked image URI into a file path, and
 * locate named app folders on external storage.
 */
package jp.co.vellato.android.extension;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 端末の機能やアプリのフォルダを調べるユーティリティ
 */
public class SystemUtil {
	private final Context mContext;

	public SystemUtil(Context context) {
		mContext = context;
	}

	/**
	 * @return 端末にカメラのフラッシュがあれば true
	 */
	public boolean isEnableFlash() {
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}

	/**
	 * ギャラリーなどから受け取った URI を端末上のファイルパスにする
	 *
	 * @param uri content:// または file:// の URI
	 * @return ファイルのパス。見つからなければ null
	 */
	public String getLocalPathFromURI(Uri uri) {
		// A file URI already carries the path.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		// Other URIs are asked for the MediaStore data column. A null cursor or an empty result
		// gives null.
		Cursor c = mContext.getContentResolver().query(uri, projection, null, null, null);
		if (c == null) {
			return null;
		}
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			// Throws IllegalArgumentException when the provider has no such column.
			return c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		} finally {
			c.close();
		}
	}

	/**
	 * 外部ストレージ上のアプリ用フォルダの中のフォルダを返す。なければ作る。
	 *
	 * @param name フォルダ名
	 * @return フォルダのパス
	 */
	public String getAppExternalFileDir(String name) {
		// Creates the folder and any parents only when absent, then returns its absolute path.
		File dir = mContext.getExternalFilesDir(name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
