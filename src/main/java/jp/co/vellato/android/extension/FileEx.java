package jp.co.vellato.android.extension;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ファイル操作のユーティリティ
 */
public class FileEx {

	/**
	 * ファイルをコピーする。コピー先が既にあれば上書きする。
	 *
	 * @param srcPath コピー元のパス
	 * @param dstPath コピー先のパス
	 * @throws IOException コピー元が読めない、またはコピー先に書けない
	 */
	public static void copyFile(String srcPath, String dstPath) throws IOException {
		// srcPath and dstPath must differ, since opening the output truncates the file before it
		// is read. Nested finally blocks close both streams even when a read fails.
		InputStream in = new FileInputStream(srcPath);
		try {
			OutputStream out = new FileOutputStream(dstPath);
			try {
				byte[] buf = new byte[8192];
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * アプリがファイルを置く既定のフォルダを返す
	 *
	 * @param context コンテキスト
	 * @param internal true: 端末内のアプリ専用領域、false: 外部ストレージ上のアプリ用フォルダ (他のアプリ、例えばカメラも書ける)
	 * @return フォルダのパス
	 */
	public static String getDefaultStoragePath(Context context, boolean internal) {
		File dir = internal ? context.getFilesDir() : context.getExternalFilesDir(null);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}

	/**
	 * Bitmap を JPEG で書き出す
	 *
	 * @param bitmap 画像
	 * @param path 書き出すパス
	 * @param quality JPEG の品質 (0-100)
	 * @throws IOException 書き出せない
	 */
	public static void writeBitmapAsJpeg(Bitmap bitmap, String path, int quality) throws IOException {
		OutputStream out = new FileOutputStream(path);
		try {
			// compress reports failure by returning false, which is turned into IOException here.
			// A partly written file stays at path.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
				throw new IOException("Failed to compress bitmap: " + path);
			}
		} finally {
			out.close();
		}
	}

	/**
	 * バイト列をファイルに書き出す。既存のファイルは上書きする。
	 *
	 * @param data 書き出すバイト列
	 * @param path 書き出すパス
	 * @throws IOException 書き出せない
	 */
	public static void writeByteArray(byte[] data, String path) throws IOException {
		// Opening the stream truncates an existing file before writing.
		OutputStream out = new FileOutputStream(path);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
