package jp.co.vellato.android.extention.sns.twitter;

/**
 * Twitter4j関連の設定
 * 
 * 
 */
public interface TwitterManagerConfig {
	/** DEBUGログ */
	public static final boolean DEBUG = true;
	/** タグ */
	public static final String TAG = "Twitter manager";
}
