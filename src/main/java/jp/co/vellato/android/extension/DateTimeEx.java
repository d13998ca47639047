package jp.co.vellato.android.extension;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日時操作のユーティリティ
 */
public class DateTimeEx {

	/**
	 * Unix時刻 (ミリ秒) を端末のタイムゾーンで書式化する
	 *
	 * @param millis Unix時刻 (ミリ秒)
	 * @param pattern SimpleDateFormat の書式
	 * @return 書式化した日時
	 */
	public static String parseUnixTime(long millis, String pattern) {
		// Locale.US keeps digits and names in ASCII whatever the device language. The time zone is
		// the device default.
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
	}
}
