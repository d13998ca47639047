package jp.co.vellato.android.extension;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文字列操作のユーティリティ
 */
public class StringEx {

	/**
	 * @param str 調べる文字列
	 * @return null、空文字、空白だけの文字列なら true
	 */
	public static boolean isBlank(String str) {
		// trim removes only characters up to U+0020, so a full-width space is not blank.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * @param str 調べる文字列
	 * @return 1文字以上の半角数字だけでできていれば true
	 */
	public static boolean isNumeric(String str) {
		if (str == null || str.length() == 0) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			// Only ASCII 0-9 pass. Signs, decimal points and full-width digits fail. A true result
			// says nothing about whether the value fits in an int or long.
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	/**
	 * ファイル名に使える現在時刻の文字列 (yyyyMMddHHmmssSSS) を返す
	 *
	 * @return 現在時刻の文字列
	 */
	public static String getCurrentTimeString() {
		// Always 17 digits. Two calls within the same millisecond give the same string.
		return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
	}
}
